package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

import java.util.ArrayList;

/**
 * Container for the coach teaser
 */
public class ContainerCoachTeaser extends TrainingSession {
	/** List of teaser items */
	public final ArrayList items3 = new ArrayList();
	public Action onJoin;
	public Action onLater;
	public Action onInfo;
	public Action onDismiss;
	/**
	 * Defaults to false. No setter or callback here changes it.
	 */
	public boolean dismissed;
	
	/**
	 * Setter for the onJoin callback
	 * 
	 * @param value The action to be executed when a user joins the teaser
	 */
	public final void setOnJoin(Action value) {
		this.onJoin = value;
	}
}
