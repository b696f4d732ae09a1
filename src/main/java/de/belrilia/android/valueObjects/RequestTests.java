package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestTests extends RequestBase
{
	public static class ResponseTests extends ResponseFiles
	{
	}

	public static class ResponseTestState extends ResponseData
	{
		/**
		 * The state is held as text, not as an enum.
		 */
		public String state;
		/**
		 * Local row identifier of the pending change; it is not sent.
		 */
		public String identifier;
	}
}
