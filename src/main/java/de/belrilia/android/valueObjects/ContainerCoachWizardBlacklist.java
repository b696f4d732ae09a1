package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/**
 * Wizard container for the blacklist step
 */
public class ContainerCoachWizardBlacklist extends ContainerCoachWizardBase {
    /**
     * Both lists are final and created empty per instance. Their contents are changed in place.
     */
    public final ArrayList blacklistedItems = new ArrayList();
    public final ArrayList selectedItems = new ArrayList();

    /**
     * Constructor for ContainerCoachWizardBlacklist
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardBlacklist(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // Passes all four flags to the base unchanged and in the same order.
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
