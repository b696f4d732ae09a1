/*
 * Lost-password request with a sent flag that starts as false.
 */
package de.belrilia.android.valueObjects;

public class RequestPasswordLost extends RequestBase
{
	public boolean sent = false;
}
