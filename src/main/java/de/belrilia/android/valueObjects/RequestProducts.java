/*
 * Products request with a file-carrying response and an empty purchase data record.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestProducts extends RequestBase
{
	public static class ResponseProducts extends ResponseFiles
	{
	}

	public static class Purchase extends ResponseData
	{
	}
}
