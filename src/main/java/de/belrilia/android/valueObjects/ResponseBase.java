/*
 * Common response base on FTResponse, with a nested health data record.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

import de.priverix.ftcore.FTResponse;

public class ResponseBase extends FTResponse
{
	public static final class HealthData extends ResponseData
	{
	}
}
