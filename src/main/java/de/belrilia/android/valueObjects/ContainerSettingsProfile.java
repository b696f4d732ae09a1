package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/**
 * Holds the profile steps in an array of ContainerProfileBase. The array is null until assigned
 * and its length is fixed once created.
 */
@SuppressWarnings({"unused"})
public class ContainerSettingsProfile extends TrainingSession {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    public ContainerProfileBase[] profiles;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSave;

    // Set and read by the handlers and screens that use this container.
    public Action saveCallback;
}
