/*
 * Holds the change-email form: the current address, the new address entered twice, a password and
 * error text, with onSave and submitCallback actions.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerSettingsMail extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String email;

    // Two separate fields for the new address and its repetition; this class does not compare
    // them.
    public String newEmail;
    public String confirmEmail;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSave;

    // Set and read by the handlers and screens that use this container.
    public String error;
    public String mail;
    public String password;
    public Action submitCallback;
}
