/*
 * Pins request holding a raw, untyped list of pins, with an empty response type.
 */
package de.belrilia.android.valueObjects;

import java.util.List;

public class RequestPins extends RequestBase
{
	public List pins;

	public static class ResponsePins extends ResponseBase
	{
	}

}
