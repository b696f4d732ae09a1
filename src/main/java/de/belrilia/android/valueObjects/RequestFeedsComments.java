/*
 * Feed comments request on the feed base, with a list response and a comment data record.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestFeedsComments extends RequestFeedBase
{
	public static class ResponseFeedsComments extends ResponseFeedBase
	{
	}

	public static class ResponseFeedComment extends ResponseData
	{
	}
}
