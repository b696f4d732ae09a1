/*
 * Holds the display data and action callbacks for one coach info item, and
 * ContainerCoachTrainingRun embeds one as its info field. Each setter only assigns its field.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.AudioFocusMode;

import app.model.TrainingSession;

import java.util.Date;

/** 
 * Container for displaying detailed coach information 
 */
public class ContainerCoachInfo extends TrainingSession {
	/**
	 * setTitle and setSubtitle write title3 and subtitle3, not fields named title or subtitle.
	 */
	public String title3;
	public String subtitle3;
	public String description;
	public Date date;
	public int durationMinutes;
	public int level;
	public int count;
	/**
	 * These are boxed, so they stay null until set, and the setters do not compare them with each
	 * other.
	 */
	public Integer minValue;
	public Integer maxValue;
	public boolean archived = false;
	public boolean favorite = false;
	public boolean visible = false;
	/**
	 * Both start as AudioFocusMode.unknown rather than null.
	 */
	public AudioFocusMode kind = AudioFocusMode.unknown;
	public AudioFocusMode category = AudioFocusMode.unknown;

	/**
	 * These stay null until a caller assigns them through the matching setOn setters.
	 */
	public Action onShare;
	public Action onEdit;
	public Action onDelete;
	public Action onAccept;
	public Action onDecline;
	public Action onOpen;
	public Action onClose;

	public final void setMaxValue(Integer value) {
		this.maxValue = value;
	}
	public final void setLevel(int value) {
		this.level = value;
	}
	public final void setOnOpen(Action value) {
		this.onOpen = value;
	}
	public final void setOnClose(Action value) {
		this.onClose = value;
	}
	public final void setOnDelete(Action value) {
		this.onDelete = value;
	}
	public final void setOnShare(Action value) {
		this.onShare = value;
	}
	public final void setOnDecline(Action value) {
		this.onDecline = value;
	}
	public final void setOnAccept(Action value) {
		this.onAccept = value;
	}
	public final void setOnEdit(Action value) {
		this.onEdit = value;
	}
	public final void setDate(Date value) {
		this.date = value;
	}
	public final void setSubtitle(String value) {
		this.subtitle3 = value;
	}
	public final void setDescription(String value) {
		this.description = value;
	}
	public final void setTitle(String value) {
		this.title3 = value;
	}
	/**
	 * Sets the duration in minutes
	 */
	public final void setDurationMinutes(int value) {
		this.durationMinutes = value;
	}
	public final void setMinValue(Integer value) {
		this.minValue = value;
	}

	// Set and read by the handlers and screens that use this container.
	public int restrictionCount;
}
