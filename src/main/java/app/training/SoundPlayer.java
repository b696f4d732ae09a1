/*
 * Plays audio clips one at a time from a queue of SoundRequests and sets Android audio focus to
 * suit each request. playNext starts the head of the queue only while no MediaPlayer is active,
 * and two inverse maps tie each player to its request so completion can find it. A clip ends
 * through stop, which releases the player and calls playNext again, or for looping requests
 * through fadeOut's stepped volume drop on the single-thread executor. context must be set before
 * any clip plays or focus changes.
 */
package app.training;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.fragment.app.M_2;

import de.belrilia.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public static final SoundPlayer INSTANCE = new SoundPlayer();
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public final ArrayList<SoundRequest> queue = new ArrayList<>();
    /**
     * Inverse maps of each other: playNext adds to both and stop removes from both, so each active
     * request has exactly one player.
     */
    public final HashMap<SoundRequest, MediaPlayer> activePlayers = new HashMap<>();
    public final HashMap<MediaPlayer, SoundRequest> playerRequests = new HashMap<>();

    public Context context;
    public float volume;
    /**
     * Last scheduled focus release or fade step; playNext cancels it when it finds no active
     * player.
     */
    public ScheduledFuture pendingTask;
    public AudioFocusMode audioFocus = AudioFocusMode.unknown;

    @Override
    public final void onCompletion(MediaPlayer mp) {
        SoundRequest request = playerRequests.get(mp);
        stopAsync(request);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Returns early when the mode is unchanged; the field is updated even when no AudioManager is
     * available. unknown and intro only change the field.
     */
    public final void updateAudioFocus(AudioFocusMode mode) {
        if (mode == audioFocus)
            return;

        audioFocus = mode;

        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null)
            return;

        switch (mode)
        {
            case stopOthers:
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                break;

            case duckOthers:
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                break;

            case mixOthers:
                am.abandonAudioFocus(null);
                break;
        }
    }

    public final void playNext() {
        if (!activePlayers.isEmpty())
            return;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (queue.isEmpty()) {
            // release the audio focus once nothing has been queued for a while
            final AudioFocusTask task = new AudioFocusTask(this, 1);
            pendingTask = executor.schedule(task, 1500, TimeUnit.MILLISECONDS);
            return;
        }

        SoundRequest request = queue.remove(0);
        updateAudioFocus(request.mode);

        // this request only changes the audio focus and plays nothing
        if (request.priority == 1) {
            // With nothing left this returns without scheduling the focus release, so the focus
            // just set stays in place.
            if (!queue.isEmpty())
                playNext();
            return;
        }

        volume = 1.0f;
        int res = -1;

        switch (M_2.b(request.priority))
        {
            case 1: res = R.raw.one; break;
            case 2: res = R.raw.two; break;
            case 3: res = R.raw.three; break;
            case 4: res = R.raw.four; break;
            case 5: res = R.raw.five; break;
            case 6: res = R.raw.go; break;
            case 11: res = R.raw.beep; break;
            case 7: res = R.raw.rest; break;
            case 8: res = R.raw.training_completed; break;
            case 9: res = R.raw.training_done; break;

            case 10: {
                res = R.raw.intro_audio;
                break;
            }
        }

        final MediaPlayer mp = MediaPlayer.create(context, res);
        // No player could be made: the request, already taken off the queue, is dropped and
        // playback moves on to the next one.
        if (mp == null) {
            onCompletion(null);
            playNext();
            return;
        }

        activePlayers.put(request, mp);
        playerRequests.put(mp, request);

        mp.setLooping(request.looping);
        mp.setVolume(volume, volume);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.start();
    }

    public final void stopAsync(SoundRequest request) {
        if (request == null)
            return;

        final PlaybackTask task = new PlaybackTask(this, request, 1);
        executor.submit(task);
    }

    /**
     * Does nothing unless the request is playing. With the flag set, an audible looping request
     * fades out instead; fadeOut calls back with false to do the actual release.
     */
    public final void stop(SoundRequest request, boolean textToSpeech) {
        if (request == null)
            return;

        MediaPlayer mp = activePlayers.get(request);
        if (mp == null)
            return;

        if (request.looping && request.priority != 1 && textToSpeech) {
            fadeOut(request);
            return;
        }

        activePlayers.remove(request);
        playerRequests.remove(mp);

        mp.stop();
        mp.reset();
        mp.release();
        playNext();
    }

    private static final double fadeDecrement = 0.05;
    private static final long fadeIntervalMillis = 50L;

    /**
     * Lowers the shared volume by 0.05 and reschedules itself every 50 ms, so a clip at 1.0 takes
     * about 20 steps, roughly one second, until volume is 0.05 or less and stop(request, false)
     * releases it.
     */
    public final void fadeOut(SoundRequest request) {
        final MediaPlayer mp = activePlayers.get(request);
        if (mp == null)
            return;

        if (volume <= fadeDecrement) {
            stop(request, false);
            return;
        }

        volume -= fadeDecrement;
        mp.setVolume(volume, volume);

        final PlaybackTask task = new PlaybackTask(this, request, 2);
        pendingTask = executor.schedule(task, fadeIntervalMillis, TimeUnit.MILLISECONDS);
    }
}
