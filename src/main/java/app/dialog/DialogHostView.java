/*
 * Shows one popup for the dialog held by the shared AppState model, over a dark full-size
 * backdrop. A change to the model's dialog key posts a delayed DialogRunnable, which calls
 * showDialog. showDialog builds a content view chosen by the dialog's runtime type, or first tears
 * down content built for an older dialog. Showing and dismissing can animate through
 * ViewTransition, with DispatchRunnable setting the target properties and DialogRunnable running
 * the end step. Every dismissal ends by calling showDialog again, so the host either shows the
 * next dialog or hides itself.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.coach.ui.DialogInputView;
import app.coach.ui.DialogPopupView;
import app.coach.ui.ExerciseDialog;
import app.coach.ui.FileProgressDialog;
import app.coach.ui.HelpDialog;
import app.coach.ui.PinView;
import app.coach.ui.ProfileUpdateDialog;
import app.coach.ui.ResetDialogPanel;
import app.coach.ui.TextDialogView;
import app.loader.DispatchRunnable;
import app.model.Observable;
import app.model.StateListener;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.ViewSpec;
import app.widget.ViewTransition;

import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogExercise;
import de.belrilia.android.valueObjects.DialogFiles;
import de.belrilia.android.valueObjects.DialogHelp;
import de.belrilia.android.valueObjects.DialogInput;
import de.belrilia.android.valueObjects.DialogPin;
import de.belrilia.android.valueObjects.DialogProfile;
import de.belrilia.android.valueObjects.DialogReset;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.DialogUpdate;

public final class DialogHostView extends DialogViewBase implements StateListener {

    /**
     * Empty-shaped badge that relayout keeps at the full bounds; it is added before any content,
     * so it sits beneath the popup and receives taps outside it.
     */
    public ButtonView dialogFrame;

    /**
     * View built for the current model dialog, or null when none is shown; its getContainer names
     * the dialog it was built for.
     */
    public DialogPopupView dialogContent;

    @Override
    public final void relayout() {
        if (dialogFrame != null) {
            dialogFrame.setFrame(getBounds());
        }
    }

    @Override
    public final void setHidden() {
        isVisible = false;
        if (dialogContent != null) dialogContent.setHidden();
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        // Builds or shows content, without animation, for any dialog the model already holds, then
        // starts listening for later changes.
        showDialog(false);
        model.addListener(this);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        setBackgroundColor(ThemeResources.colorBackgroundDarkOverlay);

        ViewSpec spec = new ViewSpec();
        spec.parent = this;
        spec.shape = ShapeKind.empty;
        dialogFrame = addBadge(spec);
    }

    @Override
    public final void show() {
        isVisible = true;
        if (dialogContent != null) dialogContent.show();
    }

    @Override
    public final void unload() {
        isLoaded = false;
        if (dialogContent != null) dialogContent.unload();
    }

    @Override
    public final void resetState() {
        if (dialogContent != null) {
            dialogContent.resetState();
        }
        super.resetState();
    }

    public final void showDialog(boolean animated) {
        // A direct call cancels the delayed show last posted by onStateChanged, so that posted
        // call does not run it a second time.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }

        if (model.dialog != null) {
            this.setVisibility(View.VISIBLE);
            if (dialogContent != null) {
                // Content built for another dialog is removed first: dismissDialog(false) calls
                // showDialog(false) again, and that call builds the new view. E.g. a change from
                // dialog A to B: the delayed call finds A's view, dismisses it without animation,
                // and B appears without animation.
                if (dialogContent.getContainer() != model.dialog) {
                    dismissDialog(false);
                    return;
                }
            } else {
                DialogBase dialog = model.dialog;
                FrameParams bounds = getBounds();
                Context context = this.getContext();
                // The view class follows the dialog's runtime type, tested in this order; the
                // first match wins, and an unmatched type gets a plain DialogPopupView.
                if (dialog instanceof DialogInput) {
                    dialogContent = new DialogInputView(context, bounds, dialog);
                } else if (dialog instanceof DialogFiles) {
                    dialogContent = new FileProgressDialog(context, bounds, dialog);
                } else if (dialog instanceof DialogText) {
                    dialogContent = new TextDialogView(context, bounds, dialog);
                } else if (dialog instanceof DialogUpdate) {
                    dialogContent = new ProfileUpdateDialog(context, bounds, dialog, 1);
                } else if (dialog instanceof DialogProfile) {
                    dialogContent = new ProfileUpdateDialog(context, bounds, dialog, 0);
                } else if (dialog instanceof DialogExercise) {
                    ExerciseDialog exerciseDialog = new ExerciseDialog(context, bounds, dialog);
                    exerciseDialog.isStandalone = false;
                    dialogContent = exerciseDialog;
                } else if (dialog instanceof DialogPin) {
                    dialogContent = new PinView(context, bounds, dialog);
                } else if (dialog instanceof DialogHelp) {
                    HelpDialog helpDialog = new HelpDialog(context, bounds, dialog);
                    helpDialog.isStandalone = false;
                    dialogContent = helpDialog;
                } else if (dialog instanceof DialogReset) {
                    dialogContent = new ResetDialogPanel(context, bounds, dialog);
                } else {
                    dialogContent = new DialogPopupView(context, bounds, dialog);
                }
                addView(dialogContent);
            }
            // Content is loaded only while the host is loaded; otherwise the host's own markLoaded
            // reaches this check later.
            if (this.getIsLoaded() && !dialogContent.getIsLoaded()) {
                dialogContent.markLoaded();
            }
            if (animated) {
                // Starts transparent and, for anchored dialogs, shrunk onto the anchor; c keeps
                // the laid-out center so DispatchRunnable epoch 1 can restore it, and
                // DialogRunnable epoch 1 shows the content when the transition ends.
                this.setAlpha(0f);
                Point2 c = dialogContent.getCenter();
                this.positionDialog(dialogContent);

                ViewTransition transition = new ViewTransition();
                transition.recordViews(this, dialogContent);
                transition.duration = 500;
                transition.interpolator = new AccelerateDecelerateInterpolator();
                transition.endAction = new DialogRunnable(this, 1);
                transition.animate(new DispatchRunnable(this, 1, c));
            } else {
                this.setAlpha(1f);
                dialogContent.show();
            }
        } else if (dialogContent == null) {
            this.setVisibility(View.GONE);
        } else {
            this.dismissDialog(animated);
        }
    }

    public final void dismissDialog(boolean animated) {
        if (dialogContent == null) return;

        if (dialogContent.getIsVisible()) {
            dialogContent.setHidden();
        }

        DialogPopupView dialog = dialogContent;
        if (animated) {
            ViewTransition transition = new ViewTransition();
            transition.recordViews(this, dialog);
            transition.duration = 500;
            transition.interpolator = new AccelerateDecelerateInterpolator();
            // The animated path only fades the popup and shrinks it toward its anchor;
            // DialogRunnable epoch 2 then reruns this method without animation to detach the view.
            transition.endAction = new DialogRunnable(this, 2);
            transition.animate(new DispatchRunnable(this, 2, dialog));
        } else {
            // Immediate dismissal when animation is disabled
            dialogContent = null;
            if (dialog.getIsLoaded()) dialog.unload();
            detachFromParent(dialog);
            dialog.resetState();
            showDialog(false);
        }
    }

    public final void positionDialog(DialogPopupView dialog) {
        if (dialog.getDialog() != null && dialog.getDialog().anchorView != null) {
            FrameParams p1 = FrameParams.fromView(dialog.getDialog().anchorView);
            // The anchor frame passes through toWindowFrame twice, the second time with the
            // MainNavigationView and this host; the center of the result places the dialog over
            // its anchor.
            FrameParams l = toWindowFrame(getContext(), p1, dialog.getDialog().anchorView, null);
            MainNavigationView host = MainNavigationView.fromContext(getContext());
            FrameParams parentFrame = toWindowFrame(getContext(), l, host, this);

            // Scale 0.001 leaves the dialog nearly invisible at the anchor, so the transition
            // appears to grow it from there; without an anchor, only opacity changes.
            dialog.setScaleX(0.001f);
            dialog.setScaleY(0.001f);

            Point2 center = parentFrame.center();
            dialog.setCenter(center);
        }
    }

    /**
     * Handler of the latest delayed show; showDialog cancels its messages and clears it.
     */
    public Handler hideHandler;

    @Override
    public final void onStateChanged(Observable model, String key, Object oldValue, Object newValue) {
        if (model == this.model && key.equals("dialog")) {
            // The show is posted 10 ms later on a new Handler for the current thread's looper,
            // instead of running inside the listener callback.
            hideHandler = new Handler();
            hideHandler.postDelayed(new DialogRunnable(this, 0), 10);
        }
    }

    @Override
    public final void onViewClick(View view) {
        // A tap on the backdrop only reports the current dialog's onDismiss with a null argument;
        // the view itself is removed only through showDialog or dismissDialog.
        if (view == dialogFrame && dialogContent != null) {
            notifyCallback(dialogContent.getDialog().onDismiss, null);
        }
    }

    public DialogHostView(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }
}
