package app.core;

import app.widget.FramedView;

/**
 * An action of a screen or dialog model. Its handler decides whether the action is possible and
 * carries it out; the owner is the model the action belongs to. A view that shows the action can
 * register as listener to hear when the handler's answer may have changed.
 */
public class Action {
    public interface Handler {
        /**
         * With validateOnly true only answers whether the action is possible, without doing it.
         */
        boolean confirmChange(Action action, Object data, boolean validateOnly);
    }

    public Handler source;
    public Object owner;
    public Object payload;
    public FramedView listener;

    public Action(Handler source, Object owner) {
        this.source = source;
        this.owner = owner;
    }

    /**
     * An action with no handler and no owner (StateHolder): perform always refuses it.
     */
    public Action(int state) {
    }

    /**
     * Returns false when the handler refuses, or once the action has been released.
     */
    public final boolean perform(Object data, boolean validateOnly) {
        Handler handler = this.source;
        return handler != null && handler.confirmChange(this, data, validateOnly);
    }

    public final boolean execute() {
        return perform(null, false);
    }

    public final void refresh() {
        FramedView view = this.listener;
        if (view != null) {
            view.onResult(this);
        }
    }
}
