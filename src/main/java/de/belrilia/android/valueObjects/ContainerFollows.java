package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Follow list. count starts at 0 and is a separate field, not derived from the size of containers.
 */
@SuppressWarnings({"unused"})
public class ContainerFollows extends ContainerList {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String name;
    public int count = 0;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onFollow;

    // Set and read by the handlers and screens that use this container.
    public Action searchAction;
    public String term;
    public int type;
}
