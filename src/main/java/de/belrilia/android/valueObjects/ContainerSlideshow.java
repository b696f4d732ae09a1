package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

/**
 * Slideshow holding only a selection action, which is null until set.
 */
public class ContainerSlideshow extends TrainingSession {

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSelect;

    // Set and read by the handlers and screens that use this container.
    public Action startCallback;
}
