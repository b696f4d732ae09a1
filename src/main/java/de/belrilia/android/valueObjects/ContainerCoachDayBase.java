package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/** 
 * Base container for events on a specific day 
 * 
 * <p>It serves as a base class for the day-related containers
 * ContainerCoachDayTrainings and ContainerCoachDayCompleted.</p>
 */
public class ContainerCoachDayBase extends ContainerBaseFile {
	/**
	 * dayId and weekday are boxed and may be null. dayNumber starts at 1.
	 */
	public Integer dayId;
	public Integer weekday;
	public int dayNumber = 1;
	/**
	 * getItems returns this same list, so callers' edits change the container.
	 */
	public final ArrayList items2 = new ArrayList();
	public boolean completed;

	/**
	 * Getter for the dayId property
	 * 
	 * @return Current day id or null
	 */
	public final Integer getDayId() { return this.dayId; }

	/**
	 * Getter for the items of this day
	 * 
	 * @return Reference to the item collection
	 */
	public final ArrayList getItems() { return this.items2; }
}
