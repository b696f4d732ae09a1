package de.belrilia.android.valueObjects;

import action.Action;

import app.training.StatusSource;
import app.training.ScreenId;

import android.view.View;

/**
 * Help dialog for one screen. anchor is a second View beside the inherited view, and both are null
 * until set.
 */
@SuppressWarnings({"unused"})
public class DialogHelp extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public ScreenId screen;
    public StatusSource source;
    public View anchor;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onOpen;
}
