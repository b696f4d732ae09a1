/*
 * Profile base whose response extends the user response, so profile responses inherit getName.
 */
package de.belrilia.android.valueObjects;

public class RequestProfileBase extends RequestBase
{
	public static class ResponseProfileBase extends RequestUser.ResponseUser
	{
	}
}
