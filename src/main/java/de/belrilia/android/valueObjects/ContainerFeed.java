/*
 * Carries one feed item for a list screen: its type, a UserState, date, text, counters and
 * expansion state, plus the actions a screen binds to opening the profile, liking, showing likes,
 * commenting and showing comments. Being a ContainerList, it can also hold child containers.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.UserState;

import java.util.Date;

@SuppressWarnings({"unused"})
public class ContainerFeed extends ContainerList {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public int type;
    public UserState userState;
    public ContainerBaseFile parentContainer;
    public Date date;
    public String text;
    // Integer rather than int, so both counters can be null until set.
    public Integer feedCount;
    public Integer feedLimit;
    public String info;
    public int count;
    public boolean enabled;
    public int state;
    public boolean expanded;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onOpenProfile;
    public Action onLike;
    public Action onShowLikes;
    public Action onComment;
    public Action onShowComments;

    // Set and read by the handlers and screens that use this container.
    public Date feedDate;
    public boolean feedLoaded;
    public int feedPage;
    public int feedPosition;
    public UserState feedState;
    public String feedText;
    public String feedTitle;
    public int feedType;
    public boolean feedVisible;
}
