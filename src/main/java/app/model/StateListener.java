package app.model;

/**
 * Values sent through notifyChange are null for both old and new, so listeners must read the
 * property themselves.
 */
public interface StateListener{
	/*
	 * signals that an observable's registered property has changed
	 */
	abstract public void onStateChanged(final Observable observable, final String property, final Object oldValue, final Object newValue); 	
}
