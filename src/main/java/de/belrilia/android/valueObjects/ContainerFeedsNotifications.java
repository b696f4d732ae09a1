package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * List of notifications, held in the inherited containers list, with a title and one open action.
 */
@SuppressWarnings({"unused"})
public class ContainerFeedsNotifications extends ContainerList {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String title;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onOpen;

    // Set and read by the handlers and screens that use this container.
    public String notificationBadge;
    public Action onFeeds;
}
