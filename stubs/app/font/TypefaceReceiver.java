// Stand-in for androidx.core's font callback as DispatchRunnable (kind 8) calls it.
package app.font;

import android.graphics.Typeface;

public interface TypefaceReceiver {
    void onTypefaceLoaded(Typeface typeface);
}
