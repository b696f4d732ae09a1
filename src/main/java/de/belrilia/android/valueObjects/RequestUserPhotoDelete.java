/*
 * Photo delete request adding no members of its own to RequestBase.
 */
package de.belrilia.android.valueObjects;

public class RequestUserPhotoDelete extends RequestBase
{
}
