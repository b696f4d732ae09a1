/*
 * Request that holds the file to save in a public field.
 */
package de.belrilia.android.valueObjects;

import java.io.File;

public class RequestFileSave extends RequestBase
{
	public File file;
}
