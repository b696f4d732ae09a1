package de.belrilia.android.valueObjects;

import java.io.File;

public class RequestFile extends RequestBase
{
	public File file;
	/**
	 * This is a boxed Double, so it is null until assigned, not zero.
	 */
	public Double duration;
}
