package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Container for displaying training information
 */
public class ContainerCoachTrainingInfo extends ContainerCoachTrainingBase {
	public String label;
	/**
	 * Starts at 3. setRepeatCount accepts any int, including zero or negative values.
	 */
	public int repeatCount = 3;
	/**
	 * setOnStop and setOnStart write onStop2 and onStart2.
	 */
	public Action onStop2;
	public Action onStart2;

	/** Setter for the callback onStop2 */
	public final void setOnStop(Action value) { this.onStop2 = value; }
	/** Setter for the callback onStart2 */
	public final void setOnStart(Action value) { this.onStart2 = value; }

	/**
	 * Setter for the label property
	 * 
	 * @param value The new label to be displayed
	 */
	public final void setLabel(String value) {
		this.label = value;
	}

	/**
	 * Setter for the repeatCount property
	 * 
	 * @param value The new repeat count
	 */
	public final void setRepeatCount(int value) {
		this.repeatCount = value;
	}

	// Set and read by the handlers and screens that use this container.
	public String description;
}
