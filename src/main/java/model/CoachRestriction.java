package model;

import app.training.TrainingMode;

/**
 * One restriction offered by the coach wizard: its id, training mode, title and description.
 */
public final class CoachRestriction{
	public int index;
	public TrainingMode kind;
	public String name;
	public String key;
}
