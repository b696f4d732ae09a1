/*
 * Opens a tutorial overlay for a screen and source taken from DialogHelp. Once onData has stored
 * that value, the first markLoaded call builds a BarState from the source's label, view and count
 * for that screen and shows the overlay. The dialog's own background is made transparent.
 */
package app.coach.ui;

import android.content.Context;

import app.api.MultiTask;
import app.training.ScreenId;
import app.training.StatusSource;
import app.widget.BarState;
import app.widget.FrameParams;
import app.widget.TutorialOverlay;

import de.belrilia.android.valueObjects.DialogHelp;

public final class HelpDialog extends DialogPopupView {
    public DialogHelp help;
    /**
     * Set on the first markLoaded so that repeated load signals do not stack extra overlays.
     */
    public boolean shown;

    public final void showHelp(boolean animated) {
        final StatusSource source = this.help.source;
        final ScreenId scope = this.help.screen;
        final Context context = this.getContext();
        final BarState barState = new BarState();
        barState.name = source.getLabel(scope);
        barState.view = source.createView(scope);
        barState.index = source.getCount(scope);
        barState.animation = new MultiTask(6, this);
        barState.showLabel = false;
        // The animated flag decides whether the overlay's bar state is enabled. markLoaded always
        // passes true.
        barState.enabled = animated;
        (new TutorialOverlay(context, null, barState)).show();
    }

    @Override
    public final void onData(final Object data) {
        super.onData(data);
        this.help = (DialogHelp)data;
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        // The help overlay is opened only once.
        if (!this.shown) {
            this.shown = true;
            this.showHelp(true);
        }
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // Color 0 is fully transparent, so only the overlay is visible.
        this.setBackgroundColor(0);
    }

    public HelpDialog(final Context context, final FrameParams frame, final Object data) {
        super(context, frame, data);
    }
}
