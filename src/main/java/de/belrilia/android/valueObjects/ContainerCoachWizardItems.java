package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/**
 * Wizard container for selecting items
 */
public class ContainerCoachWizardItems extends ContainerCoachWizardBase {
    public final ArrayList availableItems = new ArrayList();
    public final ArrayList selectedItems = new ArrayList();
    
    /**
     * Constructor for ContainerCoachWizardItems
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardItems(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // Flags pass through unchanged. Both final lists start empty per instance.
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
