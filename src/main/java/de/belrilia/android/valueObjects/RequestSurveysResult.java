/*
 * Survey result request holding the answer and the comment as plain strings.
 */
package de.belrilia.android.valueObjects;

public class RequestSurveysResult extends RequestBase
{
	public String answer;
	public String comment;
}
