/*
 * A list entry carrying a line of text and a style number, which starts at 3 when nothing else is
 * set.
 */
package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerListText extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String text;
    public int style = 3;
}
