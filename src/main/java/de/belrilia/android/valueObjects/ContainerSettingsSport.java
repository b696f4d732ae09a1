package de.belrilia.android.valueObjects;

import action.Action;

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
}
