package model;

import app.training.DayKind;

/**
 * One item offered by the coach wizard: its id, kind, title and description. Items that are not
 * enabled are always selected.
 */
public final class CoachItem{
	public int index;
	public DayKind kind;
	public String name;
	public String key;
	public boolean enabled;
}
