package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/**
 * Wizard container for selecting restrictions for the training
 */
public class ContainerCoachWizardRestrictions extends ContainerCoachWizardBase {
    /** List of available restriction options */
    public final ArrayList restrictions = new ArrayList();
    /** Currently selected restrictions */
    public final ArrayList selected = new ArrayList();
    
    /**
     * Constructor for ContainerCoachWizardRestrictions
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardRestrictions(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // Flags pass through unchanged. Both final lists start empty and are changed in place.
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
