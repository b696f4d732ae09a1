/*
 * Surveys request with an empty response based on ResponseBase.
 */
package de.belrilia.android.valueObjects;

public class RequestSurveys extends RequestBase
{
	public static class ResponseSurveys extends ResponseBase
	{
	}
}
