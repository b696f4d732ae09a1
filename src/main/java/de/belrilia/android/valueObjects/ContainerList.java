/*
 * Base for list containers: it holds a session, a raw list of child containers, a refresh action,
 * and slots for a focused and a selected entry.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

import java.util.ArrayList;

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
        // Only this setter calls notifyListeners, under the property name containers; assigning
        // the field directly swaps the list without it. The list is stored as given, not copied.
        notifyListeners(null, null, "containers");
    }

    // Set and read by the handlers and screens that use this container.
    public Action callback;
    public TrainingSession focusedContainer;
    public TrainingSession selectedContainer;
}
