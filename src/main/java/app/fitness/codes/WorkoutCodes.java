/*
 * Stateless static helpers with no shared fields, so their calls need no order. Paired switch
 * tables translate between small 1-based indices and stored codes: unmapTypeCode and mapTypeToCode
 * undo each other, as do mapCodeToNative and mapCodeToStatus. The reverse direction falls back to
 * a default for null or unknown input, while the forward direction throws a NullPointerException.
 * Other helpers give names for indices, build strings and maps, run four SQL statements, and treat
 * an int 0 as the null case for parameter checks.
 */
package app.fitness.codes;

import app.widget.FrameParams;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import androidx.fragment.app.M_2;

import com.google.android.gms.internal.play_billing.b1_2;
import com.google.android.gms.internal.play_billing.n1_2;

import app.loader.state.ContextHolder;

import app.widget.ProviderValue;

import runtime.NullCheckHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for mapping codes, building strings and checking for null.
 */
public abstract class WorkoutCodes {

    /**
     * Inverse of {@link #unmapTypeCode}. Null and unknown codes map to 2.
     */
    public static int mapTypeToCode(Integer code) {
        // result starts at 2, which is returned for null, for 0 and for any value outside -1 to
        // 12. For example, 3 becomes 5, and unmapTypeCode(5) gives 3 back.
        byte result = 2;
        if (code == null) {
            return result;
        } else {
            switch(code.intValue()) {
                case -1:
                    result = 1;
                    break;
                case 1:
                    result = 3;
                    break;
                case 2:
                    result = 4;
                    break;
                case 3:
                    result = 5;
                    break;
                case 4:
                    result = 6;
                    break;
                case 5:
                    result = 7;
                    break;
                case 6:
                    result = 8;
                    break;
                case 7:
                    result = 9;
                    break;
                case 8:
                    result = 10;
                    break;
                case 9:
                    result = 11;
                    break;
                case 10:
                    result = 12;
                    break;
                case 11:
                    result = 13;
                    break;
                case 12:
                    result = 14;
                    break;
                default:
                    break;
            }

            return result;
        }
    }

    /**
     * Inverse of {@link #mapCodeToNative}. Null and unknown codes map to 1.
     */
    public static int mapCodeToStatus(Integer code) {
        // The three switches are tried in turn, and each code they list returns at once. Only
        // codes none of them lists, such as 0 or 6, fall through to 1. For example, 24 returns 3,
        // and mapCodeToNative(3) returns 24.
        byte result = 1;
        if (code == null) {
            return result;
        } else {
            switch(code.intValue()) {
                case 2:
                    return 5;
                case 3:
                    return 6;
                case 4:
                    return 7;
                case 5:
                    return 8;
                case 7:
                    return 9;
                case 8:
                    return 10;
                case 9:
                    return 11;
                case 23:
                    return 2;
                case 24:
                    return 3;
                case 25:
                    return 4;
                default:
                    break;
            }

            switch(code.intValue()) {
                case 47:
                    return 14;
                case 48:
                    return 15;
                case 50:
                    return 16;
                case 51:
                    return 17;
                default:
                    break;
            }

            switch(code.intValue()) {
                case 54:
                    return 12;
                case 57:
                    return 13;
                default:
                    break;
            }

            return result;
        }
    }

    /**
     * This and toFragmentStyle pass the same mode to the same call, so equal input gives equal
     * results from both.
     */
    public static final int toFragmentTransit(int mode) {
        return M_2.b(mode);
    }

    public static final int toFragmentStyle(int mode) {
        return M_2.b(mode);
    }

    /**
     * Shifts an index from 1 to 14 down to -1 through 12, so 2 becomes 0. throw null raises a
     * NullPointerException for any other input.
     */
    public static final int unmapTypeCode(int workoutType) {
        switch(workoutType) {
            case 1:
                return -1;
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 6;
            case 9:
                return 7;
            case 10:
                return 8;
            case 11:
                return 9;
            case 12:
                return 10;
            case 13:
                return 11;
            case 14:
                return 12;
            default:
                throw null;
        }
    }

    public static int testStateCode(int state) {
        // The stored TestsStates code of a test state 1 to 5: -2, -1, 1, 2 (completed) or 3
        // (skipped), the same mapping as mapAlignment's.
        return mapAlignment(state);
    }

    /**
     * Accepts only 1, 2 or 3 and returns the value unchanged; anything else throws a
     * NullPointerException through throw null.
     */
    public static int normalizeMode(int mode) {
        if(mode != 1 && mode != 2) {
            if(mode == 3) {
                return 3;
            }

            throw null;
        } else {
            return mode;
        }
    }

    /**
     * Maps an index from 1 to 17 to its code; other values throw.
     */
    public static int mapCodeToNative(int rom) {
        // The codes are not contiguous. Indices 12 and 13 map to 54 and 57, while 14 to 17 map to
        // 47, 48, 50 and 51, so 49 is skipped.
        switch(rom) {
            case 1:
                return 0;
            case 2:
                return 23;
            case 3:
                return 24;
            case 4:
                return 25;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
            case 8:
                return 5;
            case 9:
                return 7;
            case 10:
                return 8;
            case 11:
                return 9;
            case 12:
                return 54;
            case 13:
                return 57;
            case 14:
                return 47;
            case 15:
                return 48;
            case 16:
                return 50;
            case 17:
                return 51;
            default:
                throw null;
        }
    }

    public static int mapAlignment(int alignment) {
        // Indices 1 to 5 map to -2, -1, 1, 2 and 3, skipping 0, so no index yields 0. Other inputs
        // throw a NullPointerException.
        switch(alignment) {
            case 1:
                return -2;
            case 2:
                return -1;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                throw null;
        }
    }

    public static int addOffsets(int baseOffset, int secondsSinceLast, int daysSinceLast) {
        // Only baseOffset goes through b1_2.m0; the other two are added as given, and the int sum
        // wraps silently on overflow.
        return b1_2.m0(baseOffset) + secondsSinceLast + daysSinceLast;
    }

    public static FrameParams lookupAtIndex(int startY, int lineHeight, int offset, FrameParams geometry, int x) {
        // The y offset is startY rows of lineHeight plus offset; for example, 3, 20 and 5 give 65.
        // It is passed with x to geometry.offset, and a null geometry throws.
        return geometry.offset(x, startY * lineHeight + offset);
    }

    public static <T> T getFromEnd(int fromEnd, ArrayList<T> list) {
        // fromEnd counts from 1 at the last element. With 4 items, 1 reads index 3 and 4 reads
        // index 0, while 0 or any value above the size gives an out-of-range index and throws.
        return list.get(list.size() - fromEnd);
    }

    public static String appendInt(int value, String prefix) {
        // For prefix "set" and value 3 the result is "set3"; a null prefix makes the StringBuilder
        // constructor throw.
        return (new StringBuilder(prefix)).append(value).toString();
    }

    public static String concatStrings(String first, String second) {
        // Java string concatenation turns a null operand into the text "null" instead of throwing.
        return first + second;
    }

    /**
     * The form of appendBoth that the run screens call.
     */
    public static String concatStrings(StringBuilder builder, String first, String second) {
        return appendBoth(builder, first, second);
    }

    public static String appendBoth(StringBuilder builder, String first, String second) {
        // This appends to the caller's builder, so the builder keeps the added text and the result
        // includes whatever it already held. For example, builder "a" with "b" and "c" returns
        // "abc".
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Builds an {@link UnsupportedOperationException} after validating {@code parcel}.
     */
    public static UnsupportedOperationException createUnsupportedParcelException(Parcel parcel) {
        // The exception is returned, not thrown, so the caller must throw it. If validateParcel
        // throws first, that exception escapes instead.
        ContextHolder.validateParcel(parcel);
        return new UnsupportedOperationException();
    }

    /**
     * Creates a map with one entry from {@code key} to {@code obj}.
     */
    public static HashMap singletonMap(Class key, ProviderValue obj) {
        // Unlike Collections.singletonMap, the returned HashMap stays mutable, so callers may add
        // more entries.
        HashMap map = new HashMap();
        map.put(key, obj);
        return map;
    }

    public static Map copyAsUnmodifiable(HashMap candidate) {
        // Copying first means later changes to candidate do not show through. The copy is shallow,
        // so keys and values are shared with candidate.
        return Collections.unmodifiableMap(new HashMap(candidate));
    }

    public static void requireNonNullCode(int value) {
        // A value of 0 is treated as the null case. The exception carries no message, and it
        // passes through NullCheckHelper.sanitizeStackTrace with that class's name before being
        // thrown.
        if(value == 0) {
            NullPointerException ex = new NullPointerException();
            NullCheckHelper.sanitizeStackTrace(ex, NullCheckHelper.class.getName());
            throw ex;
        }
    }

    /**
     * Throws a {@link NullPointerException} naming the calling method and
     * {@code paramName} when {@code param} is 0.
     */
    public static void throwParamNullException(int param, String paramName) {
        if(param == 0) {
            StackTraceElement[] frames = Thread.currentThread().getStackTrace();
            String thisFqn = NullCheckHelper.class.getName();
            int i = 0;

            // Skip past the helper's own frames to reach the caller frame
            while (!frames[i].getClassName().equals(thisFqn)) {
                ++i;
            }

            // The loop stops at the first frame whose class differs, and that frame is taken as
            // the caller.
            while (frames[i].getClassName().equals(thisFqn)) {
                ++i;
            }

            StackTraceElement caller = frames[i];
            // With caller frame app.Run.start and paramName "plan", the message reads "Parameter
            // specified as non-null is null: method app.Run.start, parameter plan".
            String message = "Parameter specified as non-null is null: method " + caller.getClassName() + "."
                    + caller.getMethodName() + ", parameter " + paramName;

            NullPointerException ex = new NullPointerException(message);
            NullCheckHelper.sanitizeStackTrace(ex, NullCheckHelper.class.getName());
            throw ex;
        }
    }

    public static void executeStatements(SQLiteDatabase database, String first, String second, String third, String fourth) {
        // The statements run in the given order, and no transaction is begun here, so an exception
        // from one skips the ones after it.
        database.execSQL(first);
        database.execSQL(second);
        database.execSQL(third);
        database.execSQL(fourth);
    }

    public static void checkNullCastLibrary(n1_2 value) {
        // Only null passes; any non-null value throws a ClassCastException.
        if(value != null) {
            throw new ClassCastException();
        }
    }

    public static void checkNullCastObject(Object value) {
        // Same rule as checkNullCastLibrary, but it accepts an argument of any type.
        if(value != null) {
            throw new ClassCastException();
        }
    }

    public static String workoutTypeName(int workoutType) {
        // Takes the same 1 to 14 indices as unmapTypeCode; for example, 3 is "test". Other values
        // throw a NullPointerException.
        switch(workoutType) {
            case 1:
                return "warmup";
            case 2:
                return "unknown";
            case 3:
                return "test";
            case 4:
                return "hitSetStrength";
            case 5:
                return "hitSetEndurance";
            case 6:
                return "volumeStrength";
            case 7:
                return "volumeEndurance";
            case 8:
                return "circuitStrength";
            case 9:
                return "circuitFit";
            case 10:
                return "tabataStrength";
            case 11:
                return "tabataFit";
            case 12:
                return "pyramid";
            case 13:
                return "intervalStrength";
            case 14:
                return "intervalFit";
            default:
                throw null;
        }
    }

    public static String deviceTypeName(int deviceType) {
        // Only 1 and 2 are known; any other value throws a NullPointerException.
        switch(deviceType) {
            case 1:
                return "phone";
            case 2:
                return "tablet";
            default:
                throw null;
        }
    }

    public static String jsonTokenName(int token) {
        // Unlike the other lookups, an unknown token does not throw. It returns the lowercase text
        // "null", which differs both from a null reference and from token 9's "NULL".
        switch(token) {
            case 1:
                return "BEGIN_ARRAY";
            case 2:
                return "END_ARRAY";
            case 3:
                return "BEGIN_OBJECT";
            case 4:
                return "END_OBJECT";
            case 5:
                return "NAME";
            case 6:
                return "STRING";
            case 7:
                return "NUMBER";
            case 8:
                return "BOOLEAN";
            case 9:
                return "NULL";
            case 10:
                return "END_DOCUMENT";
            default:
                return "null";
        }
    }
}
