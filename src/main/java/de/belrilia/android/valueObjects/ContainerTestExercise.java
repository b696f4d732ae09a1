package de.belrilia.android.valueObjects;

import app.model.IntBox;
import app.model.IntHolder;

/**
 * Same as ContainerExercise, including addEntry and copyFrom. It is only a separate type.
 */
@SuppressWarnings({"unused"})
public class ContainerTestExercise extends ContainerExercise {

    // Set and read by the handlers and screens that use this container.
    public IntHolder distance;
    public IntBox repetition;
}
