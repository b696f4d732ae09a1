/*
 * Observable record of the signed-in user's profile, token, points and unit system. Only
 * setAuthenticated and setState notify listeners, each only when the value changes; all other
 * fields change silently.
 */
package app.model;

import app.training.UnitSystem;

import java.util.Date;
import java.util.HashMap;

public final class UserState extends Observable{
	public boolean authenticated;
	public int version = 1;
	public String email;
	public String displayName;
	public Integer height;
	public int state = 0;
	public Integer userId;
	public Integer weight;
	public Integer photoId;
	public String token;
	public Date birthday;
	public Date authenticatedOn;
	public int profileStep = 0;
	public int gender = 0;
	public int pointsTotal = 0;
	public UnitSystem unitSystem;
	/**
	 * Starts as an empty map; the raw HashMap fixes no key or value types.
	 */
	public HashMap pointsByComponent = new HashMap();

	final public UnitSystem getUnitSystem(){
		return unitSystem;
	}

	final public void setAuthenticated(boolean value){
		if(value != this.authenticated){
			this.authenticated = value;
			// Listeners must match isAuthenticated, which differs from the field name.
			this.notifyChange("isAuthenticated");
		}
	}

	final public void setState(int value){
		if(value != this.state){
			this.state = value;
			this.notifyChange("state");
		}
	}
}
