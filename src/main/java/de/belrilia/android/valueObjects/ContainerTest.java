/*
 * Holds one test run: info, start, cancel, restart and finish actions, unit system, component,
 * completion flag, date, duration, training info, a state number and the list of its exercise
 * steps. A getter and three setters wrap fields that are also public.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.UnitSystem;

import app.model.Seconds;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings({"unused"})
public class ContainerTest extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public Action firstInfo;
    public Action onStart;
    public Action onCancel;
    public Action onRestart;
    public Action secondInfo;
    public Action onFinish;
    public UnitSystem unitSystem;
    public ContainerComponent component;
    public boolean completed;
    public Date date;
    public Seconds duration;
    public ContainerCoachTrainingBase trainingInfo;
    // State starts at 3 when nothing else is assigned.
    public int state = 3;
    // Final, so the step list can only change by adding or removing elements.
    public final ArrayList<ContainerTestExercise> steps = new ArrayList<>();

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------

    public final ContainerComponent getComponent() {
        return component;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public final void setFirstInfo(Action value) {
        firstInfo = value;
    }

    public final void setSecondInfo(Action value) {
        secondInfo = value;
    }

    // Accepts a ContainerCoachTrainingInfo but stores it in a field typed
    // ContainerCoachTrainingBase, so direct assignment to trainingInfo allows any
    // ContainerCoachTrainingBase.
    public final void setTrainingInfo(ContainerCoachTrainingInfo value) {
        trainingInfo = value;
    }

    // Set and read by the handlers and screens that use this container.
    public Action completeAction;
    public boolean highlighted;
    public Integer id;
    public Action resetCallback;
    public Action skipAction;
    public Action startAction;
}
