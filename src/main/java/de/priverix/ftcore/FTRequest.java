/*
 * Request holder pairing an arbitrary data object with its FTResponse.
 */
package de.priverix.ftcore;

import data.ResponseData;

public class FTRequest extends ResponseData
{
	public Object data;
	public FTResponse response;
}
