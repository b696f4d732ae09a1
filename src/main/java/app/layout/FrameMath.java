package app.layout;

import app.widget.FrameParams;

/**
 * Frame arithmetic for views stacked in rows.
 */
public final class FrameMath {

    /**
     * bounds, which sits at 0,0, moved to left and to gaps times gap below top.
     */
    public static FrameParams stackBelow(int gap, int gaps, int top, FrameParams bounds, int left) {
        return bounds.offset(left, top + gap * gaps);
    }
}
