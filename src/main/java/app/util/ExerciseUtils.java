package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.widget.EditText;

import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.training.UnitSystem;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerExercise;

/**
 * Exercise texts, input field setup and small parsers shared by the screens and handlers.
 */
public class ExerciseUtils {

    /**
     * Sets the keyboard and autofill for the kind of field: 1 code, 2 search, 3 multi-line text,
     * 9 e-mail, 13 name, 16 password, 17 new password; any other kind is plain text.
     */
    public static void applyInputType(EditText field, int kind) {
        // A password input type switches the font to monospace, so the field keeps its own.
        Typeface typeface = field.getTypeface();
        int type = InputType.TYPE_CLASS_TEXT;
        String hint = null;
        switch (kind) {
            case 1:
                type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            case 3:
                type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case 9:
                type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                hint = "emailAddress";
                break;
            case 13:
                type |= InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case 16:
                type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                hint = "password";
                break;
            case 17:
                type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                hint = "newPassword";
                break;
        }
        field.setInputType(type);
        field.setSingleLine(kind != 3);
        if (hint != null && android.os.Build.VERSION.SDK_INT >= 26) {
            field.setAutofillHints(hint);
        }
        field.setTypeface(typeface);
    }

    /**
     * The exercise's amount, e.g. "10 reps in 30 s", "2.5 km" or "45 s"; null when it has none.
     */
    public static String formatGoal(ContainerExercise exercise, UnitSystem units) {
        Object amount = exercise.exerciseInfo != null ? exercise.exerciseInfo : exercise.exerciseUnit;
        if (amount == null) {
            return exercise.duration != null ? UnitFormatter.formatValue(exercise.duration, units, null) : null;
        }
        if (exercise.duration == null) {
            return UnitFormatter.formatValue(amount, units, null);
        }
        return exercise.exerciseInfo != null
            ? UnitFormatter.formatPair((double) exercise.exerciseInfo.value, exercise.duration.toSeconds(), MeasureUnit.repitition, MeasureUnit.duration_pretty, units)
            : UnitFormatter.formatPair((double) exercise.exerciseUnit.value, exercise.duration.toSeconds(), MeasureUnit.distance, MeasureUnit.duration_pretty, units);
    }

    /**
     * The unit a result count of the exercise is given in: repetitions, else seconds; null when
     * the exercise counts neither.
     */
    public static String unitLabel(ContainerExercise exercise, UnitSystem units) {
        if (exercise.exerciseInfo != null) {
            return Strings.get(R.string.unit_rep);
        }
        if (exercise.duration != null) {
            return Strings.get(R.string.unit_s);
        }
        return null;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE);
    }

    /**
     * A colour given as "RRGGBB" or "#RRGGBB" (optionally with alpha); no colour gives 0.
     */
    public static int parseColor(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }

    /**
     * A points description as shown: surrounding blanks removed; null stays null.
     */
    public static String parse(String text) {
        return text != null ? text.trim() : null;
    }

    /**
     * The emoji font loader's callback: the font was loaded. The app loads no emoji font.
     */
    public void succeed(app.service.Measure metadata) {
    }

    /**
     * The emoji font loader's callback: loading failed.
     */
    public void fail(Throwable error) {
    }
}
