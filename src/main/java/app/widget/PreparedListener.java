package app.widget;

import android.media.MediaPlayer;

/**
 * Starts a player once it is prepared; the owner's start call comes too early for a player that
 * prepares asynchronously. kind tells the owners apart: 1 is the slideshow's background video.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final Object owner;
    public final int kind;

    public PreparedListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
