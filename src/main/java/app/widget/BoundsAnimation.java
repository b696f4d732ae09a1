/*
 * A view animation that moves and resizes a view by writing an interpolated layout frame on every
 * step, rather than transforming how the view is drawn. The two-argument constructor starts from
 * the view's current frame.
 */
package app.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class BoundsAnimation extends Animation {

    public final View view;
    public final FrameParams fromBounds;
    public final FrameParams toBounds;

    public BoundsAnimation(final View view, final FrameParams toBounds) {
        this(view, FrameParams.frameOf(view), toBounds);
    }

    public BoundsAnimation(final View view, final FrameParams fromBounds, final FrameParams toBounds) {
        this.view = view;
        this.fromBounds = fromBounds;
        this.toBounds = toBounds;
    }

    @Override
    public final void applyTransformation(final float inPercent, final Transformation transformation) {
        final FrameParams currentBounds = new FrameParams();
        // Each field is from + (to - from) * progress, truncated to int: a top of 0 moving to 100
        // at progress 0.5 gives 50.
        currentBounds.topMargin = (int) ((toBounds.topMargin - fromBounds.topMargin) * inPercent + fromBounds.topMargin);
        currentBounds.leftMargin = (int) ((toBounds.leftMargin - fromBounds.leftMargin) * inPercent + fromBounds.leftMargin);
        currentBounds.width = (int) ((toBounds.width - fromBounds.width) * inPercent + fromBounds.width);
        currentBounds.height = (int) ((toBounds.height - fromBounds.height) * inPercent + fromBounds.height);
        FrameParams.setViewFrame(view, currentBounds);
    }

    @Override
    public final boolean willChangeBounds() {
        // Reports a bounds change only when the size differs; a pure move returns false.
        return fromBounds.width != toBounds.width || fromBounds.height != toBounds.height;
    }
}
