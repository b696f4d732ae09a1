/*
 * When the observed animation ends, starts a 150 ms BoundsAnimation moving the overlay's content
 * to the frame given at construction; start and repeat events are ignored.
 */
package app.widget;

import android.view.animation.Animation;

/**
 * Starts a slide animation of the overlay's content when the observed animation ends.
 */
public final class SlideAnimationListener implements Animation.AnimationListener {

    public final TutorialOverlay view;
    public final FrameParams frame;

    public SlideAnimationListener(TutorialOverlay view, FrameParams frame) {
        this.view = view;
        this.frame = frame;
    }

    @Override public void onAnimationStart(Animation animation) { }

    @Override public void onAnimationRepeat(Animation animation) { }

    @Override public final void onAnimationEnd(Animation animation) {
        // A new animation is built at each end, so the same listener can serve repeated runs.
        final Animation boundsAnimation = new BoundsAnimation(view.content, frame);
        boundsAnimation.setDuration(150L);
        view.content.startAnimation(boundsAnimation);
    }
}
