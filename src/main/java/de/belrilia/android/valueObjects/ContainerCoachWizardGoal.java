package de.belrilia.android.valueObjects;

import app.model.GoalType;

import java.util.ArrayList;

/**
 * Wizard container for selecting the goal of the training
 */
public class ContainerCoachWizardGoal extends ContainerCoachWizardBase {
    /** List of available goal options */
    public final ArrayList options = new ArrayList();
    /** Currently selected goal */
    public GoalType goal;
    
    /**
     * Constructor for ContainerCoachWizardGoal
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardGoal(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // Flags pass through unchanged. options starts empty, and goal stays null until assigned.
        super(showsHeader, showsFooter, allowsSkip, allowsNext);
    }
}
