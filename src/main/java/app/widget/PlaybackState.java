/*
 * Lifecycle states of VideoPlayerView, each change applied through its setState.
 */
package app.widget;

public enum PlaybackState
{
  unknown,
  loading,
  playing,
  paused,
  completed,
}
