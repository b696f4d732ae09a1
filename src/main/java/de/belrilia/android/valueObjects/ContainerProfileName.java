package de.belrilia.android.valueObjects;

/**
 * Name step. Both name parts stay null until set.
 */
@SuppressWarnings({"unused"})
public class ContainerProfileName extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String firstName;
    public String lastName;

    // Set and read by the handlers and screens that use this container.
    public String error;
    public String name;
}
