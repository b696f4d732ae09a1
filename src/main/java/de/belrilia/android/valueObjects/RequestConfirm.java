/*
 * Request type adding no members of its own to RequestBase.
 */
package de.belrilia.android.valueObjects;

public class RequestConfirm extends RequestBase
{
}
