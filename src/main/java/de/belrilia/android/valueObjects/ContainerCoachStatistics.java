package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/**
 * Container for displaying training statistics
 */
public class ContainerCoachStatistics extends TrainingSession {
	/** Statistical data for the training analysis */
	public final Statistics statistics = new Statistics();
	/** Callback for navigation to the previous time period */
	public Action onPrevious;
	/** Callback for navigation to the next time period */
	public Action onNext2;

	/**
	 * Setter for the onNext2 callback
	 * 
	 * @param value Action to be executed for navigation to the next time period
	 */
	public final void setOnNext(Action value) {
		// setOnNext writes the onNext2 field.
		this.onNext2 = value;
	}

	/**
	 * Sets the callback function for navigation to the previous time period
	 * 
	 * @param value The Action to be executed when navigating to the previous time period
	 */
	public final void setOnPrevious(Action value) {
		// Plain assignment. Unlike setFilter in ContainerChallenges2, no change notification is
		// sent.
		this.onPrevious = value;
	}
}
