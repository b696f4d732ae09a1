/*
 * Request with no fields beyond those of RequestBase.
 */
package de.belrilia.android.valueObjects;

@SuppressWarnings({"unused"})
public class RequestAccountDelete extends RequestBase {
}
