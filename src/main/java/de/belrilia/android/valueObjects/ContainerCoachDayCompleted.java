package de.belrilia.android.valueObjects;

/** Container for displaying completed events on a specific day */
public class ContainerCoachDayCompleted extends ContainerCoachDayBase {
	/**
	 * Each instance creates its own final Statistics object.
	 */
	public final Statistics statistics = new Statistics();
}
