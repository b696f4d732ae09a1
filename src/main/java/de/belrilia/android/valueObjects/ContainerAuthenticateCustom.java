/*
 * Holds a token, a retry count starting at 3, and success and failure callbacks.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

public class ContainerAuthenticateCustom extends TrainingSession {
	public String token;
	public int retryCount = 3;
	public Action onSuccess;
	public Action onFailure;
}
