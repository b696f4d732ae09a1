/*
 * Row of round page dots centred in the view, with the current page drawn white and the rest grey.
 * setPagesCount and relayout rebuild every dot from pageCount, while setPagesCurrent only
 * recolours the existing dots through onUpdate. Each dot is one spacing8 unit wide, a size set in
 * onData.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import app.ui.theme.ThemeResources;

public final class PageIndicator extends FramedView {

    public int pageCount;
    public int currentPage;
    public int dotSize;

    public PageIndicator(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void relayout() {
       rebuildDots();
    }

    @Override
    public final void onData(Object data) {
        dotSize = ThemeResources.spacing8;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // The indicator is exactly one dot tall.
        setFrameBounds(0, 0, getFrame().width, dotSize);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public int getPagesCount() {
        return pageCount;
    }

    public int getPagesCurrent() {
        return currentPage;
    }

    @Override
    public final void onUpdate() {
        // Each child is cast to FramedView, so only dots may be children; a currentPage outside
        // the range leaves every dot grey.
        for (int i = 0; i < getChildCount(); i++) {
            final FramedView view = (FramedView) getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dotSize / 2);
            shape.setColor(i == currentPage ? ThemeResources.colorWhite : ThemeResources.colorGrey);
            view.setBackgroundDrawable(shape);
        }
    }

    public final void rebuildDots() {
        while (getChildCount() > 0) {
            removeViewAt(0);
        }

        final int va = ThemeResources.spacing8 * 2;
        // Left offset that centres the row: with width 200, dot size 8, gap 16 and 3 pages, (200 -
        // 24 - 32) / 2 = 72.
        final int hc = (getBounds().width - dotSize * pageCount - va * (pageCount - 1)) / 2;
        for (int i = 0; i < pageCount; i++) {
            FramedView dot = new FramedView(getContext());
            addView(dot);
            dot.setFrameBounds(hc + i * (dotSize + va),
                    (getBounds().height - dotSize) / 2,
                    dotSize,
                    dotSize);
        }
        onUpdate();
    }

    public void setPagesCount(int count) {
        pageCount = count;
        rebuildDots();
    }

    public void setPagesCurrent(int current) {
        currentPage = current;
        onUpdate();
    }
}
