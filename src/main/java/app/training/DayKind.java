/*
 * Kinds of training day with integer codes; TrainingTypes.dayKindOf picks one.
 */
package app.training;

public enum DayKind
{
    unknown(0),
    obligatory(1),
    effectiveness(2),
    variety(3);

    public final int code;

    DayKind(int code) {
        this.code = code;
    }
}
