/*
 * User update request reusing the user request unchanged.
 */
package de.belrilia.android.valueObjects;

public class RequestUserUpdate extends RequestUser
{
}
