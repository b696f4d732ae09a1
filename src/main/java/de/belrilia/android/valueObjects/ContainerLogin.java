package de.belrilia.android.valueObjects;

import action.Action;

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
}
