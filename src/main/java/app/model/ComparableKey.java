package app.model;

/**
 * A title and its note, shown as one row of a list dialog and sorted by title, then note.
 */
public final class ComparableKey{
	public final String text;
	public final String value;

	public ComparableKey(String text, String value){
		this.text = text;
		this.value = value;
	}
}
