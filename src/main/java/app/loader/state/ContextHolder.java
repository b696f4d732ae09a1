package app.loader.state;

import android.os.Parcel;

/**
 * Checks a parcel before WorkoutCodes reports it as unsupported.
 */
public final class ContextHolder {
    public static void validateParcel(Parcel parcel) {
        if (parcel == null) {
            throw new NullPointerException("parcel");
        }
    }
}
