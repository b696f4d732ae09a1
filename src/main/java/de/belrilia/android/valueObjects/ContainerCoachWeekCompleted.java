package de.belrilia.android.valueObjects;

import app.core.Action;

/** Container for displaying completed events in a specific week */
public class ContainerCoachWeekCompleted extends ContainerCoachWeekBase {
	/**
	 * Boxed week bounds that may be null. No check keeps startWeek at or below endWeek.
	 */
	public Integer startWeek;
	public Integer endWeek;
	/** Statistical data for this week */
	public final Statistics statistics = new Statistics();
	/**
	 * Callbacks are null until set. The setters overwrite without notification.
	 */
	public Action onSelect;
	public Action onDelete;
	
	/**
	 * Setter for the onDelete callback
	 * 
	 * @param value The action to be executed when the entry is deleted
	 */
	public final void setOnDelete(Action value) { this.onDelete = value; }
	
	/**
	 * Setter for the onSelect callback
	 * 
	 * @param value The action to be executed when the entry is selected
	 */
	public final void setOnSelect(Action value) { this.onSelect = value; }
	
	/**
	 * Setter for the startWeek property
	 * 
	 * @param value The new startWeek value
	 */
	public final void setStartWeek(Integer value) { this.startWeek = value; }
	
	/**
	 * Setter for the endWeek property
	 * 
	 * @param value The new endWeek value
	 */
	public final void setEndWeek(Integer value) { this.endWeek = value; }
}
