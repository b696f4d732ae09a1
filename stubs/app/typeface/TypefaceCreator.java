// Stand-in for androidx.core's TypefaceCompat as emoji2's loader uses it. Nothing in the app loads
// an emoji font, so no typeface is made.
package app.typeface;

import android.content.Context;
import android.graphics.Typeface;

import app.fonts.FontResult;

public final class TypefaceCreator {
    public static final TypefaceCreator instance = new TypefaceCreator();

    public final Typeface create(Context context, FontResult[] fonts, int style) {
        return null;
    }
}
