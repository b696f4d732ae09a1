package de.belrilia.android.valueObjects;

import app.core.Action;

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

    // Set and read by the handlers and screens that use this container.
    public boolean loading2;
}
