/*
 * Moves a player view from startFrame to endFrame in proportion to the animated progress, fading
 * it out and reducing a positive rotation. Progress 0 gives startFrame, and progress 1 gives
 * endFrame, full transparency and no rotation. On every update it also reapplies the owner's
 * status bar setting.
 */
package app.coach.ui;

import android.animation.ValueAnimator;
import android.util.Log;

import app.dialog.MainNavigationView;
import app.widget.FrameParams;
import app.widget.VideoPlayerView;

public final class TransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ExerciseDialog owner;
    public final VideoPlayerView view;
    public final FrameParams startFrame;
    public final FrameParams endFrame;

    public TransitionUpdateListener(ExerciseDialog owner, VideoPlayerView view, FrameParams startFrame, FrameParams endFrame) {
        this.owner = owner;
        this.view = view;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values, or this cast fails.
        float progress = (Float) valueAnimator.getAnimatedValue();
        Log.d("blubb", Float.toString(progress));
        // Only a positive rotation is changed, so it falls toward 0; for example, progress 0.5
        // gives 45 degrees.
        if (view.getRotation() > 0.0F) {
            view.setRotation((1.0F - progress) * 90.0F);
        }
        // interpolate the frame between start and end
        int startLeft = startFrame.leftMargin;
        // Uses linear interpolation truncated to int; for example, a left of 100 going to 300 at
        // progress 0.25 gives 150.
        int left = (int) ((endFrame.leftMargin - startLeft) * progress + startLeft);
        int startTop = startFrame.topMargin;
        int top = (int) ((endFrame.topMargin - startTop) * progress + startTop);
        int startWidth = startFrame.width;
        int width = (int) ((endFrame.width - startWidth) * progress + startWidth);
        int startHeight = startFrame.height;
        view.setFrameBounds(left, top, width, (int) ((endFrame.height - startHeight) * progress + startHeight));
        view.setAlpha(1.0F - progress);
        MainNavigationView.fromContext(owner.getContext()).setStatusBarVisible(owner.windowFlagSet);
    }
}
