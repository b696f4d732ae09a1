package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.UnitSystem;

/** 
 * Container for the days of a specific week 
 */
public class ContainerCoachWeekDays extends ContainerCoachWeekBase {
	public UnitSystem type;
	/**
	 * All three callbacks start null. Each setter replaces the stored action, and null clears it.
	 */
	public Action onSelect;
	public Action onAdd;
	public Action onRemove;

	/**
	 * Setter for the onAdd property
	 * 
	 * @param value The action to be executed if an entry is added
	 */
	public final void setOnAdd(Action value) { this.onAdd = value; }
	
	/**
	 * Setter for the onRemove property
	 * 
	 * @param value The action to be executed if an entry is removed
	 */
	public final void setOnRemove(Action value) { this.onRemove = value; }
	
	/**
	 * Setter for the onSelect property
	 * 
	 * @param value The action to be executed when an entry is selected
	 */
	public final void setOnSelect(Action value) { this.onSelect = value; }

	/**
	 * Setter for the type property
	 *
	 * @param value The type object to be assigned to the type property
	 */
	public final void setType(UnitSystem value) {
		// Plain assignment. type starts null, and no notification is sent.
		this.type = value;
	}

	// Set and read by the handlers and screens that use this container.
}
