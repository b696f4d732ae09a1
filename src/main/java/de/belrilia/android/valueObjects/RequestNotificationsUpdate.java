/*
 * Notifications update request adding a plain message string field.
 */
package de.belrilia.android.valueObjects;

public class RequestNotificationsUpdate extends RequestNotifications
{
	public String message;
}
