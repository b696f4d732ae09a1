package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Container for displaying results after a coach training item
 */
public class ContainerCoachTrainingResult extends ContainerCoachTrainingBase {
	/**
	 * Defaults to false until assigned.
	 */
	public boolean success;

	// Set and read by the handlers and screens that use this container.
	public Action onExerciseSelected;
}
