package de.belrilia.android.valueObjects;

import action.Action;

import app.model.TrainingSession;

/**
 * Slideshow holding only a selection action, which is null until set.
 */
public class ContainerSlideshow extends TrainingSession {

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSelect;
}
