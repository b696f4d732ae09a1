package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/**
 * Wraps a ContainerProfileName by reference instead of copying its fields. The reference is null
 * until assigned.
 */
@SuppressWarnings({"unused"})
public class ContainerSettingsName extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public ContainerProfileName name;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSave;

    // Set and read by the handlers and screens that use this container.
    public ContainerProfileName profile;
    public Action saveCallback;
}
