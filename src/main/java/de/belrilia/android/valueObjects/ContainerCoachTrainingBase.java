package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.UnitSystem;

import app.model.Seconds;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the coach training containers
 */
public class ContainerCoachTrainingBase extends ContainerBaseFile {
	/**
	 * Boxed bounds that may be null. Nothing checks minDuration against maxDuration.
	 */
	public Integer minDuration;
	public Integer maxDuration;
	public UnitSystem type;
	public String name;
	public boolean finished;
	public Seconds equipment;
	/**
	 * Defaults are two sets, visible true and version 1.
	 */
	public int sets = 2;
	/**
	 * List of exercises in this training item */
	public final ArrayList exercises = new ArrayList();
	/**
	 * The lists are final but mutable. The getters return these same instances, not copies.
	 */
	public final ArrayList notes = new ArrayList();
	public boolean visible = true;
	public final ArrayList<ContainerCoachExercise> records = new ArrayList<>();
	public int version = 1;
	/**
	 * Callbacks are null until their setters run.
	 */
	public Action onDelete;
	public Action onEdit;

	/** Getter for the minDuration property */
	public final Integer getMinDuration() { return this.minDuration; }
	/** Getter for the maxDuration property */
	public final Integer getMaxDuration() { return this.maxDuration; }
	/** Getter for the exercises property */
	public final List getExercises() { return this.exercises; }
	/** Getter for the records property */
	public final ArrayList getRecords() { return this.records; }
	/** Getter for the sets property */
	public final int getSets() { return this.sets; }
	
	/**
	 * Setter for the onDelete callback
	 * 
	 * @param value Action to be executed during workout deletion
	 */
	public final void setOnDelete(Action value) { this.onDelete = value; }

	/**
	 * Setter for the onEdit callback
	 * 
	 * @param value Action to be executed when editing a workout
	 */
	public final void setOnEdit(Action value) { this.onEdit = value; }

	/**
	 * Setter for the type property
	 * 
	 * @param value The unit system type for this training
	 */
	public final void setType(UnitSystem value) {
		// Stored as given. Null is allowed, and no notification is sent.
		this.type = value;
	}

	// Set and read by the handlers and screens that use this container.
	public Integer day;
	public final ArrayList emphases = new ArrayList();
	public boolean locked;
	public boolean showsResults;
	public String testName;
}
