package app.api;

import de.belrilia.android.valueObjects.RequestFile;

import java.beans.PropertyChangeEvent;

/**
 * Sets a file request's progress and fires "progress" with null old and new values. Listeners must
 * read duration themselves.
 */
public final class ProgressUpdater implements Runnable {
	public final double progressRatio;
	public final RequestFile request;
	public ProgressUpdater(RequestFile request, double progressRatio) {
		this.request = request;
		this.progressRatio = progressRatio;
	}

	@Override
	public final void run() {

		// update progress amount
		Double progress = progressRatio;
		RequestFile request = this.request;
		request.duration = progress;
		request.propertyChange(new PropertyChangeEvent(request, "progress", null, null));
	}
}
