/*
 * Holds one notification for the feeds screen: title, text, a numeric type, the id it refers to,
 * its date and a read flag, plus an onOpen action. type and referenceId are Integer and stay null
 * until set.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import java.util.Date;

@SuppressWarnings({"unused"})
public class ContainerFeedsNotification extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String title;
    public String text;
    public Integer type;
    public Integer referenceId;
    public Date date;

    public boolean read;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onOpen;

    // Set and read by the handlers and screens that use this container.
    public Integer feedId;
    public String icon;
    public String identifier;
    public boolean isNew;
    public Action profileAction;
    public Integer userId;
}
