/*
 * User request with a sport record and a user response whose getName casts the value stored under
 * "Name" to String.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestUser extends RequestBase
{
	public static class Sport extends ResponseData
	{
	}

	public static class ResponseUser extends ResponseFiles
	{
		public final String getName()
		{
			return (String) getValue( "Name" );
		}

	}
}
