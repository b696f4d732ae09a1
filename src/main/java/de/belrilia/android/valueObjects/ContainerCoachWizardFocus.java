package de.belrilia.android.valueObjects;

import app.model.FocusType;

import java.util.ArrayList;

/**
 * Wizard container for selecting the focus of the training
 */
public class ContainerCoachWizardFocus extends ContainerCoachWizardBase {
    /** List of available focus options */
    public final ArrayList options = new ArrayList();
    /** Currently selected focus */
    public FocusType focus;
    
    /**
     * Constructor for ContainerCoachWizardFocus
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardFocus(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // Flags pass through unchanged. options starts empty, and focus stays null until assigned.
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
