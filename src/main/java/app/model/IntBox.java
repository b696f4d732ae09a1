/*
 * Mutable int wrapper; of returns null for null input rather than a zero box.
 */
package app.model;

public final class IntBox{
	public int value;

	public IntBox(){
		value = 0;
	}

	public static IntBox of(Integer value){
		if(value == null){
			return null;
		}
		IntBox p = new IntBox();
		p.value = value;
		return p;
	}
}
