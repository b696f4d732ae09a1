/*
 * Training modes with codes; TrainingTypes.trainingModeOf picks general or trainingForms.
 */
package app.training;

public enum TrainingMode
{
    unknown(0),
    general(1),
    trainingForms(2);

    public final int code;

    TrainingMode(int code) {
        this.code = code;
    }
}
