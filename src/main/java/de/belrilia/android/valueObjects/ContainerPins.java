/*
 * List container for pins; it adds nothing to ContainerList.
 */
package de.belrilia.android.valueObjects;

@SuppressWarnings({"unused"})
public class ContainerPins extends ContainerList {
}
