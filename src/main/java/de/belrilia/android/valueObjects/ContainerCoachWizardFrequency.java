package de.belrilia.android.valueObjects;

import app.model.FrequencyType;

import java.util.ArrayList;

/**
 * Wizard container for selecting the training frequency
 */
public class ContainerCoachWizardFrequency extends ContainerCoachWizardBase {
    /** List of available frequency options */
    public final ArrayList options = new ArrayList();
    /** Currently selected frequency */
    public FrequencyType frequency;
    
    /**
     * Constructor for ContainerCoachWizardFrequency
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardFrequency(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // Flags pass through unchanged. options starts empty, and frequency stays null until
        // assigned.
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
