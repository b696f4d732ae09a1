package app.widget;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An animated transition of parameters of a set of views
 */
public final class ViewTransition {
    public final ArrayList views = new ArrayList<>();

    // before
    public final HashMap startFrames = new HashMap<>();
    public final HashMap startAlphas = new HashMap<>();
    public final HashMap startScales = new HashMap<>();

    // after
    public final HashMap endFrames = new HashMap<>();
    public final HashMap endAlphas = new HashMap<>();
    public final HashMap endScales = new HashMap<>();

    public long duration = 0;
    public TimeInterpolator interpolator;
    public ValueAnimator animator;

    public Runnable endAction;

    /**
     * Records current frame, alpha and horizontal scale of the view as its "before" attributes.
     * <p>
     * <B>Note</B>, it should be called before the view is changed.
     *
     * @param view the view to animate, ignored if null
     */
    public final void recordView(View view) {
        // Views are keyed by identity in the maps, so each recorded view needs its start frame,
        // alpha and scale stored together.
        if (view != null) {
            views.add(view);
            startFrames.put(view, FrameParams.frameOf(view));
            startAlphas.put(view, view.getAlpha());
            startScales.put(view, view.getScaleX());
        }
    }

    /**
     * Records current frame, alpha and horizontal scale of the views as their "before" attributes.
     * <p>
     * <B>Note</B>, it should be called before the views are changed.
     *
     * @param views the views to animate
     */
    public final void recordViews(View... views) {
        for (View view : views) {
            this.recordView(view);
        }
    }

    public final void animate(Runnable controllerMethod) {
        // The controller runs first so the views already hold their final state when it is
        // compared with the recorded one.
        controllerMethod.run();
        // A zero or negative duration applies the change at once and runs endAction with no
        // animation.
        if (duration <= 0) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        // collect the changed attributes
        for (Object viewObject : views) {
            final View view = (View) viewObject;
            // bounds
            FrameParams before = (FrameParams) startFrames.get(view);
            FrameParams after = FrameParams.frameOf(view);
            // Only attributes that actually changed go into the end maps; the updater animates
            // just those.
            if (!before.equals(after)) {
                endFrames.put(view, after);
            }

            // Unboxing relies on recordView having stored all three start values for every listed
            // view.
            float startAlpha = (float) startAlphas.get(view);
            final float endAlpha = view.getAlpha();
            if (startAlpha != endAlpha) {
                endAlphas.put(view, endAlpha);
            }

            float startScale = (float) startScales.get(view);
            final float endScale = view.getScaleX();
            if (startScale != endScale) {
                endScales.put(view, endScale);
            }
        }

        // Nothing changed
        if (endFrames.isEmpty() && endAlphas.isEmpty() && endScales.isEmpty()) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        // The animator only drives a 0 to 1 fraction; the update listener maps it onto each view's
        // start and end values.
        animator = ValueAnimator.ofObject(new FloatEvaluator(), 0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setStartDelay(0);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        // Tag 0 runs endAction and clears the recorded state when the animation ends.
        animator.addListener(new AnimatorTaskListener(0, this));
        animator.addUpdateListener(new AnimationUpdater(2, this));
        animator.start();
    }
}
