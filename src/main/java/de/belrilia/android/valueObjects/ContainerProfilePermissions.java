package de.belrilia.android.valueObjects;

import action.Action;

/**
 * Permission step. All three flags start false, and separate actions cover granted, denied and
 * changed.
 */
@SuppressWarnings({"unused"})
public class ContainerProfilePermissions extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public boolean publicProfile = false;
    public boolean showEmail     = false;
    public boolean allowMessages = false;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onGranted;
    public Action onDenied;
    public Action onChanged;
}
