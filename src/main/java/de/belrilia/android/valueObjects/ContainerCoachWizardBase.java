package de.belrilia.android.valueObjects;

import app.training.UnitSystem;

/**
 * Base class for the wizard containers in the coach module
 *
 * @remarks
 * - Holds the four configuration flags passed to the constructor
 * - Holds the unit system, metric by default
 * - Serves as base class for the specialized wizard containers
 */
public class ContainerCoachWizardBase extends ContainerBaseWizard {
    /**
     * The four flags are final and fixed at construction. Only unitSystem and the step fields can
     * change later.
     */
    public final boolean allowsNext;
    public final boolean allowsSkip;
    public final boolean showsHeader;
    public final boolean showsFooter;
    /** Unit system, metric by default */
    public UnitSystem unitSystem = UnitSystem.metric;

    /**
     * Getter for the showsHeader property
     * 
     * @return Value of the showsHeader flag
     */
    public final boolean isShowsHeader() { return this.showsHeader; }
    
    /**
     * Getter for the showsFooter property
     * 
     * @return Value of the showsFooter flag
     */
    public final boolean isShowsFooter() { return this.showsFooter; }
    
    /**
     * Getter for the allowsSkip property
     * 
     * @return Value of the allowsSkip flag
     */
    public final boolean isAllowsSkip() { return this.allowsSkip; }
    
    /**
     * Getter for the allowsNext property
     * 
     * @return Value of the allowsNext flag
     */
    public final boolean isAllowsNext() { return this.allowsNext; }

    /**
     * Constructor for ContainerCoachWizardBase
     * 
     * @param showsHeader Value of the showsHeader flag
     * @param showsFooter Value of the showsFooter flag
     * @param allowsSkip Value of the allowsSkip flag
     * @param allowsNext Value of the allowsNext flag
     */
    public ContainerCoachWizardBase(boolean showsHeader, boolean showsFooter, boolean allowsSkip, boolean allowsNext) {
        // The argument order is header, footer, skip, next, which differs from the field order.
        // Subclasses must pass flags in this order.
        this.showsHeader = showsHeader;
        this.showsFooter = showsFooter;
        this.allowsSkip = allowsSkip;
        this.allowsNext = allowsNext;
    }
    
    /**
     * Setter for the unitSystem property
     * 
     * @param value The new unit system to be set
     */
    public final void setUnitSystem(UnitSystem value) {
		// Can change after construction. Null is accepted, replacing the metric default.
		this.unitSystem = value;
	}
}
