package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.UnitSystem;

import java.util.Date;

public class ContainerChallenge2 extends ContainerBaseFile {
	public int index = 0;
	public int rank = 0;
	public double score = 0d;
	/**
	 * Starts as UnitSystem.unknown rather than null. The dates and strings stay null until
	 * assigned.
	 */
	public UnitSystem status = UnitSystem.unknown;
	public String description;
	public Date visibleFrom;
	public Date startDate;
	public Date endDate;
	public String imageUrl;
	public String title2;
	public Action onSelect;
	public Action onDismiss;

	// Set and read by the handlers and screens that use this container.
	public int countUsers;
	public String identifier;
	public String text;
}
