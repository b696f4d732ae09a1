package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/** Container for displaying completed items and their statistics */
public class ContainerCoachCompleted extends TrainingSession {
	/** Callback for when an item is selected */
	public Action onSelect;
	/** Statistical data for the completed items */
	public final Statistics statistics = new Statistics();
	
	/**
	 * Setter for the onSelect callback
	 * 
	 * @param value The action to be executed when an item is selected
	 */
	public final void setOnSelect(Action value) {
		// Replaces any earlier callback. A null value is stored as given.
		this.onSelect = value;
	}
}
