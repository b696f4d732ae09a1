package de.belrilia.android.valueObjects;

import app.training.ProgressPeriod;
import app.training.UnitSystem;

import app.model.IntBox;
import app.model.TrainingSession;
import app.model.Seconds;
import app.core.Action;

public final class Statistics extends TrainingSession
{
	/**
	 * These start at unknown rather than null.
	 */
	public UnitSystem discipline = UnitSystem.unknown;
	public ProgressPeriod level = ProgressPeriod.unknown;
	public boolean complete = false;

	/**
	 * The totals are boxed and stay null until set, while the count fields below default to 0.
	 */
	public Integer totalDistance;
	public Integer totalDuration;
	public Integer totalExercises;
	public Integer totalSessions;

	public int countA = 0;
	public int countB = 0;
	public int countC = 0;
	public int countD = 0;

	public IntBox interval;
	public Integer minValue;
	public Integer maxValue;
	public Integer averageValue;
	public Seconds distribution;
	public Seconds secondDistribution;
}
