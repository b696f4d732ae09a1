package app.state;

/**
 * Phases of a training run, in the order a run passes through them. The code is what the watch
 * receives; running is 4.
 */
public enum RunState {
    beginTraining(1),
    beginExercise(2),
    countdown(3),
    running(4),
    endExercise(5),
    endTraining(6),
    feedback(7);

    public final int code;

    RunState(int code) {
        this.code = code;
    }
}
