package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/**
 * Wizard container for the conflicts step
 */
public class ContainerCoachWizardConflicts extends ContainerCoachWizardBase {
    /**
     * conflictCount is not derived from the lists. All four lists start null, unlike the final
     * lists in the other wizards.
     */
    public int conflictCount;
    public ArrayList conflicts;
    public ArrayList resolutions;
    public ArrayList warnings;
    public ArrayList suggestions;
    
    /**
     * Constructor for ContainerCoachWizardConflicts
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardConflicts(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
