/*
 * Three calls can open the player: setVideoFile, setVideoURI and onSurfaceTextureAvailable. Each
 * open replaces any earlier player and surface, so changing the source starts over. Losing the
 * surface releases the player but keeps the file or URI, so the next texture reopens the same
 * video; release also drops the source. Playback calls do nothing, or return 0, while there is no
 * player. Preparation is asynchronous, so open returns before the player can play.
 */
package app.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;

/**
 * Plays a video file into a TextureView through a MediaPlayer. The player is opened once both the
 * file and the surface are there; the listeners set before are handed on to it. The view measures
 * to the largest size with the video's aspect ratio that fits its bounds.
 */
public final class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Zero until set; onMeasure fits the video's aspect ratio only when both sizes are positive.
     */
    public int videoWidth;
    public int videoHeight;
    public MediaPlayer mediaPlayer;
    public File videoFile;
    public Uri videoUri;
    /**
     * Wraps texture for the current player; open creates it and releasePlayer releases it with the
     * player.
     */
    public Surface surface;
    /** The surface texture that the view's layer made available, null while there is none. */
    public SurfaceTexture texture;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnPreparedListener preparedListener;

    public VideoTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setVideoFile(File file) {
        // videoUri is kept, but open tries the file first, so the file wins while both are set.
        this.videoFile = file;
        open();
    }

    /**
     * Plays the content at uri instead of a file, e.g. a raw resource.
     */
    public void setVideoURI(Uri uri) {
        // The file must be cleared, or open would keep playing it instead of this URI.
        this.videoFile = null;
        this.videoUri = uri;
        open();
    }

    private void open() {
        SurfaceTexture surfaceTexture = this.texture;
        // If either piece is missing, nothing changes; the later setter or
        // onSurfaceTextureAvailable calls open again.
        if ((this.videoFile == null && this.videoUri == null) || surfaceTexture == null) {
            return;
        }
        // The old player and surface go first, so the old player stops drawing into the texture
        // before the new one gets it.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        this.mediaPlayer = player;
        player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
        // Listeners saved before the player existed are attached here; a null one leaves that
        // event unhandled.
        player.setOnPreparedListener(this.preparedListener);
        player.setOnCompletionListener(this.completionListener);
        player.setOnErrorListener(this.errorListener);
        try {
            if (this.videoFile != null) {
                player.setDataSource(this.videoFile.getPath());
            }
            else {
                player.setDataSource(getContext(), this.videoUri);
            }
            this.surface = new Surface(surfaceTexture);
            player.setSurface(this.surface);
            player.prepareAsync();
        }
        catch (IOException | IllegalStateException e) {
            // A failure is reported as MEDIA_ERROR_UNKNOWN with extra 0. With no error listener it
            // is dropped, and the unprepared player stays in mediaPlayer.
            if (this.errorListener != null) {
                this.errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
    }

    public void pause() {
        // The isPlaying check keeps pause from being called on a player that is not playing.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return this.mediaPlayer != null ? this.mediaPlayer.getDuration() : 0;
    }

    /**
     * Unlike losing the surface, this also forgets the source, so a later texture does not reopen
     * the video.
     */
    public void release() {
        releasePlayer();
        this.videoFile = null;
        this.videoUri = null;
    }

    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
        // A player that is already open takes the new listener at once; otherwise open attaches
        // the stored one later, and the other two setters work the same way.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnPreparedListener(listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            // For a 1920x1080 video in 1000x1000, 1920*1000 > 1000*1080, so height =
            // 1000*1080/1920 = 562 and the view is 1000x562.
            if (this.videoWidth * height > width * this.videoHeight) {
                height = width * this.videoHeight / this.videoWidth;
            }
            else if (this.videoWidth * height < width * this.videoHeight) {
                // For a 1080x1920 video in 1000x1000, width = 1000*1080/1920 = 562, giving
                // 562x1000; equal ratios keep both default sizes.
                width = height * this.videoWidth / this.videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.texture = surfaceTexture;
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the framework release the texture; the source is kept, so the next
        // available texture reopens it.
        this.texture = null;
        releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
