/*
 * Mutable option entry for a training mode; kind starts as TrainingMode.unknown until assigned.
 */
package app.model;

import app.training.TrainingMode;

final public class ModeOption{
	public String name;
	public String key;
	public int index;
	public TrainingMode kind;

	/*
	 * override standard defaults
	 */
	{
		this.kind = TrainingMode.unknown;
	}
}
