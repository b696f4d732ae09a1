package app.widget;

import android.graphics.Typeface;

/**
 * Parameters for FramedView.addText. Fields left null are filled with defaults there.
 */
public final class TextParams {
    public String text;
    public Float textSize;
    public Typeface typeface;
    public Integer textColor;
    public Integer gravity;
    /**
     * Box the text is measured in; a zero width takes the parent's width.
     */
    public FrameParams frame;
    /**
     * Added to the left of frame and taken off the width on both sides.
     */
    public Integer horizontalMargin;
    /**
     * Replaces the top of frame.
     */
    public Integer top;
    public Integer lines;
    public Integer lineBreakMode;
    public Integer style;
}
