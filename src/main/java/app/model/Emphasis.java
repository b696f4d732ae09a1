package app.model;

/**
 * A training emphasis: id, name and the text that explains it. Emphases made from a name alone
 * have id 0 and no text.
 */
public final class Emphasis{
	public final int id;
	public final String name;
	public final String text;

	public Emphasis(final int id, final String name, final String text){
		this.id = id;
		this.name = name;
		this.text = text;
	}

	public Emphasis(final String name){
		this(0, name, null);
	}
}
