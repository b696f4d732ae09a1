package de.belrilia.android.valueObjects;

import app.core.Action;

import android.view.View;

/**
 * Base for dialogs. It keeps the View it shows and a dismiss action, both null until set.
 */
@SuppressWarnings({"unused"})
public class DialogBase extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public View view;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onDismiss;

    // Set and read by the handlers and screens that use this container.
    public View anchorView;
}
