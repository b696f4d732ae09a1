// Stand-in for Play In-App Review's error texts and their anchors on the ReviewErrorCode page, by
// error code; the stand-in only ever fails with -1 (no Play Store).
package app.reviewcodes;

import java.util.HashMap;

public final class ReviewErrors {
    public static final HashMap messages = new HashMap();
    public static final HashMap anchors = new HashMap();

    static {
        messages.put(-1, "The Play Store app is either not installed or not the official version.");
        anchors.put(-1, "PLAY_STORE_NOT_FOUND");
    }
}
