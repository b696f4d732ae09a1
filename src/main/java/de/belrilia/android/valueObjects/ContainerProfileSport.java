/*
 * Profile step for sports: the chosen sport, raw lists of sports and levels, a goal, add and
 * remove actions, and the search text, results and selected sports a screen maintains.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.Goal;

import java.util.List;
import java.util.ArrayList;

@SuppressWarnings({"unused"})
public class ContainerProfileSport extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String sport;
    // Raw lists, unlike searchResults and selectedSports below, which are typed to Goal.
    public List sports;
    public List levels;
    public Goal goal;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onAdd;
    public Action onRemove;

    // Set and read by the handlers and screens that use this container.
    public Action addCallback;
    public Goal primarySport;
    public Action removeCallback;
    public String search;
    public ArrayList<Goal> searchResults;
    public ArrayList<Goal> selectedSports;
}
