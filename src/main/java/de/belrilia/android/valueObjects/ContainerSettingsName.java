package de.belrilia.android.valueObjects;

import action.Action;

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
}
