/*
 * Copies a MediaPlayer's video size into its VideoTextureView, resizes the surface buffer to match
 * and requests a new layout; zero sizes are stored but nothing else is done with them.
 */
package app.widget;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    public final VideoTextureView owner;

    public VideoSizeListener(VideoTextureView view) {
        owner = view;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        owner.videoWidth = mp.getVideoWidth();
        owner.videoHeight = mp.getVideoHeight();
        if (owner.videoWidth == 0 || owner.videoHeight == 0) {
            return;
        }
        owner.getSurfaceTexture().setDefaultBufferSize(owner.videoWidth, owner.videoHeight);
        owner.requestLayout();
    }
}
