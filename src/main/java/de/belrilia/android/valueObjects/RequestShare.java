/*
 * Share request carrying the file to save, answered by a bare FTResponse subtype.
 */
package de.belrilia.android.valueObjects;

import de.priverix.ftcore.FTResponse;

public class RequestShare extends RequestFileSave
{
	public final static class ResponseShare extends FTResponse
	{
	}
}
