/*
 * Mutable option entry for a day; its kind starts as DayKind.unknown until assigned.
 */
package app.model;

import app.training.DayKind;

final public class DayOption{
	public String name;
	public String key;
	public boolean enabled;
	public int index;
	public DayKind kind;

	/*
	 * override standard defaults
	 */
	{
		this.kind = DayKind.unknown;
	}
}
