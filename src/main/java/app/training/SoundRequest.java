/*
 * A queued sound: priority selects the clip (1 only sets focus); defaults are duckOthers, no
 * looping, no replace.
 */
package app.training;

public final class SoundRequest
{
    public final int priority;

    public AudioFocusMode mode = AudioFocusMode.duckOthers;
    public boolean looping = false;
    public boolean replace = false;

    public SoundRequest(int priority) {
        this.priority = priority;
    }
}
