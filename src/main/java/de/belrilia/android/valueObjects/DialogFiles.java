package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/**
 * File dialog. limit and progress start at 0.0, and files starts empty.
 */
@SuppressWarnings({"unused"})
public class DialogFiles extends DialogText {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public double limit = 0.0;
    public double progress = 0.0;
    public final ArrayList files = new ArrayList<>();

    // Set and read by the handlers and screens that use this container.
    public double overallProgress;
}
