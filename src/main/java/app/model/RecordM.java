package app.model;

/**
 * One fitness level offered by the profile: its id, title and the text for the stored gender.
 */
public final class RecordM{
	public int index;
	public String name;
	public String code;
}
