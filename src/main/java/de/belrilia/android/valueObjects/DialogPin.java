package de.belrilia.android.valueObjects;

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
}
