/*
 * Runnable that SoundPlayer schedules to give up audio focus after its queue runs empty. Kind 0
 * and every other kind alike call updateAudioFocus with mixOthers, which abandons focus.
 */
package app.training;

public final class AudioFocusTask implements Runnable
{
    public final int kind;
    public final SoundPlayer player;

    public AudioFocusTask(SoundPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (kind)
        {
            case 0: {
                player.updateAudioFocus(AudioFocusMode.mixOthers);
                break;
            }

            default: {
                player.updateAudioFocus(AudioFocusMode.mixOthers);
                break;
            }
        }
    }
}
