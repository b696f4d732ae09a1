/*
 * Request type whose paired rating response carries the rating as a plain string field.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestCoachRatings extends RequestBase
{
	public static class ResponseCoachRating extends ResponseData
	{
		public String rating;
	}
}
