package app.api;

import app.model.Download;

import java.io.File;

/**
 * Hands the result of a background resize (BackgroundTask 0) back on the main thread: the download
 * gets the resized file and state 3, or state 4 when resizing failed.
 */
public final class SaveImageAsyncResult implements Runnable {
    public final Download download;
    public final File file;
    public final boolean success;

    public SaveImageAsyncResult(Download download, File file, boolean success) {
        this.download = download;
        this.file = file;
        this.success = success;
    }

    @Override
    public final void run() {
        if (success) {
            download.file = file;
            download.setState(3);
        } else {
            download.setState(4);
        }
    }
}
