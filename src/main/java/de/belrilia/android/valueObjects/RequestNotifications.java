/*
 * Notifications request with an empty response type based on ResponseBase.
 */
package de.belrilia.android.valueObjects;

public class RequestNotifications extends RequestBase
{
	public static class ResponseNotifications extends ResponseBase
	{
	}

}
