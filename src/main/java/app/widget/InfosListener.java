package app.widget;

/**
 * Marks the view that takes the info bubbles of a PinPager's pages.
 */
public interface InfosListener {
}
