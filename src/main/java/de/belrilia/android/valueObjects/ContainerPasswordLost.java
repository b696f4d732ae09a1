package de.belrilia.android.valueObjects;

import action.Action;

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
}
