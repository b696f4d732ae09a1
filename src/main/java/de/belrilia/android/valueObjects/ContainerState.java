/*
 * Collects state for a screen: raw maps of values and counts, an entry list, a position and count,
 * start and end TimedEntry markers, a label and a ratio, plus load, save and reset actions and the
 * point, level and count fields screens fill.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TimedEntry;
import app.model.TrainingSession;

import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;

@SuppressWarnings({"unused"})
public class ContainerState extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public HashMap values = new HashMap<>();
    // counts, like values, starts as an empty raw map; the typed completedCounts and pinCounts
    // below start null instead.
    public HashMap counts = new HashMap<>();

    public List entries;

    public int position;
    public int count;
    public TimedEntry start;
    public TimedEntry end;
    public String label;
    public double ratio;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onLoad;
    public Action onSave;
    public Action onReset;

    // Set and read by the handlers and screens that use this container.
    public double averagePercent;
    public String badge;
    public TimedEntry baseLevel;
    public HashMap<Integer, Integer> completedCounts;
    public ArrayList<ContainerComponent> components;
    public TimedEntry currentLevel;
    public Action infoAction;
    public double maxPoints;
    public HashMap<Integer, Integer> pinCounts;
    public Action resetCallback;
    public Action stateAction;
    public int testCount;
    public int totalPoints;
}
