/*
 * Profile step with three switches (public profile, shown email, messages), all off by default,
 * and actions for granted, denied and changed events; screens also keep health, mail and push
 * toggles with their actions here.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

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

    // Set and read by the handlers and screens that use this container.
    public Action healthAction;
    // Health, mail and push each pair an action with an enabled flag.
    public boolean healthEnabled;
    public Action mailAction;
    public boolean mailEnabled;
    public Action pushAction;
    public boolean pushEnabled;
}
