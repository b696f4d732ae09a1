package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.UnitSystem;

/**
 * Container for displaying the trainings on a specific day
 */
public class ContainerCoachDayTrainings extends ContainerCoachDayBase {
	/**
	 * Boxed, so getTrainingId returns null until an id is assigned.
	 */
	public Integer trainingId;
	public UnitSystem type;
	public Action onSelect;
	/**
	 * The setters overwrite the stored action. Passing null clears it.
	 */
	public Action onRemove;

	/** Getter for the trainingId property */
	public final Integer getTrainingId() { return this.trainingId; }
	/** Setter for the onSelect callback */
	public final void setOnSelect(Action value) { this.onSelect = value; }
	/** Setter for the onRemove callback */
	public final void setOnRemove(Action value) { this.onRemove = value; }

	// Set and read by the handlers and screens that use this container.
	public Integer score;
}
