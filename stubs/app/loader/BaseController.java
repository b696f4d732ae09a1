// Stand-in for androidx.profileinstaller's DiagnosticsCallback as the profile writer reports to it.
package app.loader;

import java.io.Serializable;

public interface BaseController {
    void onCompressedAsset();

    void deliverResult(int code, Serializable data);
}
