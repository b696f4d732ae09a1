/*
 * Links a subscription screen to one ContainerProduct and holds its update, subscribe, manage and
 * renew actions.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerSettingsSubscription extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public ContainerProduct product;
    // Declared with the variables and reached through setSubscriptionInfo as well as directly.
    public Action onUpdate;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSubscribe;

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public final void setSubscriptionInfo(Action value) {
        // setSubscriptionInfo writes onUpdate, not a field of its own, so calling it replaces
        // whatever update action was assigned before.
        onUpdate = value;
    }

    // Set and read by the handlers and screens that use this container.
    public Action manageAction;
    public Action renewAction;
}
