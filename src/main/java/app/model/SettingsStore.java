package app.model;

import app.core.Action;

import java.util.HashMap;
import java.util.Map;

/*
 * settings are treated like portable key-value stores
 */
public final class SettingsStore extends Observable{
	public Action source;
	public Map overrides;

	/*
	 * creates a map holding a single key value pair
	 */
	final public static HashMap singleEntry(String key, String value){
		final HashMap data = new HashMap();
		data.put(key, value);
		return data;
	}

	/*
	 * returns the override stored for the key, or the default value if there is none
	 */
	final public String getOrDefault(String key, String defaultValue){
		// A key stored with a null value falls back to the default just like a missing key.
		if(this.overrides != null && this.overrides.containsKey(key)){
			// A non-String value throws ClassCastException.
			final String value = (String)this.overrides.get(key);
			if(value != null){
				defaultValue = value;
			}
		}
		return defaultValue;
	}
	
	final public Map getOverrides(){
		return this.overrides;
	}
}
