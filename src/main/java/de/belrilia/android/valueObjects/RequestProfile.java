/*
 * Profile request whose response inherits the user response, including getName.
 */
package de.belrilia.android.valueObjects;

public class RequestProfile extends RequestProfileBase
{
	public static class ResponseProfile extends ResponseProfileBase
	{
	}
}
