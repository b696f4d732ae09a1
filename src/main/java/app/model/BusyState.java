package app.model;

/**
 * Shown as the busy overlay while set on the app state. A label, if any, is shown on the overlay,
 * with a background when highlighted.
 */
public final class BusyState{
	public Object owner;
	public Object label;
	public boolean highlighted;
	public boolean cancellable = true;

	public BusyState(Object owner){
		this(owner, 0, null);
	}

	/*
	 * highlight is 1 for a highlighted label, 0 otherwise
	 */
	public BusyState(Object owner, int highlight, Object label){
		this.owner = owner;
		this.highlighted = highlight == 1;
		this.label = label;
	}
}
