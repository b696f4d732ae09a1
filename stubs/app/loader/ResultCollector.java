// Stand-in for androidx.profileinstaller's default diagnostics callback.
package app.loader;

import java.io.Serializable;

public final class ResultCollector implements BaseController {
    @Override
    public void onCompressedAsset() {
    }

    @Override
    public void deliverResult(int code, Serializable data) {
    }
}
