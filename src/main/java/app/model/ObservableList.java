/*
 * ArrayList that reports single-item changes to its listeners: add calls onRequestSuccess with the
 * added value, while remove and clear call onRequestFailure once per removed item. addListener
 * keeps each listener at most once, so it gets one call per change.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * observable lists propagate changes within their life cycle to listeners who are interested in the data represented
 * by the list
 */
public final class ObservableList extends ArrayList{
	/*
	 * receives every element added to or removed from the list
	 */
	public interface Listener{
		void onRequestSuccess(ObservableList list, Object item);
		void onRequestFailure(ObservableList list, Object item);
	}

	public final ArrayList<Listener> listeners = new ArrayList<Listener>();

	@Override
	final public boolean add(Object value){
		// ArrayList.add always returns true, so every call notifies each listener.
		final boolean changed = super.add(value);
		if(changed){
			for(final Listener listener : this.listeners){
				listener.onRequestSuccess(this, value);
			}
		}
		return changed;
	}

	@Override
	final public boolean addAll(Collection collection){
		return false;
	}

	final public void addListener(Listener listener){
		if(!this.listeners.contains(listener)){
			this.listeners.add(listener);
		}
	}

	@Override
	final public void clear(){
		if(this.size() == 0){
			return;
		}
		// The copy is taken before clearing so each removed item can still be reported; listeners
		// see an already empty list when called.
		final List copy =  new ArrayList(this);
		super.clear();
		for(final Object item : copy){
			for(final Listener listener : this.listeners){
				listener.onRequestFailure(this, item);
			}
		}
	}

	@Override
	final public boolean remove(Object value){
		// Drops only the first equal element; nothing fires when no element matched.
		final boolean changed = super.remove(value);
		if(changed){
			for(final Listener listener : this.listeners){
				listener.onRequestFailure(this, value);
			}
		}
		return changed;
	}
	
	final public void removeListener(Listener listener){
		if(this.listeners.contains(listener)){
			this.listeners.remove(listener);
		}
	}
	
	
	@Override
	final public void add(int index, Object value){
		// An out-of-range index throws here, before any listener is called.
		super.add(index, value);
		for(final Listener listener : this.listeners){
			listener.onRequestSuccess(this, value);
		}
	}
	

}
