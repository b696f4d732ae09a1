/*
 * Feed list request with a file-carrying list response and an empty single-feed data record.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestFeeds extends RequestBase
{
	public static class ResponseFeeds extends ResponseFiles
	{
	}


	public static class ResponseFeed extends ResponseData
	{
	}
}
