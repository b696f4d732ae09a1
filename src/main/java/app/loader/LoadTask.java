/*
 * Carries one indexed result from AssetFileLoader.postResult and, when the executor runs it,
 * passes the index and payload to the loader callback's deliverResult.
 */
package app.loader;

import java.io.Serializable;

public final class LoadTask implements Runnable {

    public final AssetFileLoader loader;

    public final int index;

    public final Object payload;

    public LoadTask(AssetFileLoader loader, int index, Serializable payload) {
        this.loader = loader;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        loader.callback.deliverResult(index, (Serializable) payload);
    }
}
