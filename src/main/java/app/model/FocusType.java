package app.model;

/**
 * One training focus offered by the coach wizard: its id and the title shown for it.
 */
public final class FocusType{
	public int id;
	public String title;
}
