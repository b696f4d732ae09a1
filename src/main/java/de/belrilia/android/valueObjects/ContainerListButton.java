/*
 * A list entry that adds one click action, onClick, to everything TrainingSession carries.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerListButton extends TrainingSession {

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onClick;
}
