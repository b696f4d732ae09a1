package de.belrilia.android.valueObjects;

import action.Action;

import app.model.TrainingSession;

import java.util.ArrayList;

/**
 * Base for list containers: an optional session plus a raw list of child containers.
 */
@SuppressWarnings({"unused"})
public class ContainerList extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public TrainingSession session;
    public ArrayList containers;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onRefresh;

    // ------------------------------------------------------------------------
    // Setters
    // ------------------------------------------------------------------------

    public final void setContainers(ArrayList value) {
        containers = value;
        notifyListeners(null, null, "containers");
    }
}
