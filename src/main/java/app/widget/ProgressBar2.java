/*
 * A horizontal pill-shaped progress bar: a background frame holds one fill view whose width is the
 * current value's share of a min–max range, plus 1 dp separators at given section values. The
 * range arrives in onData as a two-element array, which the constructor hands to the superclass.
 * initListeners creates the fill view, which markLoaded and updateProgressWidth both need.
 * markLoaded builds the drawables and separators once bounds are known. setValueCurrent resizes
 * the fill only after loading, and startSweep replays the fill growing from zero width.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import app.ui.theme.ThemeResources;

import java.util.ArrayList;
import java.util.List;

public final class ProgressBar2 extends FramedView {
    public FramedView progressView;
    public double minValue;
    public double maxValue;
    /**
     * Holds Double values; markLoaded casts each entry to Double, and getSections hands the same
     * list out as List<Double>.
     */
    public ArrayList sections;
    /**
     * Separator views from the last markLoaded, kept so the next rebuild can detach them.
     */
    public ArrayList sectionViews;
    /**
     * Null means no background color: markLoaded paints Color.TRANSPARENT and getColorBackground
     * returns 0.
     */
    public Integer colorBackground;
    public int colorProgress;
    /**
     * When either start or end is set, markLoaded draws a left-to-right gradient; a missing end
     * takes colorProgress.
     */
    public Integer colorProgressStart;
    public Integer colorProgressEnd;
    /**
     * Stored unclamped; only updateProgressWidth clamps it into [minValue, maxValue].
     */
    public double valueCurrent;

    /**
     * The initial range is 0 to maxValue; onData orders the ends, so a maxValue of -10 gives
     * minValue -10 and maxValue 0.
     */
    public ProgressBar2(double maxValue, Context context) {
        super(context, null, new double[]{0, maxValue});
    }

    @Override
    public final void onData(Object input) {
        double[] range = (double[]) input;
        minValue = Math.min(range[0], range[1]);
        maxValue = Math.max(range[0], range[1]);
        // An int color of 0 is fully transparent, so the fill stays invisible until
        // setColorProgress is called.
        colorProgress = 0;
        sections = new ArrayList();
        sectionViews = new ArrayList();
    }

    public int getColorBackground() {
        return colorBackground != null ? colorBackground : 0;
    }

    public int getColorProgress() {
        return colorProgress;
    }

    public Integer getColorProgressEnd() {
        return colorProgressEnd;
    }

    public Integer getColorProgressStart() {
        return colorProgressStart;
    }

    public List<Double> getSections() {
        return sections;
    }

    public double getValueCurrent() {
        return valueCurrent;
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        GradientDrawable background = new GradientDrawable();
        background.setColor(colorBackground != null ? colorBackground : Color.TRANSPARENT);
        // Half the bar height as radius gives round ends; the height is divided as an int, so 15
        // px gives a radius of 7.
        background.setCornerRadius(getBounds().height / 2);
        setBackgroundDrawable(background);
        // Must run before the fill drawable is built, because the fill's corner radius reads the
        // height that this call sets.
        updateProgressWidth();
        GradientDrawable progressDrawable;
        if (colorProgressStart != null || colorProgressEnd != null) {
            // Example: only colorProgressStart set to red with colorProgress blue gives a
            // red-to-blue gradient.
            progressDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            colorProgressStart != null ? colorProgressStart : colorProgress,
                            colorProgressEnd != null ? colorProgressEnd : colorProgress});
        } else {
            progressDrawable = new GradientDrawable();
            progressDrawable.setColor(colorProgress);
        }
        progressDrawable.setCornerRadius(progressView.getBounds().height / 2);
        progressView.setBackgroundDrawable(progressDrawable);
        // Rebuild the section separators
        for (Object storedView : sectionViews) {
                // Old separators are detached and the list cleared, so repeated markLoaded calls
                // do not stack duplicates.
                FramedView sectionView = (FramedView) storedView;
            FramedView.detachFromParent(sectionView);
        }
        sectionViews.clear();
        for (Object storedSection : sections) {
            // Position is the section's share of [minValue, maxValue]; an empty range gives 0.
            // Example: 25 of 0 to 100 on a 200 px bar gives (int) (50 - 0.5) = 49.
            double offset = (maxValue - minValue) != 0 ? (((Double) storedSection) - minValue) / (maxValue - minValue) : 0;
            FramedView sectionView = new FramedView(getContext(), null, null);
            addView(sectionView);
            sectionViews.add(sectionView);
            sectionView.setFrameBounds((int) (offset * getBounds().width - 0.5),0, ThemeResources.dpToPx(1),getBounds().height);
            sectionView.setBackgroundColor(ThemeResources.colorBackgroundDark);
        }
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The bar itself takes no clicks.
        setClickable(false);
        progressView = new FramedView(getContext(), null, null);
        addView(progressView);
    }

    /**
     * Does nothing while the fill is hidden or has zero width, since there is nothing to grow.
     */
    public final void startSweep() {
        if (progressView.getVisibility() != View.VISIBLE || progressView.getFrame().width == 0)
            return;
        FrameParams progressFrame = progressView.getFrame();
        // The start frame has its width set to 0, and the end frame is read from the view again;
        // the animation then waits 500 ms and runs 1500 ms, easing in and out.
        progressFrame.width = 0;
        Animation animation = new BoundsAnimation(progressView, progressFrame, progressView.getFrame());
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setStartOffset(500);
        animation.setDuration(1500);
        progressView.startAnimation(animation);
    }

    public void setColorBackground(Integer input) {
        this.colorBackground = input;
    }

    public void setColorProgress(int input) {
        this.colorProgress = input;
    }

    public void setColorProgressEnd(Integer input) {
        this.colorProgressEnd = input;
    }

    public void setColorProgressStart(Integer input) {
        this.colorProgressStart = input;
    }

    public void setValueCurrent(double input) {
        this.valueCurrent = input;
        // Before loading, bounds may not be set yet, so the value is only stored; markLoaded
        // applies it later.
        if (getIsLoaded())
            updateProgressWidth();
    }

    public final void updateProgressWidth() {
        double progressValue = this.valueCurrent;
        if (progressValue < minValue)
            progressValue = minValue;
        if (progressValue > maxValue)
            progressValue = maxValue;
        // Example: range 0 to 100 on a 200 px bar; a value of 40 gives factor 0.4 and 80 px, and
        // 150 is clamped to 100 and fills all 200 px.
        double factor = (maxValue - minValue) != 0 ? (progressValue - minValue) / (maxValue - minValue) : 0;
        progressView.setFrameBounds(0, 0, (int) (factor * getBounds().width), getBounds().height);
    }
}
