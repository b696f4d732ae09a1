// Stand-in for emoji2's EmojiCompatInitializer loader as CallbackRunnable (kind 5) reads it. Nothing
// in the app builds one.
package app.emoji;

import android.content.Context;

public final class EmojiFontLoader {
    public Context context;
}
