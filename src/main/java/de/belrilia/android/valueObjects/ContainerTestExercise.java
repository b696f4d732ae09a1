/*
 * A ContainerExercise used as a test step; it adds nothing.
 */
package de.belrilia.android.valueObjects;

@SuppressWarnings({"unused"})
public class ContainerTestExercise extends ContainerExercise {
}
