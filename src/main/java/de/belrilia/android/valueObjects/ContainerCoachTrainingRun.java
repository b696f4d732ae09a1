package de.belrilia.android.valueObjects;

import app.core.Action;

import java.util.Date;

/**
 * Container for an active coach training session
 */
public class ContainerCoachTrainingRun extends ContainerCoachTrainingBase {
	/** Information about the current training item */
	public final ContainerCoachInfo info = new ContainerCoachInfo();
	public int laps = 1;
	/**
	 * setOnStart writes onStart3. onCancel2 and onFinish2 have no setters here.
	 */
	public Action onStart3;
	public Action onCancel2;
	public Action onFinish2;
	/**
	 * Boxed measurements stay null until recorded. laps starts at 1.
	 */
	public Integer heartRate;
	public Double weight;
	public Integer distance;
	public Date startDate;
	public Date endDate;
	public String notes2;

	/** 
	 * Setter for onStart3
	 * 
	 * @param value The Action object to be assigned to the onStart3 callback property
	 */
	public final void setOnStart(Action value) { this.onStart3 = value; }

	// Set and read by the handlers and screens that use this container.
	public Action videoAction;
	public Action watchStateAction;
}
