/*
 * Holds navigation state: the available sections, the current section (unknown until set),
 * visibility, an extras map, and home, feed, profile and settings actions.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.Section;
import app.model.TrainingSession;

import java.util.HashMap;

@SuppressWarnings({"unused"})
public class Navigation extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public Section[]           sections;
    // May be null until getExtraMap is first called.
    public HashMap extras;

    public Section section= Section.unknown;
    public boolean visible;

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------

    public final HashMap getExtraMap() {
        // Creates the map on first use, so getExtraMap never returns null and every caller gets
        // the one map it keeps.
        if (extras == null)
            extras = new HashMap<>();
        return extras;
    }

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onHome;
    public Action onFeed;
    public Action onProfile;
    public Action onSettings;

    // Set and read by the handlers and screens that use this container.
    public Action action;
    public Action followAction;
    public Action onShowState;
    public Action profileAction;
    public boolean soundEnabled;
}
