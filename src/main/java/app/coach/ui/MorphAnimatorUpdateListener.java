/*
 * Drives a morph animation of a VideoPlayerView: on each frame the animator's value is used as a
 * ratio that sets the view's alpha and blends its frame linearly from startParams to endParams.
 */
package app.coach.ui;

import android.animation.ValueAnimator;

import app.dialog.MainNavigationView;
import app.widget.FrameParams;
import app.widget.VideoPlayerView;

public final class MorphAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final VideoPlayerView view;
    public final FrameParams startParams;
    public final FrameParams endParams;
    public final boolean rotate;
    public final MainNavigationView activity;

    public MorphAnimatorUpdateListener(VideoPlayerView view, FrameParams startParams, FrameParams endParams, boolean rotate, MainNavigationView aMainNavigationView) {
        this.view = view;
        this.startParams = startParams;
        this.endParams = endParams;
        this.rotate = rotate;
        this.activity = aMainNavigationView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires a float-valued animator; at ratio 0.5 a left margin going from 0 to
        // 200 gives 100, with alpha 0.5.
        float aRatio = (float) animation.getAnimatedValue();
        view.setAlpha(aRatio);
        view.setFrameBounds(
                (int) (startParams.leftMargin + (endParams.leftMargin - startParams.leftMargin) * aRatio),
                (int) (startParams.topMargin + (endParams.topMargin - startParams.topMargin) * aRatio),
                (int) (startParams.width + (endParams.width - startParams.width) * aRatio),
                (int) (startParams.height + (endParams.height - startParams.height) * aRatio));
        // When rotating, the view turns up to 90 degrees and is centred again on the navigation
        // view after its frame is set.
        if (rotate) {
            view.setRotation(aRatio * 90);
            view.moveCenter(activity.getBounds().centerX(), activity.getBounds().centerY());
        }
        activity.setStatusBarVisible(false);
    }
}
