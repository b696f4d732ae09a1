package app.util;

import android.content.Context;

/**
 * Looks up the app's string resources. MainController sets the context at start.
 */
public final class Strings {
    public static Context context;

    public static String get(int resId) {
        return context.getString(resId);
    }

    public static String getString(int resId) {
        return get(resId);
    }

    public static String getText(int resId) {
        return get(resId);
    }

    public static String resolve(int resId) {
        return get(resId);
    }

    public static String text(int resId) {
        return get(resId);
    }

    public static String w(int resId) {
        return get(resId);
    }

    /**
     * Settings keys are stored as given; a null key stays null.
     */
    public static String normalizeKey(String key) {
        return key;
    }
}
