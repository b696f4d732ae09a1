package de.belrilia.android.valueObjects;

import action.Action;

import app.model.TimedEntry;
import app.model.TrainingSession;

import java.util.HashMap;
import java.util.List;

/**
 * State snapshot. values and counts start as empty raw maps, while entries, start and end stay
 * null until assigned.
 */
@SuppressWarnings({"unused"})
public class ContainerState extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public HashMap values = new HashMap<>();
    public HashMap counts = new HashMap<>();

    public List entries;

    // position, count and ratio start at zero. Nothing here keeps position within count.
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
}
