/*
 * Duration held as whole milliseconds; factories return null for null input, and toSeconds divides
 * by 1000.0, so 1500 ms gives 1.5.
 */
package app.model;

public final class Seconds{
	public int millis;
	public static final Seconds ZERO = new Seconds();
	
	public Seconds(){
		this.millis = 0;
	}

	final public double toSeconds() {
		return this.millis / 1000.0;
	}

	final public static Seconds ofMillis(Integer millis){
		if(millis == null){
			return null;
		}
		Seconds p = new Seconds();
		p.millis = millis;
		return p;
	}

	final public static Seconds ofSeconds(Integer seconds){
		if(seconds == null){
			return null;
		}
		Seconds p = new Seconds();
		// Int multiplication overflows past 2147483 seconds.
		p.millis = seconds * 1000;
		return p;
	}

	final public static Seconds doubled(Seconds p){
		// A null argument throws NullPointerException; the doubling is also int arithmetic.
		return Seconds.ofMillis(p.millis * 2);
	}

}
