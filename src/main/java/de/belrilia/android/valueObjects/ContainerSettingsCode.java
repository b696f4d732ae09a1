package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/**
 * Settings step holding a single code and a submit action. The code is not checked here.
 */
@SuppressWarnings({"unused"})
public class ContainerSettingsCode extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String code;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSubmit;

    // Set and read by the handlers and screens that use this container.
    public Action submitAction;
}
