/*
 * Holds what a profile load needs: an executor, a BaseController callback, an asset path, a
 * directory and profile bytes picked for the device API level. openAssetStream opens an asset
 * through its file descriptor and reports a compressed-asset failure to the callback. postResult
 * wraps an indexed result in a LoadTask and hands it to the executor, which delivers it to the
 * callback's deliverResult.
 */
package app.loader;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileLoader {

    public final Executor executor;

    public final BaseController callback;

    public final String path;

    public final File file;

    public final byte[] preloadedBytes;

    public FileEntry[] entries;

    public boolean closed = false;

    public byte[] buffer;

    public AssetFileLoader(AssetManager assetManager, Executor executor, BaseController callback, String path, File parentDir) {
        this.executor = executor;
        this.callback = callback;
        this.path = path;
        // The parentDir argument is kept as file.
        this.file = parentDir;

        // Pick the profile bytes matching the running API level
        int sdk = Build.VERSION.SDK_INT;
        byte[] bytes = null;
        // Levels outside 24 to 34 leave preloadedBytes null; inside that range several levels
        // share one table, e.g. API 29 uses profileApi28 and API 33 uses profileApi31.
        if (sdk >= 24 && sdk <= 34) {
            switch (sdk) {
                case 24:
                case 25:
                    bytes = ProfileBytes.profileApi24;
                    break;
                case 26:
                    bytes = ProfileBytes.profileApi26;
                    break;
                case 27:
                    bytes = ProfileBytes.profileApi27;
                    break;
                case 28:
                case 29:
                case 30:
                    bytes = ProfileBytes.profileApi28;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    bytes = ProfileBytes.profileApi31;
                    break;
                default:
                    break;
            }
        }
        preloadedBytes = bytes;
    }

    public final FileInputStream openAssetStream(AssetManager assetManager, String depIdentifier) throws IOException {
        FileInputStream inputStream = null;
        try {
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(depIdentifier);
            inputStream = assetFileDescriptor.createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                callback.onCompressedAsset();
            }
        }
        return inputStream;
    }

    public final void postResult(int index, Serializable result) {
        // Delivery happens wherever the executor runs its tasks, not on the caller's thread.
        executor.execute(new LoadTask(this, index, result));
    }
}
