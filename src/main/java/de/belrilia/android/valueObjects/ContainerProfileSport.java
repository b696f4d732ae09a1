package de.belrilia.android.valueObjects;

import action.Action;

import app.training.Goal;

import java.util.List;

/**
 * Sport step. sport holds a single value, while sports and levels are raw lists that stay null
 * until assigned.
 */
@SuppressWarnings({"unused"})
public class ContainerProfileSport extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String sport;
    public List sports;
    public List levels;
    public Goal goal;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onAdd;
    public Action onRemove;
}
