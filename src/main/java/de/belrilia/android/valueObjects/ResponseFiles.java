/*
 * Response base for answers that carry files, with a nested file data record.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class ResponseFiles extends ResponseBase
{
	public static class File extends ResponseData
	{
	}
}
