package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

import java.util.ArrayList;

/**
 * Result of a finished test. score and maxScore are boxed, so null means none. status starts at 0.
 */
@SuppressWarnings({"unused"})
public class ContainerTestCompleted extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String name;
    public Double score;
    public Double maxScore;
    public String summary;
    public String notes;
    public int status = 0;
    public ArrayList entries;
}
