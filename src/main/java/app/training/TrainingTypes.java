/*
 * Classifies workout codes into day kinds and training modes. Both methods switch on M_2.b of
 * WorkoutCodes.mapCodeToStatus for the code, and a null code yields the unknown constant.
 */
package app.training;

import androidx.fragment.app.M_2;

import app.fitness.codes.WorkoutCodes;

public abstract class TrainingTypes
{
    /**
     * 5 * 60 = 300 in test builds, otherwise 72 * 3600 = 259200; read once at class load, so
     * AppConfig.isTest must be set before TrainingTypes is first used.
     */
    public static final int cacheDuration = AppConfig.isTest ? 5 * 60 : 72 * 60 * 60;

    public static DayKind dayKindOf(Integer workoutCode) {
        if (workoutCode == null)
            return DayKind.unknown;

        // 7 gives obligatory, 4 to 6 and 8 to 10 give effectiveness, every other value gives
        // variety.
        switch (M_2.b(WorkoutCodes.mapCodeToStatus(workoutCode))) {
            default:
                return DayKind.variety;

            case 7:
                return DayKind.obligatory;

            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                return DayKind.effectiveness;
        }
    }

    public static TrainingMode trainingModeOf(Integer workoutCode) {
        if (workoutCode == null)
            return TrainingMode.unknown;

        // Only 11 and 12 select trainingForms.
        switch (M_2.b(WorkoutCodes.mapCodeToStatus(workoutCode))) {
            case 11:
            case 12:
                return TrainingMode.trainingForms;

            default:
                return TrainingMode.general;
        }
    }
}
