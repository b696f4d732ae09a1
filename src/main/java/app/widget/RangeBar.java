/*
 * Lays out a horizontal range indicator: a 1dp track with five tick marks, a marker image placed
 * by the current value, and min, max and current labels. onData sorts the bounds and creates the
 * tick list, initListeners fills it with child views, and markLoaded positions everything, so they
 * must run in that order. setFrame keeps the first nonzero frame height as the bar height.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.theme.ThemeResources;

import de.belrilia.android.R;

import java.util.ArrayList;

/**
 * Range bar with tick marks, min/max labels and a marker for the current value.
 */
public final class RangeBar extends FramedView {

    public FramedView track;
    public ArrayList bars;

    public ImageView marker;

    public TextView minLabel;
    public TextView maxLabel;

    public TextView currentLabel;

    public int barHeight = 0;

    public Integer colorBackground;

    public String titleMin;
    public String titleMax;
    public String titleCurrent;

    public double minValue;
    public double maxValue;
    public double valueCurrent;

    public RangeBar(final Context context) {
        // Passes a default bound pair of 1 and 99 to the base class.
        super(context, null, new double[]{1.0, 99.0});
    }

    @Override
    public final void onData(Object data) {
        // Either order works: {99, 1} and {1, 99} both give min 1 and max 99.
        double[] pair = (double[]) data;
        minValue = Math.min(pair[0], pair[1]);
        maxValue = Math.max(pair[0], pair[1]);
        bars = new ArrayList<>();
    }

    @Override public final void markLoaded() {
        super.markLoaded();

        // Handle the label lengths
        if (titleMin == null) {
            minLabel.setLayoutParams(FrameParams.empty());
        }
        else {
            minLabel.setText(titleMin);
            minLabel.setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize(minLabel, 0)));

            minLabel.setLayoutParams(FrameParams.frameOf(minLabel).inset(-ThemeResources.spacing8 / 2, 0));
        }

        if (titleMax == null) {
            maxLabel.setLayoutParams(FrameParams.empty());
        }
        else {
            maxLabel.setText(titleMax);
            maxLabel.setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize(maxLabel, 0)));

            maxLabel.setLayoutParams(FrameParams.frameOf(maxLabel).inset(-ThemeResources.spacing8 / 2, 0));
        }

        if (titleCurrent == null) {
            currentLabel.setLayoutParams(FrameParams.empty());
        }
        else {
            currentLabel.setText(titleCurrent);
            currentLabel.setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize(currentLabel, 0)));
        }

        // Track background
        track.setBackgroundColor(colorBackground != null ? colorBackground : 0);
        // The track is vertically centered in the bar height and gives up twice the wider label's
        // width, so both ends keep equal room; a width of 300 with labels 40 and 50 wide gives a
        // 200 px track, which moveCenter then centers horizontally.
        track.setFrameBounds(0, (barHeight - ThemeResources.dpToPx(1.0f)) / 2, getBounds().width - 2 * Math.max(minLabel.getLayoutParams().width, maxLabel.getLayoutParams().width), ThemeResources.dpToPx(1.0f));
        track.moveCenter(getBounds().centerX(), track.getFrame().centerY());


        final int barHeight1 = this.barHeight;
        final int barHeight2 = (int) (this.barHeight * 0.6);
        // Five ticks over a 200 px track are 50 px apart, at offsets 0, 50, 100, 150 and 200;
        // integer division drops any remainder.
        final int barWidthM = track.getFrame().width / (bars.size() - 1);

        // Tick bars, every second one shorter
        for (int i = 0; i < bars.size(); i++) {
            int barHeight;

            // Odd ticks are 60% as tall and shifted down by half the difference, so all ticks
            // share a center; with barHeight 20 they are 12 tall at y 4.
            if (i % 2 == 0) {
                barHeight = barHeight1;
            }
            else {
                barHeight = barHeight2;
            }
            FramedView v = (FramedView) bars.get(i);
            v.setFrameBounds(track.getFrame().leftMargin + i * barWidthM, (barHeight1 - barHeight) / 2, ThemeResources.dpToPx(1.0f), barHeight);
            v.setBackgroundColor(colorBackground != null ? colorBackground : 0);

        }

        // Marker position, the value clamped to the range
        final double vc = valueCurrent < minValue ? minValue : valueCurrent;
        final double range = maxValue - minValue;
        // The value is clamped into the range and turned into a fraction, and a zero-width range
        // gives 0; with range 1 to 99, the value 50 gives 49/98 = 0.5, so on a track at x 50 and
        // 200 wide the marker centers at 150, while 120 pins it at 250.
        final double percent = range != 0 ? ((vc > maxValue ? maxValue : vc) - minValue) / range : 0;
        final int markerX = (int) (track.getFrame().leftMargin + track.getFrame().width * percent);
        // The marker's center sits below the track bottom by half the sum of its height and a
        // short tick's height, plus 1dp scaled by sizeScale.
        final int markerY = (marker.getLayoutParams().height + barHeight2) / 2 + track.getFrame().bottom() + (int) (ThemeResources.dpToPx(1.0f) * ThemeResources.sizeScale);
        if (marker != null) {
            FrameParams.centerViewAt(marker, markerX, markerY);
        }

        // Labels positions
        minLabel.setLayoutParams(FrameParams.fromView(minLabel).offset(track.getFrame().leftMargin / 2 - minLabel.getLayoutParams().width / 2, FrameParams.frameOf(minLabel).topMargin));

        // The max label is centered between the track's right end and the view's right edge, just
        // as the min label is centered in the track's left offset; both keep their current top.
        maxLabel.setLayoutParams(FrameParams.fromView(maxLabel).offset(track.getFrame().right() + (getBounds().width - track.getFrame().right()) / 2 - maxLabel.getLayoutParams().width / 2, FrameParams.frameOf(maxLabel).topMargin));

        final int currentX = FrameParams.centerOf(marker).x;
        // The current label is centered on the marker's x, with its top spacing8/3 below the
        // marker's bottom.
        final int currentY = ThemeResources.spacing8 / 3 + (FrameParams.frameOf(marker).bottom() + currentLabel.getLayoutParams().height / 2);
        if (currentLabel != null) {
            FrameParams.centerViewAt(currentLabel, currentX, currentY);
        }

        final FrameParams frame = getFrame();
        // The frame ends at the current label's bottom; barHeight is already set, so setFrame
        // leaves it unchanged.
        frame.height = FrameParams.frameOf(currentLabel).bottom();
        setFrame(frame);
    }

    @Override public final void initListeners() {
        super.initListeners();

        setClickable(false);
        setClipChildren(false); // Draw outside the bounds

        // Background track
        addView(track = new FramedView(getContext(), null, null));

        // Value bars
        for (int i = 0; i < 5; i++) {
            // These go into the list onData created.
            FramedView v = new FramedView(getContext(), null, null);
            addView(v);
            bars.add(v);
        }

        // Added after the track and ticks, so with Android's default child order it draws over
        // them.
        marker = FramedView.addImage(getContext(), this, R.mipmap.bar_marker);

        TextParams tp = new TextParams();
        tp.typeface = ThemeResources.blackTypeface;
        tp.textSize = ThemeResources.textSize6;
        tp.gravity = Gravity.CENTER;
        tp.textColor = ThemeResources.colorWhite;
        minLabel = addTextView(this, tp);


        tp = new TextParams();
        tp.typeface = ThemeResources.blackTypeface;
        tp.textSize = ThemeResources.textSize6;
        tp.gravity = Gravity.CENTER;
        tp.textColor = ThemeResources.colorWhite;
        maxLabel = addTextView(this, tp);

        tp = new TextParams();
        tp.typeface = ThemeResources.blackTypeface;
        tp.textSize = ThemeResources.textSize6;
        tp.gravity = Gravity.CENTER;
        tp.textColor = ThemeResources.colorWhite;
        currentLabel = addTextView(this, tp);
    }

    // region Accessors
    public int getColorBackground() {
        // A null color reads as 0, the value markLoaded paints the track and ticks with.
        return colorBackground != null ? colorBackground : 0;
    }

    public String getTitleCurrent() {
        return titleCurrent;
    }

    public String getTitleMax() {
        return titleMax;
    }

    public String getTitleMin() {
        return titleMin;
    }

    public double getValueCurrent() {
        return valueCurrent;
    }

    @SuppressWarnings("WeakerAccess")
    public void setColorBackground(Integer colorBackground) {
        this.colorBackground = colorBackground;
    }

    @Override public void setFrame(FrameParams frame) {
        super.setFrame(frame);
        // Only the first nonzero height is kept, so later frame changes leave the tick and track
        // height fixed.
        if (barHeight == 0) {
            barHeight = frame.height;
        }
    }

    public void setTitleCurrent(String titleCurrent) {
        this.titleCurrent = titleCurrent;
    }

    public void setTitleMax(String titleMax) {
        this.titleMax = titleMax;
    }

    public void setTitleMin(String titleMin) {
        this.titleMin = titleMin;
    }

    public void setValueCurrent(double valueCurrent) {
        this.valueCurrent = valueCurrent;
    }
    // endregion Accessors
}
