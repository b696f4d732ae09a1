package app.widget;

/**
 * Listener of an ObservableScrollView; called when its scrolling has come to rest.
 */
public interface ScrollListener {
    void fitScrollToAction();
}
