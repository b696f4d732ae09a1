package de.belrilia.android.valueObjects;

import action.Action;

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
}
