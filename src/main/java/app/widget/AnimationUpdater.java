/*
 * Routes value-animator ticks to one of two behaviours chosen by kind. Kinds 0 and 1 read the
 * animated value as an Integer colour and paint a TutorialOverlay's background. Any other kind
 * reads it as a Float progress and interpolates a ViewTransition's stored frames, alphas and
 * scales. The target must match the kind and the animator's value type must match, or the casts
 * throw ClassCastException.
 */
package app.widget;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.Set;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects the branch in onAnimationUpdate: 0 and 1 both colour an overlay, and every other
     * value runs a transition.
     */
    public final int kind;
    public final Object target;

    public AnimationUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0:
                ((TutorialOverlay) target).setBackgroundColor((Integer) animation.getAnimatedValue());
                break;
            case 1:
                ((TutorialOverlay) target).setBackgroundColor((Integer) animation.getAnimatedValue());
                break;
            default:
                // Each loop iterates the end map, so every view there needs a start entry; a
                // missing one yields null and the field read or unboxing throws.
                final ViewTransition target = (ViewTransition) this.target;
                final float amount = (Float) animation.getAnimatedValue();
                for (View obj : (Set<View>) target.endFrames.keySet()) {
                    FrameParams a = (FrameParams) target.startFrames.get(obj);
                    FrameParams b = (FrameParams) target.endFrames.get(obj);
                    // Linear interpolation start + (end - start) * amount, truncated toward zero:
                    // left 10 to 50 at amount 0.25 gives 40 * 0.25 + 10 = 20.
                    final int layoutLeft = (int) ((b.leftMargin - a.leftMargin) * amount + a.leftMargin);
                    final int layoutTop = (int) ((b.topMargin - a.topMargin) * amount + a.topMargin);
                    final int layoutWidth = (int) ((b.width - a.width) * amount + a.width);
                    final int layoutHeight = (int) ((b.height - a.height) * amount + a.height);
                    FrameParams.setViewFrame(obj, new FrameParams(layoutLeft, layoutTop, layoutWidth, layoutHeight));
                }
                for (View obj : (Set<View>) target.endAlphas.keySet()) {
                    float a = (Float) target.startAlphas.get(obj);
                    float b = (Float) target.endAlphas.get(obj);
                    obj.setAlpha((b - a) * amount + a);
                }
                for (View obj : (Set<View>) target.endScales.keySet()) {
                    float a = (Float) target.startScales.get(obj);
                    float b = (Float) target.endScales.get(obj);
                    // One interpolated value feeds both axes, so the scaling stays uniform.
                    final float scale = (b - a) * amount + a;
                    obj.setScaleX(scale);
                    obj.setScaleY(scale);
                }
                break;
        }
    }
}
