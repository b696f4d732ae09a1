/*
 * Holds the change-password form: a code and token, old, new and confirmation passwords, and the
 * current, repeat and per-field error strings a screen keeps, with onSave and submitCallback.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerSettingsPassword extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String code;

    public String oldPassword;
    public String newPassword;
    public String confirmPassword;

    public String token;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSave;

    // Set and read by the handlers and screens that use this container.
    public String current;
    // Separate error texts for the current and the new password.
    public String currentError;
    public String newError;
    public String repeat;
    public Action submitCallback;
}
