/*
 * Dotted version of up to four integer parts; missing trailing parts stay 0, so 2.5 equals
 * 2.5.0.0. Comparison goes part by part from major to build, and equals and hashCode use the same
 * four fields, so ordering agrees with equality.
 */
package app.model;

final public class Version implements Comparable{
	
	public static Version parse(String version){
		if(version == null){
			return null;
		}
		// Parts past the fourth are ignored; an empty or non-numeric part, as in 1..2 or an empty
		// string, makes Integer.parseInt throw NumberFormatException.
		final String[] parts = version.split("\\.");
		final Version v = new Version();
		if(parts.length > 0){
			v.major = Integer.parseInt(parts[0]);
		}
		if(parts.length > 1){
			v.minor = Integer.parseInt(parts[1]);
		}
		if(parts.length > 2){
			v.patch = Integer.parseInt(parts[2]);
		}
		if(parts.length > 3){
			v.build = Integer.parseInt(parts[3]);
		}		
		return v;
	}

	public int major;
	public int minor;
	public int patch;
	public int build;
	
	final public int compareWith(Version version){
		if(version == null){
			// Any version ranks above null.
			return 1;
		}
		if(this.major < version.major){
			return -1;
		}else if(this.major > version.major){
			return 1;
		}
		if(this.minor < version.minor){
			return -1;
		}else if(this.minor > version.minor){
			return 1;
		}
		if(this.patch < version.patch){
			return -1;
		}else if(this.patch > version.patch){
			return 1;
		}
		if(this.build < version.build){
			return -1;
		}else if(this.build > version.build){
			return 1;
		}
		return 0;
	}

	
	@Override
	final public int compareTo(Object obj){
		// The cast throws ClassCastException for any argument that is not a Version.
		return this.compareWith((Version)obj);
	}

	@Override
	final public boolean equals(Object obj){
		if(!(obj instanceof Version)){
			return false;
		}
		final Version other = (Version)obj;
		return this.major == other.major && this.minor == other.minor && this.patch == other.patch && this.build == other.build;
	}

	@Override
	final public int hashCode(){
		return ((this.major * 31 + this.minor) * 31 + this.patch) * 31 + this.build;
	}
	
}
