package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Login wizard step. user, password and token are plain strings, and nothing in this class checks
 * them.
 */
@SuppressWarnings({"unused"})
public class ContainerLogin extends ContainerBaseWizard {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String user;
    public String password;
    public String token;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onLogin;

    // Set and read by the handlers and screens that use this container.
    public String email;
    public String error;
    public Action forgotCallback;
}
