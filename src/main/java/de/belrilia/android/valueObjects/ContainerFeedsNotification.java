package de.belrilia.android.valueObjects;

import action.Action;

import java.util.Date;

/**
 * One notification entry. type and referenceId are boxed, so null means unset. read starts false
 * until set.
 */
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
}
