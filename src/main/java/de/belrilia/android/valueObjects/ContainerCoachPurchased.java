package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/**
 * Container for displaying purchased items
 */
public class ContainerCoachPurchased extends TrainingSession {
	/** Action for buying */
	public Action onBuy;

	/**
	 * Setter für onBuy
	 * 
	 * @param value Die auszuführende Action bei Kaufinteraktion
	 */
	public final void setOnBuy(Action value) {
		// Overwrites the previous action. A null value is stored as given.
		this.onBuy = value;
	}
}
