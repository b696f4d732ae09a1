/*
 * Request type grouping three empty types: one data record based on ResponseData and two responses
 * based on ResponseBase.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestExercises extends RequestBase
{
	public static class ResponseExerciseData extends ResponseData
	{
	}

	public static class ResponseExercise extends ResponseBase
	{
	}

	public static class ResponseExercises extends ResponseBase
	{
	}
}
