/*
 * Callbacks from SnapScrollView for scroll offset changes and snap completion.
 */
package app.widget;

public interface PagerListener {

    void onPageScrolled(int x);

    void onSnapEnd(SnapScrollView view);
}
