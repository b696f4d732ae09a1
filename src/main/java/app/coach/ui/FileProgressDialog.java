/*
 * Shows two progress bars, one for the current file and one for the whole job, each with a label
 * and a right-aligned percentage, inside an extra view under the dialog text. createExtraView
 * builds the rows through createProgressRow and lays a loading animation over the whole area.
 * onData keeps the DialogFiles value. onUpdate reads it again on each change that onStateChanged
 * passes on. Until either progress is above zero, only the animation is shown. createExtraView and
 * onData must both run before the first onUpdate, since onUpdate reads container2 and files.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.model.Observable;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.LoadingView;
import app.widget.ProgressBar2;
import app.widget.TextParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.DialogFiles;

public final class FileProgressDialog extends TextDialogView {
    /**
     * Set by onData; its progress and overallProgress are read as fractions and scaled by 100 for
     * the percentage labels.
     */
    public DialogFiles files;
    public FramedView container2;
    public ProgressBar2 fileProgress;
    public TextView filePercent;
    public ProgressBar2 overallProgress;
    public TextView overallPercent;
    /**
     * Sized to the full extra area and kept visible while both progress values are zero; onUpdate
     * never hides it.
     */
    public LoadingView animatedView;

    @Override
    public final View createExtraView(final int contentWidth) {
        container2 = new FramedView(this.getContext(), null, null);
        // The height starts at zero and is set only after both rows exist, from the bottom of the
        // lower percentage label.
        this.container2.setFrameBounds(0, 0, contentWidth, 0);
        final Object[] firstRow = this.createProgressRow(
            this.container2, Strings.get(R.string.dialog_files_file), 0);
        this.fileProgress = (ProgressBar2)firstRow[0];
        this.filePercent = (TextView)firstRow[1];
        // The second row starts ThemeResources.spacing8 below the first row's percentage label, so
        // the two rows never overlap whatever the label height.
        final Object[] secondRow = this.createProgressRow(
            this.container2, Strings.get(R.string.dialog_files_overall),
            FrameParams.frameOf(this.filePercent).bottom() + ThemeResources.spacing8);
        this.overallProgress = (ProgressBar2)secondRow[0];
        this.overallPercent = (TextView)secondRow[1];
        final FrameParams rootFrame = this.container2.getFrame();
        rootFrame.height = FrameParams.frameOf(this.overallPercent).bottom();
        this.container2.setFrame(rootFrame);
        this.animatedView = new LoadingView(this.getContext(), null, null);
        this.container2.addView(this.animatedView);
        // This must follow the height change above, or the animation would take the zero height
        // the container had at creation.
        this.animatedView.setFrame(this.container2.getBounds());
        // Color 0 is fully transparent, so the dialog background shows through behind the
        // animation.
        this.animatedView.setBackgroundColor(0);
        return this.container2;
    }

    // Adds a progress bar with a label on the left and a percentage on the right; returns {bar, percent view}.
    public final Object[] createProgressRow(final FramedView container, final String labelText, final int topOffset) {
        final ProgressBar2 progressBar = new ProgressBar2(1.0, this.getContext());
        container.addView(progressBar);
        // The bar fills the container's full width at the given top, with a fixed height of 8 dp.
        progressBar.setFrame(new FrameParams(0, topOffset, container.getBounds().width, ThemeResources.dpToPx(8.0f)));
        progressBar.setColorBackground(ThemeResources.colorWhiteAlpha20);
        progressBar.setColorProgress(ThemeResources.colorWhiteAlpha80);
        progressBar.markLoaded();
        // Labels sit in from the edges by half the bar height and start a quarter of the bar
        // height below it. With a 16 px bar at top 0, the inset is 8 and labels start at y 20.
        final int horizontalInset = progressBar.getBounds().height / 2;
        final int labelTop = progressBar.getFrame().bottom() + progressBar.getBounds().height / 4;
        final TextParams titleParams = new TextParams();
        titleParams.text = labelText;
        titleParams.style = Typeface.NORMAL;
        titleParams.textSize = ThemeResources.textSize13;
        titleParams.color = ThemeResources.colorWhiteAlpha80;
        final TextView titleView = this.createTextView(container, titleParams);
        FrameParams.setViewFrame(titleView, FrameParams.fromView(titleView).offset(horizontalInset, labelTop));
        final TextParams percentParams = new TextParams();
        // Placeholder set to the longest value the updates write. The layout width it gives is
        // used below to right-align the view.
        percentParams.text = "100%";
        percentParams.style = Typeface.NORMAL;
        percentParams.textSize = ThemeResources.textSize13;
        // 5 is Android's Gravity.RIGHT, so shorter values stay flush with the right edge.
        percentParams.gravity = 5;
        percentParams.color = ThemeResources.colorWhiteAlpha80;
        final TextView percentView = this.createTextView(container, percentParams);
        // The x position keeps the right edge inset from the container edge. With width 300, label
        // width 40 and inset 8, the view starts at x 252.
        FrameParams.setViewFrame(
            percentView,
            FrameParams.fromView(percentView)
                .offset(container.getBounds().width - percentView.getLayoutParams().width - horizontalInset, labelTop));
        return new Object[]{progressBar, percentView};
    }

    @Override
    public final void onData(final Object data) {
        super.onData(data);
        this.files = (DialogFiles)data;
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // Without any progress yet only the loading animation is shown.
        final boolean preparing = this.files.progress == 0.0 && this.files.overallProgress == 0.0;
        for (int i = 0; i < this.container2.getChildCount(); ++i) {
            final View childView = this.container2.getChildAt(i);
            if (childView != this.animatedView) {
                // Every child except the animation is hidden, so both bars and all four labels
                // disappear together.
                childView.setVisibility(preparing ? GONE : VISIBLE);
            }
        }
        if (preparing) {
            this.animatedView.setAnimating(true);
        } else {
            this.animatedView.setAnimating(false);
            this.fileProgress.setValueCurrent(this.files.progress);
            // "%.0f%%" rounds to whole percent, for example 0.456 gives "46%".
            this.filePercent.setText(String.format("%.0f%%", this.files.progress * 100.0));
            this.overallProgress.setValueCurrent(this.files.overallProgress);
            this.overallPercent.setText(String.format("%.0f%%", this.files.overallProgress * 100.0));
        }
    }

    @Override
    public final void onStateChanged(final Observable sender, final String propertyName,
                               final Object proxyData, final Object senderData) {
        super.onStateChanged(sender, propertyName, proxyData, senderData);
        // Only the two progress properties of the stored files object trigger a refresh; other
        // senders and properties are handled by the base class alone.
        if (sender == this.files && (propertyName.equals("progressFile") || propertyName.equals("progressOverall"))) {
            this.onUpdate();
        }
    }

    public FileProgressDialog(final Context context, final FrameParams frame, final Object data) {
        super(context, frame, data);
    }
}
