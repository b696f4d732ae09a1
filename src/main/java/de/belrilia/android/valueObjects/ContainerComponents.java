package de.belrilia.android.valueObjects;

/**
 * Container for a list of components
 */
public class ContainerComponents extends ContainerList {
}
