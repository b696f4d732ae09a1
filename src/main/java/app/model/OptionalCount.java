package app.model;

/**
 * count stays null until it is set.
 */
final public class OptionalCount{
	public String name;
	public String code;
	public Integer count;
	public int flags;

	final public Integer getCount(){
		return this.count;
	}
}
