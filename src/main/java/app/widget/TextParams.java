package app.widget;

import android.graphics.Typeface;

/**
 * Parameters for FramedView.addText. Fields left null are filled with defaults there.
 */
public class TextParams {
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
    /**
     * Other names the screens set for the fields above; addText takes each one whose field above
     * is still null: color is textColor, font typeface, y and marginTop top, padding, margin,
     * marginStart, left, x and width horizontalMargin, margins and bounds frame and maxLines
     * lines.
     */
    public Integer color, y, marginTop, padding, margin, marginStart, left, x, width, maxLines;
    public Typeface font;
    public FrameParams margins, bounds;

    final void resolveAliases() {
        if (textColor == null) textColor = color;
        if (typeface == null) typeface = font;
        if (top == null) top = y != null ? y : marginTop;
        if (horizontalMargin == null) horizontalMargin = padding != null ? padding : margin != null ? margin : marginStart != null ? marginStart : left != null ? left : x != null ? x : width;
        if (frame == null) frame = margins != null ? margins : bounds;
        if (lines == null) lines = maxLines;
    }
}
