package app.model;

/**
 * id stays null until it is set.
 */
final public class OptionalCount{
	public String title;
	public String description;
	public Integer id;
	public int type;

	final public Integer getId(){
		return this.id;
	}
}
