package de.belrilia.android.valueObjects;

/**
 * Container for displaying results after a coach training item
 */
public class ContainerCoachTrainingResult extends ContainerCoachTrainingBase {
	/**
	 * Defaults to false until assigned.
	 */
	public boolean success;
}
