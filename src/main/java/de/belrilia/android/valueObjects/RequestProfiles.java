/*
 * Profiles list request whose response adds nothing to the profile response base.
 */
package de.belrilia.android.valueObjects;

public class RequestProfiles extends RequestProfileBase
{
	public static class ResponseProfiles extends ResponseProfileBase
	{
	}
}
