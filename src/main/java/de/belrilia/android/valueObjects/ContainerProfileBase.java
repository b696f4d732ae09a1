/*
 * Common base for the profile containers below; it adds nothing to ContainerBaseWizard.
 */
package de.belrilia.android.valueObjects;

@SuppressWarnings({"unused"})
public class ContainerProfileBase extends ContainerBaseWizard {
}
