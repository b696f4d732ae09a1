package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.Period;

import java.util.Map;

/** Container for challenges with filter functionality */
public class ContainerChallenges2 extends ContainerList {
	/** Currently active filter for the challenge list */
	public Period filter = Period.active;
	public Map entries;
	public Action onFilter;

	/**
	 * Sets the filter for the challenge list
	 * 
	 * <p>Sets the active filter and triggers a property change event if the filter has changed.</p>
	 * 
	 * @param value New filter for the challenge list
	 */
	public final void setFilter(Period value) {
		// Compared by reference. An unchanged filter fires no notification.
		if (this.filter != value) {
			this.filter = value;
			// Listeners receive this change under the property name "type", not "filter".
			this.notifyListeners(null, null, "type");
		}
	}

	// Set and read by the handlers and screens that use this container.
	public String tabTitle;
}
