package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of pins. row and the pins reference are fixed at construction.
 */
@SuppressWarnings({"unused"})
public class ContainerPinsRow extends TrainingSession {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    public final int row;
    public final List pins;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public ContainerPinsRow(int row, ArrayList pins) {
       this.row = row;
       this.pins = pins;
    }
}
