/*
 * An Action whose only addition is a constructor that passes the state through.
 */
package app.loader.state;

import app.core.Action;

public final class StateHolder extends Action {
    public StateHolder(int state) {
        super(state);
    }
}
