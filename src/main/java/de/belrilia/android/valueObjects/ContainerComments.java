package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Container for a listing of comments
 */
public class ContainerComments extends ContainerList {
    /**
     * loading2 defaults to false. onSelect stays null until assigned.
     */
    public boolean loading2;
    public Action onSelect;

    // Set and read by the handlers and screens that use this container.
    public Action onComment;
}
