package de.belrilia.android.valueObjects;

import app.model.RecordM;

import java.util.ArrayList;

/**
 * Fitness step. entries is final, so it is cleared or filled, never replaced.
 */
@SuppressWarnings({"unused"})
public class ContainerProfileFitness extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public final ArrayList entries = new ArrayList<>();
    public RecordM record;

    // Set and read by the handlers and screens that use this container.
    public final ArrayList options = new ArrayList();
    public RecordM selected;
}
