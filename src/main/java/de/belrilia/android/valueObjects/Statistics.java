/*
 * Training statistics record built on TrainingSession. The discipline and level fields start as
 * unknown, the four completion counters start at zero and complete starts as false. The totals,
 * weightings, repetitions and durations are reference types, so they stay null until they are
 * assigned.
 */
package de.belrilia.android.valueObjects;

import app.training.ProgressPeriod;
import app.training.UnitSystem;

import app.model.IntBox;
import app.model.TrainingSession;
import app.model.Seconds;
import app.core.Action;

public final class Statistics extends TrainingSession
{
	public UnitSystem discipline = UnitSystem.unknown;
	public ProgressPeriod level = ProgressPeriod.unknown;
	public boolean complete = false;

	public Integer totalDistance;
	public Integer totalDuration;
	public Integer totalExercises;
	public Integer energy;

	public int coachesCompleted = 0;
	public int weeksCompleted = 0;
	public int daysCompleted = 0;
	public int trainingsCompleted = 0;

	public IntBox repetitions;
	public Integer weightingCore;
	public Integer weightingUpper;
	public Integer weightingLegs;
	public Seconds duration;
	public Seconds hold;
}
