/*
 * Holds login credentials, a remember-me flag that starts false, and success and error callbacks.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

public class ContainerAuthenticate extends ContainerBaseWizard {
	public String username;
	public String password;
	public boolean rememberMe = false;
	public Action successCallback;
	public Action errorCallback;
}
