/*
 * One row of pins, built once from a row number and a list of pins; both references are final and
 * set only by the constructor.
 */
package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

import java.util.List;
import app.core.Action;

@SuppressWarnings({"unused"})
public class ContainerPinsRow extends TrainingSession {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    public final int row;
    public final List<ContainerPin> pins;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public ContainerPinsRow(int row, List<ContainerPin> pins) {
       this.row = row;
       // The caller's list is kept as is, so later changes to it show in this row.
       this.pins = pins;
    }

    // Set and read by the handlers and screens that use this container.
}
