/*
 * Builds a horizontally scrolling strip of pages from a list of PinItem. Each page has an icon
 * with a centred label below it and a transparent button covering both. All icons share a cell the
 * size of the largest icon, separated by half of spacing40. When the strip is narrower than the
 * pager it is centred and no indicator is shown; otherwise a PageIndicator is added and the strip
 * is padded so the first and last cells can scroll to the middle. Scrolling updates the indicator
 * from the page nearest the centre, the end of a snap smooth-scrolls that page to the centre, and
 * tapping a page shows its pin's info.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.theme.ThemeResources;
import de.belrilia.android.valueObjects.ContainerPin;

import java.util.ArrayList;
import java.util.List;

public final class PinPager extends FramedView implements PagerListener {

    public SnapScrollView scroller;
    public FramedView pageStrip;
    public PageIndicator pageIndicator;
    /**
     * Button views in item order, so a page's index here matches its item index.
     */
    public ArrayList pageViews;

    public List<PinItem> items;

    public InfosListener infosListener;

    public PinPager(final Context context, final FrameParams frame, final Object data) {
        super(context, frame, data);
    }

    @Override
    public final void onData(final Object data) {
        items = (List<PinItem>) data;
        pageViews = new ArrayList<>();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        scroller = new SnapScrollView(getContext());
        addView(scroller);
        scroller.setBackgroundColor(ThemeResources.colorBlack);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setListener(this);
        pageStrip = new FramedView(getContext(), null, null);
        scroller.addView(pageStrip);
        // With no items, the pager and scroller collapse to empty frames and no pages are built.
        if (items == null || items.size() == 0) {
            setFrame(FrameParams.empty());
            FrameParams.setViewFrame(scroller, FrameParams.empty());
            return;
        }
        final ArrayList<Drawable> icons = new ArrayList<>();
        final int margin = ThemeResources.spacing8 * 2;
        final int separatorWidth = ThemeResources.spacing40 / 2;
        int stripWidth = 0;
        int stripHeight = 0;
        int bottom = 0;
        for (PinItem item : items) {
            BitmapDrawable drawable = null;
            if (item.iconName != null) {
                final int id = getContext().getResources().getIdentifier(item.iconName, "mipmap", getContext().getPackageName());
                // A name with no matching mipmap resource leaves a null icon, which still takes
                // its slot so icons stay aligned with items.
                if (id != 0) drawable = (BitmapDrawable) getContext().getResources().getDrawable(id);
            }
            icons.add(drawable);
            // The cell size is the largest icon width and height: icons of 48x48 and 64x40 give a
            // 64x48 cell.
            stripWidth = Math.max(stripWidth, drawable != null ? drawable.getIntrinsicWidth() : 0);
            stripHeight = Math.max(stripHeight, drawable != null ? drawable.getIntrinsicHeight() : 0);
        }
        int left = 0;
        for (int i = 0; i < items.size(); i++) {
            PinItem item = items.get(i);
            final ImageView icon = new ImageView(getContext());
            pageStrip.addView(icon);
            icon.setImageDrawable(icons.get(i));
            FrameParams.setViewFrame(icon, new FrameParams(left, margin, stripWidth, stripHeight));
            icon.setScaleType(ImageView.ScaleType.CENTER);
            if (item.selected) icon.setColorFilter(ThemeResources.colorAccent);
            final TextParams posA = new TextParams();
            posA.text = item.label;
            posA.frame = new FrameParams(0, 0, icon.getLayoutParams().width, 0);
            posA.top = FrameParams.frameOf(icon).bottom() + margin;
            posA.typeface = ThemeResources.lightTypeface;
            posA.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            posA.textColor = ThemeResources.colorWhite;
            final TextView text = FramedView.addText(getContext(), pageStrip, posA);
            FrameParams.centerViewAt(text, FrameParams.centerOf(icon).x, FrameParams.centerOf(text).y);
            // bottom tracks the lowest label edge seen so far, and it later sets the scroller's
            // height.
            bottom = Math.max(bottom, FrameParams.frameOf(text).bottom());
            // Advances by the cell width plus the separator, so after the loop left sits one
            // separator past the last cell.
            left += stripWidth + separatorWidth;
            final FramedView page = createButton(pageStrip, ShapeKind.empty, null);
            pageViews.add(page);
            final FrameParams frame = FrameParams.frameOf(icon);
            frame.height = bottom;
            page.setFrame(frame);
        }
        FrameParams.setViewFrame(scroller, new FrameParams(0, 0, getBounds().width, bottom + margin));
        // Dropping the trailing separator gives the strip width: 3 cells of 64 with separators of
        // 20 give left 252 and a width of 232.
        pageStrip.setFrameBounds(0, 0, left - separatorWidth, scroller.getLayoutParams().height);
        // If the strip fits, it is centred by offsetting it by half the spare width.
        if (scroller.getLayoutParams().width > pageStrip.getFrame().width) {
            left = (scroller.getLayoutParams().width - pageStrip.getFrame().width) / 2;
            pageStrip.setFrame(pageStrip.getFrame().offset(left, 0));
        } else {
            addView(pageIndicator = new PageIndicator(getContext(), null, null));
            pageIndicator.setClickable(false);
            pageIndicator.setPagesCount(items.size());
            final int indicatorY = FrameParams.frameOf(scroller).bottom() + ThemeResources.spacing8;
            pageIndicator.setFrameBounds(0, indicatorY, getBounds().width, pageIndicator.getLayoutParams().height);
            // Padding of half the scroller width minus half a cell on both sides lets the first
            // and last cells be scrolled to the middle.
            left = (scroller.getLayoutParams().width - stripWidth) / 2;
            for (int i = 0; i < pageStrip.getChildCount(); i++) {
                FrameParams.setViewFrame(pageStrip.getChildAt(i), FrameParams.frameOf(pageStrip.getChildAt(i)).offset(left, 0));
            }
            pageStrip.setFrameBounds(0, 0, pageStrip.getFrame().width + 2 * left, pageStrip.getFrame().height);
        }
        final FrameParams frame = getFrame();
        // The height ends at the last child's bottom, which is the indicator when one was added
        // and the scroller otherwise.
        frame.height = FrameParams.frameOf(getChildAt(getChildCount() - 1)).bottom();
        setFrame(frame);
    }

    @Override
    public final void onSnapEnd(SnapScrollView view) {
        final ButtonView page = findCenteredPage();
        if (page == null) return;
        // The scroll offset that puts the page's centre under the scroller's centre: a centre at
        // 300 in a 400-wide scroller gives 100.
        final int x = page.getCenter().x - scroller.getLayoutParams().width / 2;
        scroller.setEnabled(false);
        scroller.smoothScrollTo(x, 0);
    }

    public List<PinItem> getItems() {
        return items;
    }

    public final ButtonView findCenteredPage() {
        if (pageViews.size() == 0) return null;
        // The viewport centre in strip coordinates is the scroll offset plus half the scroller
        // width.
        final int x = scroller.getScrollX() + scroller.getLayoutParams().width / 2;
        int d = Integer.MAX_VALUE;
        ButtonView resultView = null;
        for (ButtonView page : (ArrayList<ButtonView>) pageViews) {
            // The strict comparison keeps the earlier page on a tie.
            if (Math.abs(page.getCenter().x - x) < d) {
                d = Math.abs(page.getCenter().x - x);
                resultView = page;
            }
        }
        return resultView;
    }

    @Override
    public final void onPageScrolled(int position) {
        if (pageIndicator == null) return;
        final ButtonView page = findCenteredPage();
        if (page == null) return;
        // The page's index in pageViews equals its item index, which becomes the indicator's
        // current page.
        pageIndicator.setPagesCurrent(pageViews.indexOf(page));
    }

    public void setInfosListener(InfosListener l) {
        infosListener = l;
    }

    @Override
    public final void onViewClick(View view) {
        // Only taps on page buttons act, and only while infosListener is set; the item's pin must
        // be a ContainerPin for the cast.
        if (pageViews.contains(view) && infosListener != null)
            FramedView.showInfos(((ContainerPin) items.get(pageViews.indexOf(view)).pin).info, view);
    }
}
