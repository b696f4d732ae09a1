/*
 * Photo save request that carries the file to save through RequestFileSave.
 */
package de.belrilia.android.valueObjects;

public class RequestUserPhotoSave extends RequestFileSave
{
}
