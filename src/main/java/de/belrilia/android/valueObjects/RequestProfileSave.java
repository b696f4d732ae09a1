/*
 * Profile save request adding nothing to the profile base.
 */
package de.belrilia.android.valueObjects;

public class RequestProfileSave extends RequestProfileBase
{
}
