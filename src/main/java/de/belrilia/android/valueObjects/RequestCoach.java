/*
 * A request with one enabled flag that starts false, plus nested response types. ResponseCoach
 * writes three named values through the inherited setValue; the other four nested classes add
 * nothing, apart from status and identifier on ResponseCoachTrainingState.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

@SuppressWarnings({"unused"})
public class RequestCoach extends RequestBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public boolean enabled = false;

    // ------------------------------------------------------------------
    // Response models
    // ------------------------------------------------------------------

    public static class ResponseCoach extends ResponseFiles {

        /**
         * Each setter stores its value under a fixed key string, Focus here; renaming the method
         * does not change that key.
         */
        @SuppressWarnings("SpellCheckingInspection")
        public final void setFocus(Integer value) {
            setValue(value, "Focus");
        }

        @SuppressWarnings("SpellCheckingInspection")
        public final void setFrequency(Integer value) {
            setValue(value, "Frequency");
        }

        @SuppressWarnings("SpellCheckingInspection")
        public final void setGoal(Integer value) {
            setValue(value, "Goal");
        }
    }

    public static class ResponseCoachTraining extends ResponseData {
    }

    // Adds a status string and a local identifier to ResponseData.
    public static class ResponseCoachTrainingState extends ResponseData {

        // ------------------------------------------------------------------------
        // Variables
        // ------------------------------------------------------------------------

        public String status;
        // Local row identifier of the pending change; it is not sent.
        public String identifier;
    }

    public static class ResponseCoachExercise extends ResponseData {
    }

    public static class ResponseCoachResult extends ResponseData {
    }
}
