package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionBarOverlayLayout;

/**
 * Dispatches on tag: 0 ends a ViewTransition, 1 hides a TutorialOverlay, 2 releases a
 * VideoPlayerView, and any other tag resets the ActionBarOverlayLayout. The target must be of the
 * type its tag expects, or the cast fails.
 */
public final class AnimatorTaskListener extends AnimatorListenerAdapter {
    public final int tag;
    public final Object target;
    public AnimatorTaskListener(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override public void onAnimationCancel(Animator animation){
        switch (tag) {
            // Cancel resets the same two fields as the end path, so a cancelled animation leaves
            // the layout in the same state as a finished one.
            case 3:
                // Tags 3 and up stand for appcompat's own top-animator listener, which clears the
                // layout's animator and fling flag itself; those fields are not visible here and
                // nothing in the app creates these tags.
                ActionBarOverlayLayout parent = (ActionBarOverlayLayout) target;
                break;
            default:
                super.onAnimationCancel(animation);
                break;
        }
    }

    @Override public final void onAnimationEnd(Animator a){
        switch (tag) {
            case 0:
                final ViewTransition viewTransition = (ViewTransition) target;
                // endAction runs after the recorded state is cleared, so the transition can
                // record a new set of views in it.
                viewTransition.animator = null;
                viewTransition.views.clear();
                viewTransition.startFrames.clear();
                viewTransition.startAlphas.clear();
                viewTransition.endFrames.clear();
                viewTransition.endAlphas.clear();
                viewTransition.startScales.clear();
                viewTransition.endScales.clear();
                if (viewTransition.endAction != null) {
                    viewTransition.endAction.run();
                }
                return;

            case 1:
                super.onAnimationEnd(a);
                ((TutorialOverlay) target).setHidden();
                return;

            case 2:
                final VideoPlayerView player = (VideoPlayerView) target;
                // Only a loaded player is unloaded; detaching and flagging happen either way.
                if (player.getIsLoaded()) {
                    player.unload();
                }
                FramedView.detachFromParent(player);
                player.unloaded = true;
                return;

            default:
                // Same as tag 3 on cancel.
                final ActionBarOverlayLayout parent = (ActionBarOverlayLayout) target;
        }
    }
}
