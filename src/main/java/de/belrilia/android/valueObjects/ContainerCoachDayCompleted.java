package de.belrilia.android.valueObjects;

import app.core.Action;

/** Container for displaying completed events on a specific day */
public class ContainerCoachDayCompleted extends ContainerCoachDayBase {
	/**
	 * Each instance creates its own final Statistics object.
	 */
	public final Statistics statistics = new Statistics();

	// Set and read by the handlers and screens that use this container.
	public boolean locked;
}
