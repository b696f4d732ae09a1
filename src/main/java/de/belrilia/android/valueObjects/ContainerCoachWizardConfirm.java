package de.belrilia.android.valueObjects;

/**
 * Confirmation page of the coach module wizard
 */
public class ContainerCoachWizardConfirm extends ContainerCoachWizardBase {

    /**
     * Defaults to false until assigned.
     */
    public boolean confirmed;
    
    /**
     * Constructor for ContainerCoachWizardConfirm
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardConfirm(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // All four flags pass through to the base unchanged.
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
