package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Photo picker state. source is a plain int that starts at 0 until a caller sets it.
 */
@SuppressWarnings({"unused"})
public class ContainerSettingsPhoto extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public int source;

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    public Action onSelect;

    // Set and read by the handlers and screens that use this container.
    public int gender;
    public Integer originalPhotoId;
    public Action pickCallback;
}
