/*
 * Callback for VideoPlayerView's two handlers: mode 0 runs one onUpdate pass, which the player
 * posts 2000 ms ahead to fade its controls; any other mode refreshes progress and re-posts itself
 * on a fresh Handler every 200 ms, clearing the owner's previous handler so only one loop stays
 * queued.
 */
package app.widget;

import android.os.Handler;

//
// Runnable for timed player updates
//

public final class PlayerTask implements Runnable
{
  public final VideoPlayerView owner;
  public final int mode;

  public PlayerTask(VideoPlayerView owner, int mode)
  {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    switch (this.mode)
    {
      case 0:
        this.owner.onUpdate();
        break;

      default:
        VideoPlayerView player = this.owner;
        player.updateProgress();

        if (player.progressHandler != null)
        {
          player.progressHandler.removeCallbacksAndMessages(null);
        }

        Handler progressHandler = new Handler();
        player.progressHandler = progressHandler;

        progressHandler.postDelayed(new PlayerTask(player, 1), 200);
        break;
    }
  }
}
