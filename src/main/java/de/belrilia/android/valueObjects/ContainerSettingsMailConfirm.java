/*
 * Holds the confirmation step for an email change: the address, a code, a token and a password,
 * with an onConfirm action, error text and a submit callback.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerSettingsMailConfirm extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String email;
    // All four strings start null until a screen or handler assigns them.
    public String code;
    public String token;
    public String password;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onConfirm;

    // Set and read by the handlers and screens that use this container.
    public String error;
    public String mail;
    public Action submitCallback;
}
