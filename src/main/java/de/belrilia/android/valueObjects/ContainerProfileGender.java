/*
 * Profile step holding a single gender code, which starts at 0 until a value is assigned.
 */
package de.belrilia.android.valueObjects;

@SuppressWarnings({"unused"})
public class ContainerProfileGender extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public int gender = 0;
}
