/*
 * Shared base for the feed comments and likes requests, with a file-carrying response base.
 */
package de.belrilia.android.valueObjects;

public class RequestFeedBase extends RequestBase
{
	public static class ResponseFeedBase extends ResponseFiles
	{
	}
}
