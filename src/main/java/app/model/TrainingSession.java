/*
 * Base class for a training screen's observable state: items, texts, ids, an extras map and many
 * Action callbacks, all null until assigned. Phase and round both start at 1. Only setLoading
 * notifies listeners, and only when the flag actually changes; all other fields change silently.
 */
package app.model;

import app.core.Action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TrainingSession extends Observable{
	public List items;
	public Object tag;
	public String title;
	public String subtitle;
	public String note;
	public Object payload;
	public boolean loading;
	public Integer sessionId;
	public Map extras;
	/**
	 * Id and name that the screen's view event reports; left null, the event omits them.
	 */
	public Integer itemId;
	public String itemName;
	
	public Action onStart;
	public Action onStop;
	public Action onPause;

	public Action onResume;
	public Action onSkip;
	public Action onBack;
	public Action onNext;
	public Action onRetry;
	public Action onReset;
	public Action onLoad;
	public Action onSave;
	public Action onError;
	public Action onReady;
	public Action onDone;
	public Action onCancel;	
	public Action onFinish;
	public Action onChange;
	public Action onSubmit;
	public Action onSubmitFinished;

	public int phase;
	public int round;
	
	public TrainingSession(){
		this.phase = 1;
		this.round = 1;
		// extras starts as an empty map, so it is non-null after construction.
		this.extras = new HashMap();
	}

	final public Integer getSessionId(){
		return this.sessionId;
	}

	final public String getSubtitle(){
		return this.subtitle;
	}

	/**
	 * The int overload gets boxed on storing; only the Integer overload can reset the id to null.
	 */
	final public void setSessionId(int value){
		this.sessionId = value;
	}
	
	final public void setSessionId(Integer value){
		this.sessionId = value;
	}

	final public void setLoading(boolean value){
		if(value != this.loading){
			this.loading = value;
			// The property sent is isLoading, not the field name, so listeners must match that
			// string.
			this.notifyChange("isLoading");
		}
	}
}
