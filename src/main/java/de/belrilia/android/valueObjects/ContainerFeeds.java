/*
 * Groups feed items under a title with two source actions; the items live in the inherited
 * container list, and replacing that list through setContainers calls notifyListeners.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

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

    // Set and read by the handlers and screens that use this container.
    public String notificationBadge;
    public Action onFeed;
    public Action onNotifications;
    public Action searchAction;
}
