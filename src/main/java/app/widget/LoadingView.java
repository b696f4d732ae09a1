/*
 * Overlay that plays a looping 33-frame icon animation, optionally with a horizontal progress bar
 * and percentage label, or with a text caption, below the icon. onData resolves the frame resource
 * ids once into a static array shared by every instance. initListeners adds an ImageView sized to
 * the first frame, and setAnimating starts or stops a Runnable that calls advanceFrame every 50
 * ms. The view is visible only while animating. setProgress and setText each call relayout to
 * re-centre the icon, then move it up to make room for the views they add.
 */
package app.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import app.ui.theme.ThemeResources;

public final class LoadingView extends FramedView {

    /**
     * Resource ids of the animation frames, filled on the first onData call and reused by later
     * instances; entry 0 also sets the size of the frame view.
     */
    public static Integer[] frames = null;

    public ImageView frameView;
    /**
     * Index into frames of the frame on screen; advanceFrame wraps it back to 0 after the last
     * entry.
     */
    public int frameIndex;

    public boolean animating;
    public String text;
    /**
     * Completion fraction, multiplied by 100 onto a bar whose max is 100, or null when no bar is
     * shown.
     */
    public Double progress;

    public ProgressBar progressBar;
    public TextView percentView;
    public TextView textView;

    /**
     * Shows the next frame every 50 ms for as long as the view is animating.
     */
    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            // The task re-posts itself only while animating, so clearing the flag ends the loop
            // even if a tick is already queued.
            if (animating) {
                advanceFrame();
                postDelayed(this, 50L);
            }
        }
    };

    public LoadingView(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    @Override
    public final void onData(Object data) {
        frameIndex = 0;
        if (frames == null) {
            frames = new Integer[33];
            for (int i = 0; i < frames.length; i++) {
                // Names carry a four-digit zero-padded index, running from 0000 to 0032.
                final String name = String.format(Locale.US, "wobbleicon_255x240%04d", i);
                frames[i] = getContext().getResources().getIdentifier(name, "mipmap", getContext().getPackageName());
            }
        }
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        Context context = getContext();
        setBackgroundColor(getBackgroundColorDefault());

        // The frame view's bounds come from the first frame's intrinsic size, so every frame is
        // drawn in that same box.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(frames[0]);
        setFrameBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        frameView = new ImageView(getContext());
        addView(frameView);
        frameView.setLayoutParams(getBounds());
        if (animating) {
            setVisibility(VISIBLE);
            // Starting at -1 makes advanceFrame show frame 0 first.
            frameIndex = -1;
            advanceFrame();
            if (animating) {
                // Any pending tick is removed first so only one 50 ms loop runs.
                removeCallbacks(frameTick);
                postDelayed(frameTick, 50L);
            }
        } else {
            setVisibility(GONE);
        }
    }

    public int getBackgroundColorDefault() {
        return ThemeResources.colorBlackAlpha60;
    }

    public final void advanceFrame() {
        frameIndex++;
        // With 33 frames, index 32 advances to 33 and wraps to 0.
        if (frameIndex >= frames.length) {
            frameIndex = 0;
        }
        frameView.setImageResource(frames[frameIndex]);
    }

    @Override
    public final void relayout() {
        // Centres the icon in the bounds, undoing the upward shifts made by setProgress and
        // setText; other children are not moved here.
        FrameLayout.LayoutParams params = FrameParams.fromView(frameView);
        params.leftMargin = getBounds().centerX() - params.width / 2;
        params.topMargin = getBounds().centerY() - params.height / 2;
        frameView.setLayoutParams(params);
    }

    public void setAnimating(boolean b) {
        // A repeated call with the same value is ignored, so the loop is never started twice.
        if (b == this.animating) {
            return;
        }
        animating = b;
        if (animating) {
            setVisibility(VISIBLE);
            frameIndex = -1;
            advanceFrame();
            if (animating) {
                removeCallbacks(frameTick);
                postDelayed(frameTick, 50L);
            }
        } else {
            // Cancels the queued tick so no further frame is shown once the view is hidden.
            removeCallbacks(frameTick);
            setVisibility(GONE);
        }
    }

    public void setProgress(Double progress) {
        this.progress = progress;
        // A null value removes the bar and label and re-centres the icon.
        if (progress == null) {
            if (percentView != null) {
                removeView(percentView);
                percentView = null;
            }
            if (progressBar != null) {
                removeView(progressBar);
                progressBar = null;
            }
            relayout();
        } else {
            // The bar and label are built once, on the first non-null value; later calls only
            // update the numbers.
            if (progressBar == null) {
                relayout();

                FrameParams frameParams = FrameParams.frameOf(frameView);
                // The icon's top is placed four spacing8 units above the vertical centre, leaving
                // room for the bar below it.
                frameParams.topMargin = getBounds().centerY() - ThemeResources.spacing8 * 4;
                frameView.setLayoutParams(frameParams);

                Context context = getContext();
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                addView(progressBar);
                LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
                Drawable shape = progressDrawable.findDrawableByLayerId(android.R.id.progress);
                shape.setColorFilter(ThemeResources.colorAccent, PorterDuff.Mode.SRC_IN);

                // The bar spans the middle half of the width, starting a quarter of the way in,
                // with its top eight spacing8 units below the icon's bottom.
                progressBar.setLayoutParams(new FrameParams(getBounds().width / 4,
                        frameParams.bottom() + ThemeResources.spacing8 * 8,
                        getBounds().width / 2,
                        measureSize(progressBar, 0).height));
                progressBar.setMax(100);
                progressBar.setClickable(false);

                TextParams params = new TextParams();
                // Laid out with the widest text it will show so the label's frame fits any
                // percentage.
                params.text = "100%";
                params.typeface = ThemeResources.regularTypeface;
                params.textSize = ThemeResources.textSize24;
                params.gravity = Gravity.CENTER;
                params.textColor = ThemeResources.colorWhiteAlpha80;
                percentView = addTextView(this, params);
                FrameParams.centerViewAt(percentView,
                        getBounds().centerX(),
                        FrameParams.frameOf(progressBar).bottom() + ThemeResources.spacing8 * 2);
                FrameParams percentParams = FrameParams.frameOf(percentView);

                // If content is too tall, shrink bar's margins.
                if (percentParams.bottom() > getBounds().height - ThemeResources.spacing8) {
                    // The gap between the icon and the bar starts at eight units; with a unit of
                    // 10 that gives diff = 80 - 10 = 70, so the bar and label move up 70 and the
                    // gap shrinks to one unit.
                    final int diff = FrameParams.frameOf(progressBar).topMargin - frameParams.bottom() - ThemeResources.spacing8;
                    FrameParams.setViewFrame(progressBar, FrameParams.frameOf(progressBar).offset(0, -diff));
                    percentParams.topMargin -= diff;
                    percentView.setLayoutParams(percentParams);
                }

                // If content is still too tall, shift logo up.
                if (percentParams.bottom() > getBounds().height - ThemeResources.spacing8) {
                    // Shifts icon, bar and label up together so the label's bottom ends at height
                    // - spacing8 - label height. With a height of 1000, a unit of 10, a label
                    // height of 40 and a bottom of 1020, diff = 1020 - 950 = 70.
                    final int diff = percentParams.bottom()
                            - (getBounds().height - ThemeResources.spacing8 - percentParams.height);
                    frameView.setLayoutParams(FrameParams.frameOf(frameView).offset(0, -diff));
                    progressBar.setLayoutParams(FrameParams.frameOf(progressBar).offset(0, -diff));
                    percentParams.topMargin -= diff;
                    percentView.setLayoutParams(percentParams);
                }
            }
            // A progress of 0.456 becomes 45 after the cast truncates; the label reads the bar's
            // stored value, so it matches the bar even when the bar clamps the input to 0..100.
            progressBar.setProgress((int) (progress * 100));
            percentView.setText(progressBar.getProgress() + "%");
        }
    }

    public void setText(String text) {
        // Any previous caption is removed and the icon re-centred before the new caption is
        // placed.
        this.text = text;
        if (textView != null) {
            removeView(textView);
            textView = null;
        }

        relayout();

        if (this.text != null) {
            TextParams params = new TextParams();
            params.text = this.text;
            params.horizontalMargin = ThemeResources.spacing16;
            params.typeface = ThemeResources.lightTypeface;
            params.textSize = ThemeResources.textSize16;
            params.gravity = Gravity.CENTER;
            params.textColor = ThemeResources.colorWhite;
            textView = addTextView(this, params);
            FrameLayout.LayoutParams textParams = FrameParams.frameOf(textView);

            FrameParams iconParams = FrameParams.frameOf(frameView);
            // The icon moves up by half of the caption height plus one gap so icon and caption
            // stay centred together; with a caption 40 high and a unit of 10 it moves up 25.
            iconParams.topMargin -= (textParams.height + ThemeResources.spacing8) / 2;
            frameView.setLayoutParams(iconParams);
            textParams.topMargin = iconParams.bottom() + ThemeResources.spacing8;
            textView.setLayoutParams(textParams);
        }
    }
}
