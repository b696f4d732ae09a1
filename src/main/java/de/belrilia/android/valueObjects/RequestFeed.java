/*
 * Full feed response casts the value stored under "Feed" to RequestFeeds.ResponseFeed.
 */
package de.belrilia.android.valueObjects;

public class RequestFeed extends RequestBase
{
	public static class ResponseFeedFull extends ResponseFiles
	{
		public final RequestFeeds.ResponseFeed getFeed()
		{
			return (RequestFeeds.ResponseFeed) getValue("Feed");
		}
	}
}
