/*
 * When an animation ends, this shows the player view again, but only if the owning dialog is still
 * visible and the view is still its current fullscreen video. A stale animation therefore changes
 * nothing.
 */
package app.coach.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.widget.VideoPlayerView;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final ExerciseDialog owner;
    public final VideoPlayerView view;

    public AnimationEndListener(ExerciseDialog owner, VideoPlayerView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (owner.getIsVisible()) {
            VideoPlayerView currentPlayer = owner.fullscreenVideo;
            if (view == currentPlayer) {
                view.show();
            }
        }
    }
}
