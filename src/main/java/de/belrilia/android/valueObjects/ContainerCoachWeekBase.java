package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/** 
 * Base container for events in a specific week
 *
 * <p>It serves as a base class for the week-related containers
 * ContainerCoachWeekDays and ContainerCoachWeekCompleted.</p>
 */
public class ContainerCoachWeekBase extends ContainerBaseFile {
	/** Collection of the days of this week */
	public final ArrayList days = new ArrayList();
	/**
	 * Defaults to false. getDays returns the live list, so edits show up in the container.
	 */
	public boolean completed;

	/**
	 * Getter for the days property
	 * 
	 * @return Reference to the day collection
	 */
	public final ArrayList getDays() { return this.days; }

	/**
	 * Getter for the completed property
	 * 
	 * @return Value of the completed flag
	 */
	public final boolean isCompleted() { return this.completed; }
}
