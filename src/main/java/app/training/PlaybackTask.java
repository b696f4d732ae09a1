/*
 * Runnable for SoundPlayer's single-thread executor, so queue changes, stops and fade steps run
 * one after another. Kind 0 queues its request and asks playNext to start it, kind 1 stops the
 * request's player, and any other kind runs one fade step.
 */
package app.training;

public final class PlaybackTask implements Runnable
{
    public final int kind;
    public final SoundPlayer player;
    public final SoundRequest request;

    public PlaybackTask(SoundPlayer player, SoundRequest request, int kind) {
        this.kind = kind;
        this.player = player;
        this.request = request;
    }

    @Override
    public final void run() {
        switch (kind)
        {
            case 0: {
                final SoundPlayer player = this.player;
                final SoundRequest request = this.request;

                // When replace is true, pending requests are dropped first; when it is false, the
                // request waits behind them.
                if (request.replace)
                    player.queue.clear();

                player.queue.add(request);
                player.playNext();
                break;
            }

            case 1: {
                // Passing true lets a looping request fade out rather than stop at once.
                player.stop(request, true);
                break;
            }

            default: {
                player.fadeOut(request);
                break;
            }
        }
    }
}
