/*
 * Settings request holding a raw map of settings, with an empty response type.
 */
package de.belrilia.android.valueObjects;

import java.util.Map;

public class RequestSettings extends RequestBase
{
	public Map settings;

	public static class ResponseSettings extends ResponseBase
	{
	}
}
