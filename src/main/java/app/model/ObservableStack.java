/*
 * Stack that rejects duplicate pushes and tells StackListener instances about each push and pop;
 * peek and pop on an empty stack return null instead of throwing EmptyStackException.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/*
 * modified stack that provides listener functionality
 */
public final class ObservableStack extends Stack{
	public ArrayList listeners;

	@Override
	final public Object peek(){
		if(this.size() == 0){
			return null;
		}
		return super.peek();	
	}

	@Override
	final public Object pop(){
		if(size() == 0){
			return null;
		}
		Object value = super.pop();
		// Iterating a copy and rechecking membership lets listeners unregister during
		// notification; a removed listener is skipped rather than breaking the loop.
		final List copy = new ArrayList(listeners);
		for(Iterator i=copy.listIterator(); i.hasNext(); ){
			final StackListener item = (StackListener)i.next();
			if(listeners.contains(item)){
				item.onPop(this, value);
			}
		}
		return value;
	}
	
	@Override
	final public Object push(Object value){
		// A value already anywhere in the stack is refused with null and no notification.
		if(contains(value)){
			return null;
		}
		super.push(value);
		final List copy = new ArrayList(listeners);
		for(Iterator i=copy.listIterator(); i.hasNext(); ){
			final StackListener item = (StackListener)i.next();
			if(listeners.contains(item)){
				item.onPush(this, value); 
			}
		}
		return value;
	}

}
