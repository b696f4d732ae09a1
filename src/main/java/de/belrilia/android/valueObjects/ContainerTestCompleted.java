/*
 * Holds the result of a finished test: name, score and maximum, summary, notes, a status number, a
 * raw entry list, and comparison and period fields a screen fills.
 */
package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

import java.util.ArrayList;
import app.core.Action;

@SuppressWarnings({"unused"})
public class ContainerTestCompleted extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String name;
    // Scores are boxed Doubles and stay null until set, unlike status, which starts at 0.
    public Double score;
    public Double maxScore;
    public String summary;
    public String notes;
    public int status = 0;
    public ArrayList entries;

    // Set and read by the handlers and screens that use this container.
    public Double compareValue;
    public String componentTitle;
    public int gender;
    public Integer id;
    public Double percentAll;
    public Double percentGender;
    public String periodText;
    public String periodTitle;
    public ArrayList<ContainerPin> pins;
    public String resultName;
    public Double resultValue;
    public String testName;
}
