/*
 * Feed likes request on the feed base, with a list response and a like data record.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestFeedsLikes extends RequestFeedBase
{
	public static class ResponseFeedsLikes extends ResponseFeedBase
	{
	}

	public static class ResponseFeedLike extends ResponseData
	{
	}
}
