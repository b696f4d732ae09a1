package app.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.data.Measure;

/*
 * observables take advantage of state listeners, by which they are able to propagate their state
 */
public abstract class Observable{
	/**
	 * Public and replaceable; the int constructor leaves it null.
	 */
	public List listeners;
	
	public Observable(){
		this.listeners = new ArrayList();
	}

	/*
	 * leaves the listener list unset
	 */
	public Observable(int unused){
	}

	/*
	 * only subclasses that support this override it
	 */
	public void bind(Measure element){
		throw new AbstractMethodError();
	}

	/*
	 * only subclasses that support this override it
	 */
	public String getTemplate(){
		throw new AbstractMethodError();
	}

	/**
	 * Calls getTemplate, so it throws AbstractMethodError unless a subclass overrides that.
	 */
	public void saveState(Bundle outState){
		outState.putString(androidx.core.app.NotificationCompat.EXTRA_COMPAT_TEMPLATE, this.getTemplate());
	}

	public void addListener(StateListener listener){
		// Duplicates are ignored, so each listener is called at most once per change.
		if(this.listeners.contains(listener)){
			return;
		}
		this.listeners.add(listener);
	}

	/*
	 * notifies every listener still registered that a property has changed
	 */
	public void notifyListeners(final Object oldValue, final Object newValue, final String property){
		// A copy keeps iteration valid when a callback adds or removes listeners.
		final List copy = new ArrayList(this.listeners);
		for(Iterator i=copy.listIterator(); i.hasNext(); ){
			final StateListener item = (StateListener)i.next();
			// A listener removed by an earlier callback in this pass is skipped.
			if(this.listeners.contains(item)){
				item.onStateChanged(this, property, oldValue, newValue);
			}
		}
	}

	public void notifyChange(final String property){
		// Sends only the property name, with both old and new value null.
		this.notifyListeners(null, null, property);
	}

	public void notifyChange(final Object oldValue, final Object newValue, final String property){
		this.notifyListeners(oldValue, newValue, property);
	}
	
	public void removeListener(StateListener listener){
		if(!this.listeners.contains(listener)){
			return;
		}
		this.listeners.remove(listener);
	}
}
