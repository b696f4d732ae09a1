package de.belrilia.android.valueObjects;

/**
 * Adds nothing to ContainerUser and exists only as its own type.
 */
@SuppressWarnings({"unused"})
public class ContainerLike extends ContainerUser {

    // Set and read by the handlers and screens that use this container.
    public Integer userPhotoId;
}
