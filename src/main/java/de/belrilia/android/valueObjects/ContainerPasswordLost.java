package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Password-lost wizard step that holds the email and code. Nothing here checks either before
 * onSend.
 */
@SuppressWarnings({"unused"})
public class ContainerPasswordLost extends ContainerBaseWizard {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String email;
    public String code;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSend;

    // Set and read by the handlers and screens that use this container.
    public Action resendCallback;
}
