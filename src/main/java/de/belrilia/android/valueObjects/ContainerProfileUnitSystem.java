/*
 * Profile step holding one UnitSystem choice; unlike ContainerProfileBody it sets no default, so
 * it starts null.
 */
package de.belrilia.android.valueObjects;

import app.training.UnitSystem;

@SuppressWarnings({"unused"})
public class ContainerProfileUnitSystem extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public UnitSystem unitSystem;
}
