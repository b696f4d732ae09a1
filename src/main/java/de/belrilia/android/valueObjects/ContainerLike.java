package de.belrilia.android.valueObjects;

import java.util.Date;

/**
 * Adds nothing to ContainerUser and exists only as its own type.
 */
@SuppressWarnings({"unused"})
public class ContainerLike extends ContainerUser {

    // Set and read by the handlers and screens that use this container.
    public Date createdOn;
    public int userGender;
    public String userName;
    public Integer userPhotoId;
}
