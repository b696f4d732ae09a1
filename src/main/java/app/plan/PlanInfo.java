package app.plan;

/**
 * A small holder whose kind tells its use. Kind 4 is a component's current test: testIndex is the
 * index of the test to take next and highlight tells whether that index is the recommended start.
 * Kinds 7 and 8 are a product and its offer token or type, handed to the store. Every caller
 * passes the flag as false, and it is not kept.
 */
public final class PlanInfo{
	public final int kind;
	public Object testIndex;
	public Object highlight;
	public Object product;
	public Object value;

	public PlanInfo(int kind, boolean copy){
		this.kind = kind;
	}

	public PlanInfo(Object testIndex, Object highlight, int kind, boolean copy){
		this(kind, copy);
		this.testIndex = testIndex;
		this.highlight = highlight;
	}
}
