package app.pager;

/**
 * Told by a PagerView which page has been selected; FramedView.onScroll2 implements it.
 */
public interface PageChangeListener {
    void onScroll2(int page);
}
