package de.belrilia.android.valueObjects;

import app.training.UnitSystem;

/**
 * Body step. weight and height stay null until entered, and unitSystem starts as unknown.
 */
@SuppressWarnings({"unused"})
public class ContainerProfileBody extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public int bodyType = 0;
    public Integer weight;
    public Integer height;
    public UnitSystem unitSystem = UnitSystem.unknown;

    // Set and read by the handlers and screens that use this container.
    public int gender;
}
