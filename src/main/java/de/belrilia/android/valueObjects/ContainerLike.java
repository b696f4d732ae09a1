package de.belrilia.android.valueObjects;

/**
 * Adds nothing to ContainerUser and exists only as its own type.
 */
@SuppressWarnings({"unused"})
public class ContainerLike extends ContainerUser {
}
