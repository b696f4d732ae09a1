package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Dialog for one pin. The pin reference is fixed at construction and may be null, since nothing
 * checks it.
 */
@SuppressWarnings({"unused"})
public class DialogPin extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public final ContainerPin pin;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public DialogPin(ContainerPin pin) {
        this.pin= pin;
    }

    // Set and read by the handlers and screens that use this container.
    public Action action;
}
