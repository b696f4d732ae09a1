package de.belrilia.android.valueObjects;


/**
 * Registration step holding name, email and password. No validation happens in this class.
 */
@SuppressWarnings({"unused"})
public class ContainerRegister extends ContainerBaseWizard {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String name;
    public String email;
    public String password;

    // Set and read by the handlers and screens that use this container.
    public String error;
    public String passwordRepeat;
}
