package de.belrilia.android.valueObjects;


/**
 * Reset step. password and passwordConfirm are separate fields and are not compared here.
 */
@SuppressWarnings({"unused"})
public class ContainerPasswordReset extends ContainerBaseWizard {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String token;
    public String code;
    public String password;
    public String passwordConfirm;

    // Set and read by the handlers and screens that use this container.
    public String error;
    public String passwordRepeat;
}
