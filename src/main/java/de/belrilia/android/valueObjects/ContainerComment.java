package de.belrilia.android.valueObjects;

import app.core.Action;

import java.util.Date;

/**
 * Container for displaying and interacting with comments
 * 
 * <p>Extends ContainerUser to inherit the user information.</p>
 */
public class ContainerComment extends ContainerUser {
    public Date date;
    public String text;
    /**
     * commentId is boxed and stays null until assigned. deleted defaults to false.
     */
    public Integer commentId;
    public boolean deleted;
    /** Callback for the edit action */
    public Action onEdit;
    /** Callback for the delete action */
    public Action onDelete;

    // Set and read by the handlers and screens that use this container.
    public Integer userPhotoId;
}
