package app.model;

/**
 * One training goal offered by the coach wizard: its id and the title shown for it.
 */
public final class GoalType{
	public int id;
	public String title;
}
