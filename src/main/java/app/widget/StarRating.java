/*
 * A row of tappable star glyphs showing a rating from 0 up to countValues. rebuildStars recreates
 * one TextView per value after loading and on each relayout, and sizes the row to fit. Tapping the
 * i-th star sets value to i + 1, notifies ratingListener and refreshes the glyphs.
 */
package app.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.ui.theme.ThemeResources;

import java.util.ArrayList;

public final class StarRating extends FramedView {

    public ArrayList<TextView> starViews;
    public int countValues;
    public RatingListener ratingListener;
    public Integer value;
    /**
     * Set by screens that place the row themselves; rebuildStars keeps the row's centre and top
     * either way.
     */
    public boolean autoLayout = true;

    public StarRating(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void onData(Object data) {
        starViews = new ArrayList<>();
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        rebuildStars();
    }

    @Override
    public final void relayout() {
        rebuildStars();
    }

    public int getCountValues() {
        return countValues;
    }

    public RatingListener getRatingListener() {
        return ratingListener;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public final void onUpdate() {
        if (starViews.size() > 0) {
            for (int i = 0; i < starViews.size(); i++) {
                // Stars whose index is below value are filled, so value 3 of 5 gives ★★★☆☆; a null
                // value shows all stars empty.
                starViews.get(i).setText(getValue() != null && i < getValue() ? "★" : "☆");
            }
        }
    }

    public final void rebuildStars() {
        for (TextView view : starViews) removeView(view);
        starViews.clear();
        // Nothing is built before loading or when the count is not positive, which leaves the row
        // empty.
        if (!getIsLoaded()) return;
        if (countValues <= 0) return;
        int left = 0;
        for (int i = 0; i < countValues; i++) {
            TextView starText = new TextView(getContext());
            addView(starText);
            starViews.add(starText);
            starText.setTextColor(ThemeResources.colorAccent);
            starText.setText("☆");
            starText.setTypeface(ThemeResources.regularTypeface);
            starText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeResources.textSize28);
            starText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            FrameParams frame = new FrameParams(Point2.origin(), measureSize(starText, 0));
            // The negative inset grows each measured star frame by half of spacing8, which widens
            // the tap target.
            final int p = -ThemeResources.spacing8 / 2;
            frame = frame.inset(p, p);
            FrameParams.setViewFrame(starText, frame);
            FrameParams.setViewFrame(starText, FrameParams.fromView(starText).offset(left, 0));
            starText.setOnClickListener(this);
            // Stars sit edge to edge, so left ends up as the total row width.
            left = FrameParams.frameOf(starText).right();
        }
        FrameParams frame = getFrame();
        setFrameBounds(0, 0, left, starViews.get(0).getLayoutParams().height);
        // Centres on the old frame's centre x, and half the new height plus the old top keeps the
        // top edge where it was.
        moveCenter(frame.centerX(), getBounds().height / 2 + frame.topMargin);
        onUpdate();
    }

    public void setCountValues(int countValues) {
        // Takes effect only at the next rebuildStars, which runs from markLoaded or relayout.
        this.countValues = countValues;
    }

    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    public void setValue(Integer value) {
        this.value = value;
        onUpdate();
    }

    @Override
    public final void onViewClick(View view) {
        if (starViews.contains(view)) {
            // Tapping the first star gives 1, so a tap never sets the value to 0.
            value = starViews.indexOf(view) + 1;
            if (ratingListener != null) ratingListener.onRatingChanged(this, value);
            onUpdate();
        }
    }
}
