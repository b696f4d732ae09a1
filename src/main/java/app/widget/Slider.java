/*
 * Ruler-style value picker with a label on top, a scrolling strip of ticks below it, and a fixed
 * thumb at the centre that marks the chosen value. computeTicks builds one frame per step from
 * minValue to maxValue. layoutTrack places the label, scroller and thumb and shifts the tick
 * frames so the first and last ticks can reach the centre. recycleTicks gives a view to each frame
 * inside the holder, reusing detached views where it can. Scrolling calls onPageScrolled, which
 * maps the tick nearest the thumb back to a value, onSnapEnd scrolls that tick exactly under the
 * thumb, and setValue scrolls from a value to its tick.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.theme.ThemeResources;
import app.fitness.codes.WorkoutCodes;

public final class Slider extends FramedView implements PagerListener {

    /**
     * These widths also mark the tick kind: recycleTicks sorts views into the big and small pools
     * by frame width.
     */
    public final int smallTickWidth = ThemeResources.dpToPx(1);
    public final int bigTickWidth = ThemeResources.dpToPx(4);

    public int minValue;
    public int maxValue;
    public int step;
    /**
     * Positive multiples of this value get wide ticks; with 10, the wide ticks fall at 10, 20, 30
     * and so on.
     */
    public int biggerInterval;

    /**
     * Kept within minValue..maxValue by setValue, and derived from the tick index while scrolling.
     */
    public int value;

    public SnapScrollView scroller;
    public TextView label;
    public FramedView thumb;
    public SliderListener listener;
    public FramedView tickHolder;
    /**
     * One frame per possible value, in tickHolder coordinates, indexed by (value - minValue) /
     * step.
     */
    public ArrayList<FrameParams> tickFrames;
    public ArrayList<FramedView> tickViews;
    /**
     * Pools of detached tick views waiting for reuse, split by width.
     */
    public ArrayList<FramedView> smallTicks;
    public ArrayList<FramedView> bigTicks;

    public Slider(Context context, int minValue, int maxValue) {
        // The step starts at 1.
        super(context, null, new Object[]{minValue, maxValue, 1});
        markLoaded();
    }

    @Override
    public final void onData(Object data) {
        final Object[] args = (Object[]) data;
        minValue = (int) args[0];
        maxValue = (int) args[1];
        step = (int) args[2];
        biggerInterval = 10;

        tickFrames = new ArrayList<>();
        tickViews = new ArrayList<>();
        smallTicks = new ArrayList<>();
        bigTicks = new ArrayList<>();
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();

        // Ticks are computed before layoutTrack, which shifts them and places their views.
        computeTicks();
        layoutTrack();
        onUpdate();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        TextParams t = new TextParams();
        t.text = "MEASURE";
        t.textSize = ThemeResources.textSize24;
        t.gravity = Gravity.CENTER;
        t.textColor = ThemeResources.colorAccent;
        label = addTextView(this, t);

        {
            scroller = new SnapScrollView(getContext());
            addView(scroller);
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scroller.setListener(this);
            tickHolder = new FramedView(getContext(), null, null);
            scroller.addView(tickHolder);
        }

        {
            thumb = new FramedView(getContext(), null, null);
            addView(thumb);
        }

        layoutTrack();
        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(ThemeResources.colorAccent);
        // A corner radius of half the width rounds the thumb's ends.
        shape.setCornerRadius(thumb.getBounds().width / 2);
        thumb.setBackgroundDrawable(shape);
        thumb.setClickable(false);

        // The slider's height is set so it ends at the scroller's bottom.
        FrameParams rootParams = getFrame();
        rootParams.height = FrameParams.frameOf(scroller).bottom();
        setFrame(rootParams);
    }

    @Override
    public final void onSnapEnd(SnapScrollView snapView) {
        // With a scroller 300 wide at scrollX 95, the content point under the thumb is 245; if the
        // nearest tick centre is 250 it scrolls to 100, and it does not scroll when the tick is
        // already centred.
        int x = snapView.getScrollX();
        FrameParams tick = nearestTick(x + scroller.getLayoutParams().width / 2);

        if (tick != null) {
            x = tick.centerX() - scroller.getLayoutParams().width / 2;
            if (x != snapView.getScrollX()) {
                snapView.scrollTo(x, 0);
            }
        }
    }

    public int getBiggerInterval() {
        return biggerInterval;
    }

    public int getValue() {
        return value;
    }

    public int getValueMax() {
        return maxValue;
    }

    public int getValueMin() {
        return minValue;
    }

    @Override
    public final void onUpdate() {
        if (listener != null) {
            label.setText(listener.labelFor(this, value));
        }
    }

    public final FrameParams nearestTick(int pixels) {
        if (tickFrames.size() == 0) {
            return null;
        }
        // The starting distance is the holder width, so a tick farther away than that is never
        // chosen, and on a tie the earlier tick is kept.
        int d = tickHolder.getBounds().width;
        FrameParams bestTick = null;

        for (final FrameParams tick : tickFrames) {
            final int t = Math.abs(tick.centerX() - pixels);
            if (t < d) {
                d = t;
                bestTick = tick;
            }
        }
        return bestTick;
    }

    public final void computeTicks() {
        tickFrames.clear();

        final int separator = ThemeResources.spacing8;
        // Ticks are half the scroller height and vertically centred in it.
        final int tickHeight = this.scroller.getLayoutParams().height / 2;
        final int topMargin = (this.scroller.getLayoutParams().height - tickHeight) / 2;
        // With min 0, max 100 and step 5 there are 21 ticks.
        final int numberOfTicks = (maxValue - minValue) / step + 1;

        for (int i = 0; i < numberOfTicks; i++) {
            final int value = minValue + step * i;
            int width = smallTickWidth;
            // Zero never gets a wide tick, even though 0 % biggerInterval is 0.
            if (value > 0 && value % biggerInterval == 0) {
                width = bigTickWidth;
            }
            // With a 1 px small tick and an 8 px gap, tick 3 is 4 px wide, has its centre at 27
            // and starts at 27 - 2 = 25.
            final int l = width / 2;

            // Ticks are spaced evenly by the small tick width, wide ticks stay centred on their slot.
            tickFrames.add(new FrameParams(i * (smallTickWidth + separator) - l, topMargin, width, tickHeight));
        }
    }

    public final void layoutTrack() {
        // Nothing is laid out until initListeners has created the scroller.
        if (scroller == null) {
            return;
        }

        // Existing tick views are detached before their frames move.
        for (FramedView tbox : tickViews) {
            FramedView.detachFromParent(tbox);
        }
        tickViews.clear();

        // The font's top is usually above its ascent, so this offset is zero or negative and lifts
        // the label by the extra space above the glyphs.
        label.setLayoutParams(new FrameParams(0, (int) (label.getPaint().getFontMetrics().top - label.getPaint().getFontMetrics().ascent), getBounds().width, label.getLayoutParams().height));

        // The scroller sits two spacing units below the label and is five units tall.
        scroller.setLayoutParams(new FrameParams(0, FrameParams.frameOf(label).bottom() + ThemeResources.spacing8 * 2, getBounds().width, ThemeResources.spacing8 * 5));

        thumb.setFrameBounds(0, 0, bigTickWidth, scroller.getLayoutParams().height);
        // The thumb is centred horizontally in the slider, at the scroller's midpoint.
        thumb.moveCenter(getBounds().centerX(), FrameParams.frameOf(scroller).centerY());

        if (tickFrames.size() == 0) {
            return;
        }
        // Prepend and append half a padding so that the tick views may start at the very left and end at the very right of the thumb.
        final int hp = scroller.getLayoutParams().width / 2;

        // The first tick's left edge moves to half the scroller width: with a width of 300 and a
        // first left of -2, every frame shifts by 150 + 2 = 152.
        final int h = tickFrames.get(0).leftMargin;
        for (int i = 0; i < tickFrames.size(); i++) {
            tickFrames.set(i, tickFrames.get(i).offset(hp - h, 0));
        }
        // The holder's width adds hp after the right edge of the frame taken from the end of
        // tickFrames, matching the hp added before the first tick.
        tickHolder.setFrameBounds(0, 0, ((FrameParams) WorkoutCodes.getFromEnd(1, tickFrames)).right() + hp, scroller.getLayoutParams().height);

        recycleTicks();

        // Posted so the snap runs after the new layout is applied, which brings the nearest tick
        // under the thumb.
        scroller.post(new Runnable() {
            @Override
            public void run() {
                onSnapEnd(scroller);
            }
        });
        onUpdate();
    }

    public final void recycleTicks() {
        final ArrayList<FrameParams> tbframes = new ArrayList<>();
        for (FrameParams frame : tickFrames) {
            if (tickHolder.getBounds().intersects(frame)) {
                tbframes.add(frame);
            }
        }
        final ArrayList<FrameParams> frames = new ArrayList<>(tbframes);
        final ArrayList<FramedView> reusables = new ArrayList<>();

        // Views still inside the holder keep their place and remove their frame from the list
        // still to be filled; every other view goes to a pool.
        for (FramedView tbox : tickViews) {
            if (tickHolder.getBounds().intersects(tbox.getFrame())) {
                if (frames.contains(tbox.getFrame())) {
                    frames.remove(tbox.getFrame());
                }
                continue;
            }
            reusables.add(tbox);
        }

        for (FramedView tickBox : reusables) {
            FramedView.detachFromParent(tickBox);
            tickViews.remove(tickBox);
            // The pool is chosen by frame width, since a pooled view keeps the colour and rounding
            // of its kind.
            if (tickBox.getFrame().width == bigTickWidth) {
                bigTicks.add(tickBox);
            } else {
                smallTicks.add(tickBox);
            }
        }
        for (FrameParams frame : frames) {
            boolean big = frame.width == bigTickWidth;
            FramedView tickBox = null;
            if (big) {
                if (bigTicks.size() > 0) {
                    tickBox = bigTicks.get(0);
                    bigTicks.remove(0);
                }
            } else {
                if (smallTicks.size() > 0) {
                    tickBox = smallTicks.get(0);
                    smallTicks.remove(0);
                }
            }

            // A new view is made only when the matching pool is empty; its colour and rounding are
            // set once, here.
            if (tickBox == null) {
                final int bgcolor = big ? ThemeResources.colorWhiteAlpha80 : ThemeResources.colorDefaultOverlay;
                tickBox = new FramedView(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(bgcolor);
                shape.setCornerRadius(frame.width / 2);
                tickBox.setBackgroundDrawable(shape);
            }
            tickHolder.addView(tickBox);
            tickViews.add(tickBox);

            tickBox.setFrame(frame);
        }
    }

    @Override
    public void setFrame(FrameParams value) {
        // Only a width change rebuilds the track; the height-only change made in initListeners
        // does not.
        boolean change = value.width != getFrame().width;
        super.setFrame(value);

        if (change) {
            layoutTrack();
        }
    }

    @Override
    public final void onPageScrolled(int pixels) {
        // The scroll offset plus half the scroller width is the content position under the thumb.
        pixels = pixels + scroller.getLayoutParams().width / 2;
        FrameParams tick = nearestTick(pixels);

        if (tick != null) {
            // The tick index maps back to a value: with min 20 and step 5, index 4 gives 40.
            int v = tickFrames.indexOf(tick);
            this.value = minValue + v * step;
            listener.onValueChanged(this, value);
        }

        onUpdate();
        // Tick views are refreshed on every scroll step.
        recycleTicks();
    }

    public void setBiggerInterval(int interval) {
        this.biggerInterval = interval;
        // Before loading only the field changes; markLoaded builds the ticks later.
        if(getIsLoaded()) {
            computeTicks();
            layoutTrack();
        }
    }

    public void setSliderListener(SliderListener listener) {
        this.listener = listener;
        onUpdate();
    }

    public void setValue(int value) {
        // Clamped to the range: with 0..100, a value of 150 becomes 100.
        this.value = Math.min(Math.max(value, minValue), maxValue);
        // Posted so the scroll uses the scroller's laid-out size.
        scroller.post(new Runnable() {
            @Override
            public void run() {
                // Puts the value's tick under the thumb.
                scroller.scrollTo(tickFrames.get((Slider.this.value - minValue) / step).centerX() - scroller.getLayoutParams().width / 2, 0);
            }
        });

        onUpdate();
    }

    /**
     * Only stores the bound; the tick frames stay as last computed until computeTicks runs.
     */
    public void setValueMax(int max) {
        this.maxValue = max;
    }

    public void setValueMin(int min) {
        this.minValue = min;
    }

    /**
     * Only stores the step; the ticks are not recomputed here.
     */
    public void setValueStep(int step) {
        this.step = step;
    }
}
