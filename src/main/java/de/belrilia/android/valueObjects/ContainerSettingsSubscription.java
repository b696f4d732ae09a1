package de.belrilia.android.valueObjects;

import action.Action;

import app.model.TrainingSession;

/**
 * Subscription settings holding the product plus an update and a subscribe action.
 */
@SuppressWarnings({"unused"})
public class ContainerSettingsSubscription extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public ContainerProduct product;
    public Action onUpdate;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSubscribe;

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public final void setSubscriptionInfo(Action value) {
        onUpdate = value;
    }
}
