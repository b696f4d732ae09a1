package app.widget;

import android.media.MediaPlayer;

/**
 * Takes a player's errors so that no error dialog shows; the page stays without its video. kind
 * tells the owners apart: 1 is the slideshow's background video.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final Object owner;
    public final int kind;

    public ErrorListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }
}
