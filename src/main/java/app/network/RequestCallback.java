package app.network;

import app.core.Action;
import app.model.ObservableList;

/**
 * A handler of actions that also hears what is added to and removed from the request lists.
 */
public interface RequestCallback extends Action.Handler, ObservableList.Listener {
}
