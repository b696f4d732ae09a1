/*
 * Tracks one download's id, target, size, progress and state, and tells Observable listeners only
 * when progress or state actually changes.
 */
package app.model;

import java.io.File;

public final class Download extends Observable{
	public final int id;
	public int state;
	public int mode;
	public int status;
	public String url;
	public File file;
	public Double progress;
	public final Double size;
	public Integer retries;
	
	/*
	 * override standard defaults
	 */
	{
		// The initializer runs before the constructor body, so a new download starts with status 0
		// and with state and mode 1.
		this.status = 0;
	}

	public Download(int id, Double size){
		this.id = id;
		this.size = size;
		this.state = 1;
		this.mode = 1;
	}

	final public void setProgress(Double value){
		// Two nulls count as equal, so clearing an already cleared progress sends no
		// downloadProgress event.
		if(value == null && this.progress == null){
			return;
		}
		if(value != null && this.progress != null){
			if(value.equals(this.progress)){
				return;
			}
		}
		this.progress = value;
		this.notifyChange("downloadProgress");
	}

	final public void setState(int value){
		if(value != this.state){
			this.state = value;
			this.notifyChange("state");
		}
	}
}
