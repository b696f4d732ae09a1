package de.belrilia.android.valueObjects;

import action.Action;

/**
 * Like list with one flag and one action. Nothing in this class sets liked.
 */
public class ContainerLikes extends ContainerList {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public boolean liked;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onLike;
}
