/*
 * Describes an update prompt for one version number, fixed at construction, with update, later and
 * cancel actions.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

@SuppressWarnings({"unused"})
public class DialogUpdate extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public final int version;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onUpdate;
    public Action onLater;
    public Action onCancel;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public DialogUpdate(int version) {
        // version is final, so a prompt for another version needs a new instance.
        this.version = version;
    }
}
