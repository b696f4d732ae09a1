package app.pager;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * ViewPager that tells its page change listeners of each selected page: the one set by
 * setOnPageChangeListener and those in pageChangeListeners, which the caller creates.
 */
public class PagerView extends ViewPager {
    public PageChangeListener pageChangeListener;
    public ArrayList<PageChangeListener> pageChangeListeners;

    public PagerView(Context context) {
        super(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onScroll2(position);
                }
                if (pageChangeListeners != null) {
                    for (PageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                        listener.onScroll2(position);
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }
}
