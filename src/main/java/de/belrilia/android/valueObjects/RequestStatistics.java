/*
 * Final statistics request with a final response built directly on FTResponse rather than
 * ResponseBase.
 */
package de.belrilia.android.valueObjects;

import de.priverix.ftcore.FTResponse;

public final class RequestStatistics extends RequestBase
{
	public final static class ResponseStatistics extends FTResponse
	{
	}
}
