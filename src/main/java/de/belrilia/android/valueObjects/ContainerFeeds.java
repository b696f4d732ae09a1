package de.belrilia.android.valueObjects;

import action.Action;

/**
 * Feed list with a title. Its items live in the inherited containers list, and both actions stay
 * null until set.
 */
@SuppressWarnings({"unused"})
public class ContainerFeeds extends ContainerList {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String title;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action sourceA;
    public Action sourceB;
}
