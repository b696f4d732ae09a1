/*
 * Treats a FrameLayout.LayoutParams as an absolute rectangle: leftMargin and topMargin give the
 * origin inside the parent, and width and height give the size. Static helpers read a view's
 * rectangle, either with its position (frameOf, which derives margins from screen positions when
 * the view has none) or at the origin (fromView). Other helpers write a rectangle back
 * (centerViewAt, setViewFrame). offset, inset and union return new instances and leave the
 * receiver unchanged, and equals compares only the four rectangle fields.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.ImageSize;

public final class FrameParams extends FrameLayout.LayoutParams {
    /**
     * Only the margins and size carry over; rightMargin, bottomMargin and gravity keep the base
     * constructor's defaults.
     */
    public FrameParams(FrameParams params) {
        this(params.leftMargin, params.topMargin, params.width, params.height);
    }

    public static FrameParams empty() {
        return new FrameParams(0, 0, 0, 0);
    }

    /**
     * Right and bottom margins and gravity play no part, so two instances with the same rectangle
     * are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof FrameParams)) {
            return false;
        }
        FrameParams frameParams = (FrameParams) obj;
        return this.leftMargin == frameParams.leftMargin && this.topMargin == frameParams.topMargin && this.width == frameParams.width && this.height == frameParams.height;
    }

    /**
     * Uses the stored layout width and height as they are, halved by integer division: left 10 and
     * width 5 give x 12. Returns null when the view is null or has no margin parameters.
     */
    public static Point2 centerOf(View view) {
        if (view == null) {
            return null;
        }
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return null;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return new Point2(marginLayoutParams.leftMargin + (marginLayoutParams.width / 2), marginLayoutParams.topMargin + (marginLayoutParams.height / 2));
    }

    /**
     * Keeps only the size and puts the origin at 0,0, so the result describes the view in its own
     * coordinates; unlike frameOf, the view must not be null.
     */
    public static FrameParams fromView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return empty();
        }
        return new FrameParams(0, 0, layoutParams.width, layoutParams.height);
    }

    /**
     * Returns a new object, so changing it moves nothing until it is set on the view. With no
     * parent View, the parent offset stays 0,0 and the margins equal the screen position.
     */
    public static FrameParams frameOf(View view) {
        if (view == null || view.getLayoutParams() == null) {
            return empty();
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            // derive the margins from the on-screen offset to the parent
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams.width, layoutParams.height);
            int[] iArr = {0, 0};
            int[] iArr2 = {0, 0};
            view.getLocationOnScreen(iArr);
            if (view.getParent() instanceof View) {
                ((View) view.getParent()).getLocationOnScreen(iArr2);
            }
            marginLayoutParams.leftMargin = iArr[0] - iArr2[0];
            marginLayoutParams.topMargin = iArr[1] - iArr2[1];
            layoutParams = marginLayoutParams;
        }
        FrameParams empty = empty();
        if (layoutParams != null) {
            empty.width = layoutParams.width;
            empty.height = layoutParams.height;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) layoutParams;
                empty.leftMargin = marginLayoutParams2.leftMargin;
                empty.topMargin = marginLayoutParams2.topMargin;
            }
        }
        return empty;
    }

    public final int centerX() {
        return this.leftMargin + (this.width / 2);
    }

    public final int centerY() {
        return this.topMargin + (this.height / 2);
    }

    public final Point2 center() {
        return new Point2(centerX(), centerY());
    }

    /**
     * Positive amounts shrink every side: 0,0,100,50 inset by 10 and 5 gives 10,5,80,40. Negative
     * amounts grow it, and nothing keeps the size from going below zero.
     */
    public final FrameParams inset(int i, int i2) {
        return new FrameParams(this.leftMargin + i, this.topMargin + i2, this.width - (i * 2), this.height - (i2 * 2));
    }

    /**
     * Touching edges count as intersecting: a rectangle at 0,0 of width 10 and one starting at x
     * 10 intersect, since only strict comparisons reject.
     */
    public final boolean intersects(FrameParams frameParams) {
        if (frameParams.leftMargin > right()) {
            return false;
        }
        if (frameParams.topMargin > bottom()) {
            return false;
        }
        if (frameParams.right() < this.leftMargin) {
            return false;
        }
        return frameParams.bottom() >= this.topMargin;
    }

    public final FrameParams offset(int i, int i2) {
        return new FrameParams(this.leftMargin + i, this.topMargin + i2, this.width, this.height);
    }

    public final ImageSize toSize() {
        return new ImageSize(this.width, this.height);
    }

    /**
     * Builds the smallest rectangle holding both: 0,0,10,10 and 5,20,10,5 give left 0, top 0,
     * right 15 and bottom 25, so 0,0,15,25.
     */
    public final FrameParams union(FrameParams frameParams) {
        FrameParams frameParams2 = new FrameParams();
        int i = frameParams.leftMargin;
        int i2 = this.leftMargin;
        if (i < i2) {
            i2 = i;
        }
        frameParams2.leftMargin = i2;
        int i3 = frameParams.topMargin;
        int i4 = this.topMargin;
        if (i3 < i4) {
            i4 = i3;
        }
        frameParams2.topMargin = i4;
        int right = frameParams.right();
        int i5 = right > right() ? right : right();
        int bottom = frameParams.bottom();
        int bottom2 = bottom > bottom() ? bottom : bottom();
        frameParams2.width = i5 - frameParams2.leftMargin;
        frameParams2.height = bottom2 - frameParams2.topMargin;
        return frameParams2;
    }

    /**
     * A zero rectangle, copied from empty().
     */
    public FrameParams() {
        this(empty());
    }

    public FrameParams(int i, int i2, int i3, int i4) {
        this(new Point2(i, i2), new ImageSize(i3, i4));
    }

    /**
     * The base constructor takes the size, and the margins are set after it.
     */
    public FrameParams(Point2 point2, ImageSize imageSize) {
        super(imageSize.width, imageSize.height);
        this.leftMargin = point2.x;
        this.topMargin = point2.y;
    }

    /**
     * Keeps the view's size and moves its origin: a view 50 wide centered at x 100 gets left 75.
     */
    public static void centerViewAt(View view, int i, int i2) {
        if (view == null) {
            return;
        }
        FrameParams frameOf = frameOf(view);
        frameOf.leftMargin = i - (frameOf.width / 2);
        frameOf.topMargin = i2 - (frameOf.height / 2);
        view.setLayoutParams(frameOf);
    }

    public static void centerViewAtPoint(View view, Point2 point2) {
        if (view == null || point2 == null) {
            return;
        }
        centerViewAt(view, point2.x, point2.y);
    }

    /**
     * A FramedView goes through its own setFrame, so minimum size, relayout and its listener
     * apply; any other view just takes the parameters.
     */
    public static void setViewFrame(View view, FrameParams frameParams) {
        if (view instanceof FramedView) {
            ((FramedView) view).setFrame(frameParams);
        } else {
            view.setLayoutParams(frameParams);
        }
    }

    /**
     * Top 5 and height 10 give 15; right() works the same way along x.
     */
    public final int bottom() {
        return this.topMargin + this.height;
    }

    public final int right() {
        return this.leftMargin + this.width;
    }
}
