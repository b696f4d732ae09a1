package app.api;

import app.coach.ui.ListContainerView;
import app.widget.FramedView;

/**
 * Watch button of a list screen: hands its item to the list's row callback, as a tap on the row
 * does. kind tells which item it carries: 2 a test, 3 a component.
 */
public final class ActionListener implements app.model.Action {
    public final ListContainerView target;
    public final int kind;
    public final Object item;

    public ActionListener(ListContainerView target, int kind, Object item) {
        this.target = target;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void run() {
        target.saveScrollPosition();
        FramedView.notifyCallback(target.listContainer.callback, item);
    }
}
