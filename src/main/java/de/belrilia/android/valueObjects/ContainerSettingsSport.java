package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/**
 * Wraps a ContainerProfileSport by reference. It stays null until assigned.
 */
@SuppressWarnings({"unused"})
public class ContainerSettingsSport extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public ContainerProfileSport sport;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSave;

    // Set and read by the handlers and screens that use this container.
    public ContainerProfileSport profile;
    public Action saveCallback;
}
