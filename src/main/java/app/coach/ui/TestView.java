/*
 * Shows a ContainerTest as a 16:9 video preview inside a white border, with the title at the
 * preview's bottom left and a state line just above it. A dark overlay on the preview carries a
 * check, cross, lock or upgrade badge chosen from the test state, and it is hidden for case 2.
 * initListeners builds the views once. onContainerChanged hides everything, then lays out and
 * shows what the current state needs. As a StatusSource it reports one tutorial status, anchored
 * on the preview, and only for highlighted tests.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.M_2;

import app.util.TextFormatter;
import app.model.TrainingSession;
import app.training.ScreenId;
import app.training.StatusSource;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.VideoPreviewView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerTest;

import java.util.ArrayList;
import java.util.Locale;

public final class TestView extends FeedItemView implements StatusSource {

    public FramedView borderView;
    public VideoPreviewView fileView;
    public FramedView iconRow;
    public ButtonView upgradeButton;
    public TextView titleView;
    public TextView stateView;
    public TextView completedIcon;
    public TextView skippedIcon;
    public TextView lockIcon;

    public TestView(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // Children are added back to front: preview, border, title, state line, overlay and then
        // the upgrade badge. Views added later draw over earlier ones.
        this.fileView = new VideoPreviewView(null, false, this.getContext());
        this.addView(this.fileView);
        this.borderView = new FramedView(this.getContext(), null, null);
        this.addView(this.borderView);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(ThemeResources.dpToPx(1.0F), ThemeResources.colorWhite);
        this.borderView.setBackground(gradientDrawable);
        // The border and overlay are set non-clickable, like the upgrade badge below, so they do
        // not handle taps on the row themselves.
        this.borderView.setClickable(false);
        TextParams titleParams = new TextParams();
        titleParams.textSize = ThemeResources.textSize20;
        titleParams.textColor = ThemeResources.colorWhite;
        this.titleView = FramedView.addText(this.getContext(), this, titleParams);
        TextParams stateParams = new TextParams();
        stateParams.typeface = ThemeResources.regularTypeface;
        stateParams.textSize = ThemeResources.textSize13;
        stateParams.textColor = ThemeResources.colorWhite;
        this.stateView = FramedView.addText(this.getContext(), this, stateParams);
        FramedView framedView = new FramedView(this.getContext(), null, null);
        this.iconRow = framedView;
        this.addView(framedView);
        this.iconRow.setBackgroundColor(ThemeResources.colorBlackAlpha50);
        this.iconRow.setClickable(false);
        TextParams completedParams = new TextParams();
        completedParams.text = IconTypefaces.glyphFor(IconName.check);
        completedParams.typeface = IconTypefaces.typefaceFor(IconName.check);
        completedParams.textSize = ThemeResources.textSize80;
        completedParams.textColor = ThemeResources.colorWhite;
        // The three state icons are children of the overlay, so they are centered using the
        // overlay's own bounds.
        this.completedIcon = FramedView.addText(this.getContext(), this.iconRow, completedParams);
        TextParams skippedParams = new TextParams();
        skippedParams.text = IconTypefaces.glyphFor(IconName.xmark);
        skippedParams.typeface = IconTypefaces.typefaceFor(IconName.xmark);
        skippedParams.textSize = ThemeResources.textSize80;
        skippedParams.textColor = ThemeResources.colorWhite;
        this.skippedIcon = FramedView.addText(this.getContext(), this.iconRow, skippedParams);
        TextParams lockParams = new TextParams();
        lockParams.text = IconTypefaces.glyphFor(IconName.lock);
        lockParams.typeface = IconTypefaces.typefaceFor(IconName.lock);
        lockParams.textSize = ThemeResources.textSize80;
        lockParams.textColor = ThemeResources.colorWhite;
        this.lockIcon = FramedView.addText(this.getContext(), this.iconRow, lockParams);
        this.upgradeButton = FramedView.createBadge(this.getContext(), this, ShapeKind.roundedBorder, R.string.component_upgrade);
        this.upgradeButton.setClickable(false);
    }

    @Override
    public final void onContainerChanged(TrainingSession data) {
        String string;
        // Everything that depends on the state is unloaded or hidden first (8 is View.GONE, 0 is
        // View.VISIBLE), so a recycled row shows nothing from its previous test.
        this.fileView.unload();
        this.iconRow.setVisibility(8);
        this.completedIcon.setVisibility(8);
        this.skippedIcon.setVisibility(8);
        this.lockIcon.setVisibility(8);
        this.upgradeButton.setVisibility(8);
        TrainingSession trainingSession = this.container;
        // Any other container, including null on detach, leaves the row in that hidden state.
        if (!(trainingSession instanceof ContainerTest)) {
            return;
        }
        ContainerTest test = (ContainerTest) trainingSession;
        // The preview spans the row less the padding on each side and takes its height from that
        // width. Example: width 400 and padding 16 give a preview 368 wide, 368 times
        // aspectRatio16By9 high, truncated to an int.
        FrameParams frame = new FrameParams(this.padding, 0, this.getBounds().width - this.padding * 2, 0);
        frame.height = (int) (frame.width * ThemeResources.aspectRatio16By9);
        this.fileView.setFileContainer(test);
        this.fileView.setFrame(frame);
        this.fileView.markLoaded();
        // The border uses the same frame, so it outlines the preview exactly.
        this.borderView.setFrame(frame);
        FeedItemView.setTextFitted(this.titleView, test.title, this.fileView.getFrame().width - ThemeResources.spacing * 2);
        // The title is inset one spacing from the preview's left edge and ends one spacing above
        // its bottom. Its width is capped at the preview width less two spacings.
        FrameParams.setViewFrame(this.titleView, FrameParams.fromView(this.titleView).offset(this.fileView.getFrame().leftMargin + ThemeResources.spacing, this.fileView.getFrame().bottom() - this.titleView.getLayoutParams().height - ThemeResources.spacing));
        // The state text is chosen from M_2.b(test.state). A state with no text leaves it null,
        // and the state line stays hidden.
        switch (M_2.b(test.state)) {
            default: {
                string = null;
                break;
            }
            case 4: {
                string = Strings.get(R.string.test_state_skipped);
                break;
            }
            case 3: {
                // A completed test shows its state line only when it has a date.
                string = test.date != null ? String.format(Locale.getDefault(), Strings.get(R.string.test_state_completed), TextFormatter.formatDate(this.getContext(), test.date)) : null;
                break;
            }
            case 2: {
                // Highlighted tests get the recommendation text and, further below, a yellow state
                // line.
                string = test.highlighted ? Strings.get(R.string.test_state_current_recommendation) : Strings.get(R.string.test_state_current);
                break;
            }
            case 1: {
                string = Strings.get(R.string.test_state_future);
            }
        }
        this.stateView.setVisibility(8);
        if (string != null) {
            FeedItemView.setTextFitted(this.stateView, string, this.fileView.getFrame().width - ThemeResources.spacing * 2);
            // The state line ends where the title begins, so it sits directly above it.
            FrameParams.setViewFrame(this.stateView, FrameParams.fromView(this.stateView).offset(this.fileView.getFrame().leftMargin + ThemeResources.spacing, FrameParams.frameOf(this.titleView).topMargin - this.stateView.getLayoutParams().height));
            this.stateView.setTextColor(test.highlighted ? ThemeResources.colorYellow : ThemeResources.colorWhite);
            this.stateView.setVisibility(0);
        }
        // The overlay covers the whole preview. The switch below picks the icon, or hides the
        // overlay again for case 2.
        this.iconRow.setFrame(this.fileView.getFrame());
        this.iconRow.setVisibility(0);
        switch (M_2.b(test.state)) {
            default: {
                // States not listed keep the bare dark overlay with no icon.
                return;
            }
            case 4: {
                FrameParams.centerViewAtPoint(this.skippedIcon, this.iconRow.getBounds().center());
                this.skippedIcon.setVisibility(0);
                return;
            }
            case 3: {
                FrameParams.centerViewAtPoint(this.completedIcon, this.iconRow.getBounds().center());
                this.completedIcon.setVisibility(0);
                return;
            }
            case 2: {
                this.iconRow.setVisibility(8);
                return;
            }
            case 1: {
                FrameParams.centerViewAtPoint(this.lockIcon, this.iconRow.getBounds().center());
                this.lockIcon.setVisibility(0);
                return;
            }
            // Case 0 falls out of the switch to the upgrade badge, and every other case returns
            // before reaching it.
            case 0:
        }
        // The badge is a child of this row rather than of the overlay, so it is centered on the
        // overlay's frame in this row's coordinates.
        FrameParams.centerViewAtPoint(this.upgradeButton, this.iconRow.getFrame().center());
        this.upgradeButton.setVisibility(0);
    }

    @Override
    public final int getCount(ScreenId screenId) {
        return 0;
    }

    @Override
    public final String getLabel(ScreenId screenId) {
        // Every screen id gets the same label.
        return Strings.get(R.string.test_tutorial_1);
    }

    @Override
    public final ScreenId[] getStatuses() {
        TrainingSession trainingSession = this.container;
        // Only a highlighted test yields a status, ScreenId.test_1. Otherwise the array is empty.
        if (trainingSession instanceof ContainerTest && ((ContainerTest) trainingSession).highlighted) {
            return new ScreenId[]{ScreenId.test_1};
        }
        return new ScreenId[0];
    }

    @Override
    public final ArrayList getLayoutViews() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.fileView);
        return arrayList;
    }

    @Override
    public final View createView(ScreenId screenId) {
        // The preview is the view for any status this row reports.
        return this.fileView;
    }
}
