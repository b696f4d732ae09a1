/*
 * Feed notifications request with a file-carrying list response and a single notification data
 * record.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestFeedsNotifications extends RequestBase
{
	public static class ResponseFeedsNotifications extends ResponseFiles
	{
	}

	public static class ResponseFeedsNotification extends ResponseData
	{
	}
}
