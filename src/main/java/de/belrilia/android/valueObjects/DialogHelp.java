/*
 * Describes a help dialog tied to a ScreenId and a StatusSource, with an anchor view and open and
 * confirm actions.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.StatusSource;
import app.training.ScreenId;

import android.view.View;

@SuppressWarnings({"unused"})
public class DialogHelp extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public ScreenId screen;
    public StatusSource source;
    // Separate from the anchorView field inherited from DialogBase.
    public View anchor;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onOpen;

    // Set and read by the handlers and screens that use this container.
    public Action onConfirm;
}
