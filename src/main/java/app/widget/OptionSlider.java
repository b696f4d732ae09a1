/*
 * A horizontal option picker made of a label showing the current choice, a white track, one white
 * dot per option spread evenly along the track, and an accent thumb that rests on the selected
 * dot. setOptions rebuilds the dots and calls relayout, which positions the label, thumb, track
 * and dots and sets the slider's height to the thumb's bottom. Touch down and move drag the thumb
 * along the track, select the nearest dot and notify listener2; release or cancel animates the
 * thumb onto that dot. With fewer than two options no dots exist, and dragging and thumb placement
 * do nothing.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.fitness.codes.WorkoutCodes;
import app.ui.theme.ThemeResources;

import java.util.ArrayList;
import java.util.List;

public final class OptionSlider extends FramedView {

    public TextView label;
    public FramedView track;
    public FramedView thumb;
    public ArrayList<FramedView> optionViews;
    public List<String> options;
    public OptionListener listener2;
    public String selectedOption;
    public boolean dragging;

    public OptionSlider(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void onData(Object data) {
        // Dots are built later by setOptions; options itself stays null until then.
        optionViews = new ArrayList<>();
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        // Once loaded, the thumb is placed on the current selection before the label and thumb
        // visibility are refreshed.
        moveThumb(false);
        onUpdate();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        final TextParams p = new TextParams();
        p.text = "MEASURE";
        p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        p.textColor = ThemeResources.colorAccent;
        label = addText(getContext(), this, p);
        thumb = new FramedView(getContext(), null, null);
        addView(thumb);
        // The thumb is spacing8 wide and three times spacing8 tall, and starts spacing8 below the
        // label.
        thumb.setFrameBounds(0, FrameParams.frameOf(label).bottom() + ThemeResources.spacing8, ThemeResources.spacing8, ThemeResources.spacing8 * 3);
        final GradientDrawable drawable = new GradientDrawable();
        // A radius of half the width rounds the thumb's ends into a capsule.
        drawable.setCornerRadius(thumb.getFrame().width / 2f);
        drawable.setColor(ThemeResources.colorAccent);
        thumb.setBackgroundDrawable(drawable);
        track = new FramedView(getContext(), null, null);
        addView(track);
        // Track height comes from cornerRadiusG0; its width stays 0 until relayout stretches it.
        track.setFrameBounds(0, 0, 0, ThemeResources.cornerRadiusG0);
        track.setBackgroundColor(ThemeResources.colorWhite);
    }

    @Override
    public final void relayout() {
        FrameParams.setViewFrame(label, new FrameParams(0, 0, getBounds().width, label.getLayoutParams().height));
        // Keeps the thumb's size but moves it back to x 0, spacing8 below the label; moveThumb
        // then puts it on its dot.
        thumb.setFrame(thumb.getBounds().offset(0, FrameParams.frameOf(label).bottom() + ThemeResources.spacing8));
        // The track is centred vertically on the thumb and spans the full slider width.
        track.setFrameBounds(0, thumb.getCenter().y - track.getFrame().height / 2, getBounds().width, track.getFrame().height);
        if (optionViews.size() > 0) {
            // Gaps are equal: (track width - count * dot width) / (count - 1). A 300-wide track
            // with 4 dots of 24 gives (300 - 96) / 3 = 68. Dots exist only when there are at least
            // two options, so the divisor is never zero.
            int spacing = (track.getBounds().width - options.size() * optionViews.get(0).getFrame().width) / (options.size() - 1);
            int leftMargin = track.getFrame().leftMargin;
            for (FramedView optionView : optionViews) {
                optionView.setFrame(optionView.getBounds().offset(leftMargin, track.getCenter().y - optionView.getFrame().height / 2));
                // The next dot starts one gap after this dot's right edge, so the last dot ends at
                // the track's right edge, up to integer rounding.
                leftMargin = optionView.getFrame().right() + spacing;
            }
        }
        final FrameParams frame = getFrame();
        // The slider's height ends at the thumb's bottom edge.
        frame.height = thumb.getFrame().bottom();
        setFrame(frame);
        moveThumb(false);
    }

    public String getOptionSelected() {
        return selectedOption;
    }

    public List<String> getOptions() {
        return options;
    }

    @Override
    public final void onUpdate() {
        label.setText(selectedOption);
        thumb.setVisibility(selectedOption == null ? GONE : VISIBLE);
    }

    public final void moveThumb(boolean animate) {
        if (optionViews.size() < 2) return;
        if (selectedOption == null) return;
        // selectedOption must be one of the options; otherwise indexOf returns -1 and the get
        // throws.
        final int index = options.indexOf(selectedOption);
        final Point2 optionCenter = optionViews.get(index).getCenter();
        if (!animate) thumb.setCenter(optionCenter);
        else {
            // The top-left corner that centres the thumb on the dot while keeping its size, so the
            // animation only moves the thumb.
            final FrameParams toFrame = new FrameParams(new Point2(optionCenter.x - thumb.getFrame().width / 2, optionCenter.y - thumb.getFrame().height / 2), thumb.getFrame().toSize());
            BoundsAnimation a = new BoundsAnimation(thumb, toFrame);
            a.setDuration(300);
            thumb.startAnimation(a);
        }
    }

    public final void dragThumb(MotionEvent event) {
        if (optionViews.size() < 2) return;
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (View physicalView = this; this != physicalView && physicalView.getParent() instanceof View; physicalView = (View) physicalView.getParent()) {
            final FrameParams frame = FrameParams.frameOf(physicalView);
            x -= frame.leftMargin;
            y -= frame.topMargin;
        }
        if (!dragging) {
            // A drag can start only within twice spacing8 above or below the track; once dragging
            // has begun, the thumb follows anywhere.
            FrameParams outset = track.getFrame().inset(0, -2 * ThemeResources.spacing8);
            if (!(x >= outset.leftMargin && x <= outset.right() && y >= outset.topMargin && y <= outset.bottom())) return;
        }
        dragging = true;
        // The thumb moves horizontally only and stays on the track's centre line, then is clamped
        // between the first and last dot centres.
        thumb.moveCenter(x, track.getCenter().y);
        if (thumb.getCenter().x < optionViews.get(0).getCenter().x) thumb.setCenter(optionViews.get(0).getCenter());
        else if (thumb.getCenter().x > ((FramedView) WorkoutCodes.getFromEnd(1, optionViews)).getCenter().x) thumb.setCenter(((FramedView) WorkoutCodes.getFromEnd(1, optionViews)).getCenter());
        // pick the option nearest to the thumb
        int d = getBounds().width;
        int index = 0;
        // The i == 0 test seeds the minimum, and the strict comparison keeps the earlier dot on a
        // tie.
        for (int i = 0; i < optionViews.size(); i++) {
            int delta = Math.abs(optionViews.get(i).getCenter().x - thumb.getCenter().x);
            if (i == 0 || delta < d) {
                d = delta;
                index = i;
            }
        }
        selectedOption = options.get(index);
        onUpdate();
        // The listener fires on every drag step, even when the selection did not change.
        if (listener2 != null) listener2.onOptionSelected(this, selectedOption);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts every touch, so child views never receive them and the slider handles each
        // gesture itself.
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragThumb(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragThumb(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragThumb(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any pointer ends the drag and animates the thumb onto the chosen dot.
                dragging = false;
                moveThumb(true);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                moveThumb(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moveThumb(true);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOptionSelected(String optionSelected) {
        selectedOption = optionSelected;
        moveThumb(false);
        onUpdate();
    }

    public void setOptions(final List<String> options) {
        this.options = options;
        // Old dots are removed from the view and from the list before any new ones are made.
        for (FramedView view : optionViews) detachFromParent(view);
        optionViews.clear();
        // A null list or a single option builds no dots, which disables dragging and thumb
        // placement.
        if (this.options != null && this.options.size() > 1) {
            // Dots are squares with the thumb's width as their side, rounded into circles.
            int d = thumb.getFrame().width;
            for (int i = 0; i < this.options.size(); i++) {
                FramedView optionView = new FramedView(getContext(), null, null);
                addView(optionView);
                optionViews.add(optionView);
                optionView.setFrameBounds(0, 0, d, d);
                final GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(d / 2f);
                drawable.setColor(ThemeResources.colorWhite);
                optionView.setBackground(drawable);
            }
        }
        // Keeps the thumb drawn above the newly added dots.
        bringChildToFront(thumb);
        relayout();
    }

    public void setOptionsListener(OptionListener l) {
        listener2 = l;
    }
}
