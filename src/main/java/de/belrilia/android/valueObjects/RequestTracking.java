/*
 * Tracking request gathering entries in a raw HashSet, where equal entries are kept only once,
 * plus nested action and session data records.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

import java.util.HashSet;

public class RequestTracking extends RequestBase
{
	/**
	 * The field is final, so its set is never replaced, but entries can still be added and
	 * removed.
	 */
	public final HashSet entries = new HashSet<>();

	public static class RequestTrackingAction extends ResponseData
	{
    }

	public static class RequestTrackingSession extends ResponseData
	{
	}
}
