package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.UserState;

/**
 * Wizard container for the user profile step
 */
public class ContainerCoachWizardProfile extends ContainerCoachWizardBase {
    public UserState profile;
    /**
     * onSave2 has no setter and is assigned directly.
     */
    public Action onSave2;

    /**
     * Setter for the profile property
     * 
     * @param value The user profile object to be assigned to the profile property
     */
    public final void setProfile(UserState value) {
        this.profile = value;
    }

    /**
     * Constructor for ContainerCoachWizardProfile
     * 
     * @param showsHeader Value of the showsHeader flag; the other flags are fixed
     */
    public ContainerCoachWizardProfile(boolean showsHeader) {
        // Footer shown, skip allowed, next disallowed. Only the header flag comes from the caller.
        super(showsHeader, true, true, false);
    }

    // Set and read by the handlers and screens that use this container.
    public Action onProfile;
}
