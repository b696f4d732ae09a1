package de.belrilia.android.valueObjects;

import app.model.DatedCount;
import app.model.Seconds;
import app.model.Emphasis;

/**
 * Container for displaying a single exercise within a coach training session
 */
public class ContainerCoachExercise extends ContainerExercise {
	public DatedCount primaryMuscle;
	public DatedCount secondaryMuscle;
	public DatedCount tertiaryMuscle;
	/**
	 * setNote writes this field. setActive and setNote send no change notification.
	 */
	public String note2;
	public boolean active;
	public boolean favorite;
	public Emphasis exercise;
	public Seconds equipment;

	public final void setActive(boolean value) { this.active = value; }
	/** Setter */
	public final void setNote(String value) {
		this.note2 = value;
	}

	// Set and read by the handlers and screens that use this container.
	public Object goal;
	public Object origin;
	public Object repetitions;
	public Object secondaryGoal;
	public Integer visibleGroupId;
}
