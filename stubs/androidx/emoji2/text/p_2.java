// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (emoji2 is
// not on the class path). Nothing in the app builds one; only the members that TaskRunner and
// CallbackRunnable name are here.
package androidx.emoji2.text;

import android.content.Context;

import app.config.FontConfig;
import app.fonts.FontResult;
import app.util.ExerciseUtils;

import java.util.concurrent.ThreadPoolExecutor;

public final class p_2 {
    public Context a;
    public FontConfig c;
    public final Object d = new Object();
    public ThreadPoolExecutor f;
    public ExerciseUtils h;

    public final FontResult d() {
        return null;
    }

    public final void b() {
        synchronized (d) {
            h = null;
        }
    }

    public final void a(Object callback) {
    }
}
