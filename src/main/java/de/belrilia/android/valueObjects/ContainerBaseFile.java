/*
 * Holds a file with its progress starting at 0, nullable width and height, and load and save
 * callbacks.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

import java.io.File;

public class ContainerBaseFile extends TrainingSession {
	public File file;
	public double progress = 0f;
	public Action loadCallback;
	public Action saveCallback;
	public Integer width;
	public Integer height;
}
