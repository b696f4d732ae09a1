package de.belrilia.android.valueObjects;

import action.Action;

import app.model.TrainingSession;

/**
 * Email change step with the current address plus new and confirm fields. The new and confirm
 * fields are not compared in this class.
 */
@SuppressWarnings({"unused"})
public class ContainerSettingsMail extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String email;

    public String newEmail;
    public String confirmEmail;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSave;
}
