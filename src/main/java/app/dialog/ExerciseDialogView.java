/*
 * Shows a busy indicator while the model has a busyState. A LoadingView fills the bounds, and
 * onUpdate sets its visibility, label, highlight background and animation whenever the model's
 * isBusy key changes or the view loads or unloads.
 */
package app.dialog;

import app.model.Observable;
import app.model.StateListener;
import app.widget.FrameParams;
import app.widget.LoadingView;

import android.content.Context;
import android.graphics.Color;

public final class ExerciseDialogView extends DialogViewBase implements StateListener {

    public LoadingView textView;

    @Override
    public final void relayout() {
        textView.setLayoutParams(getBounds());
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        model.addListener(this);
        onUpdate();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        textView = new LoadingView(getContext(), null, null);
        addView(textView);
    }

    @Override
    public final void unload() {
        isLoaded = false;
        model.removeListener(this);
        // Runs after isLoaded is cleared, so onUpdate computes false, hides the view and stops the
        // animation.
        onUpdate();
    }

    @Override
    public final void onUpdate() {
        // Visible only when loaded and busy; e.g. loaded with a null busyState gives GONE, and the
        // label is left untouched.
        boolean v = getIsLoaded() && model.busyState != null;
        setVisibility(v ? VISIBLE : GONE);
        if (getVisibility() == VISIBLE) {
            textView.setText((String) model.busyState.label);
            boolean h = model.busyState.highlighted;
            // Highlighted states keep the LoadingView's default background; others become
            // transparent.
            textView.setBackgroundColor(h ? textView.getBackgroundColorDefault() : Color.TRANSPARENT);
        }
        textView.setAnimating(getVisibility() == VISIBLE);
    }

    @Override
    public final void onStateChanged(Observable model, String key, Object oldValue, Object newValue) {
        if (model == this.model && key.equals("isBusy")) onUpdate();
    }

    public ExerciseDialogView(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }
}
