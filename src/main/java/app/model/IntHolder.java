/*
 * Mutable int wrapper; of returns null for null input instead of a holder with 0.
 */
package app.model;

public final class IntHolder{
	public int value;

	public IntHolder(){
		this.value = 0;
	}

	public static IntHolder of(Integer value){
		if(value == null){
			return null;
		}
		IntHolder p = new IntHolder();
		p.value = value;
		return p;
	}
}
