package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.RenderMode;

/**
 * Reset dialog for a test. mode starts as component, and test stays null until assigned.
 */
@SuppressWarnings({"unused"})
public class DialogReset extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public ContainerTest test;
    public RenderMode mode = RenderMode.component;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onReset;

    // Set and read by the handlers and screens that use this container.
    public Action callback;
}
