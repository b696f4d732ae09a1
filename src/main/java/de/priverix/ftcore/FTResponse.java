/*
 * Response root type adding nothing to ResponseData.
 */
package de.priverix.ftcore;

import data.ResponseData;

public class FTResponse extends ResponseData
{

}
