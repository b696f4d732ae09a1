package app.model;

/**
 * One training frequency offered by the coach wizard: its id and the title shown for it.
 */
public final class FrequencyType{
	public int id;
	public String title;
}
