package app.widget;

/**
 * Told when a fullscreen VideoPlayerView is closed or its video completes.
 */
public interface ActionListener {
    void onFullscreenClosed(VideoPlayerView view);
}
