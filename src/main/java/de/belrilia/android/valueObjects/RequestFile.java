package de.belrilia.android.valueObjects;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;

public class RequestFile extends RequestBase
{
	public File file;
	/**
	 * This is a boxed Double, so it is null until assigned, not zero.
	 */
	public Double duration;
	public final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

	/**
	 * Hands a change (e.g. "progress" after duration was set) on to the registered listeners.
	 */
	public final void propertyChange(PropertyChangeEvent event)
	{
		this.propertyChanges.firePropertyChange(event);
	}
}
