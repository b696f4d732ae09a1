package app.widget;

/**
 * Told when a FramedView's frame changes size.
 */
public interface Listener {
    void onContentChanged(FramedView view);
}
