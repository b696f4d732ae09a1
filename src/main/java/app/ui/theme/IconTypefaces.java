/*
 * Resolves an icon name to a glyph string from a static map and to one of three static typefaces.
 * This class assigns neither, so set them before any lookup or it yields null.
 */
package app.ui.theme;

import android.graphics.Typeface;

import java.util.HashMap;

public abstract class IconTypefaces {
    public static final HashMap<IconName, String> glyphsByIcon = new HashMap<>();
    public static Typeface brandsTypeface;
    public static Typeface regularTypeface;
    public static Typeface solidTypeface;

    public static String glyphFor(IconName icon) {
        // Returns null for an icon with no map entry.
        return glyphsByIcon.get(icon);
    }

    public static Typeface typefaceFor(IconName icon) {
        // A null icon throws NullPointerException here; default catches unknown and every unlisted
        // name.
        switch (icon) {
            default:
                return brandsTypeface;
            case gaugeSimple:
            case award:
            case circleInfo:
            case commentLines:
            case thumbsUp:
            case questionCircle:
                return regularTypeface;
            case angleLeft:
            case arrowRotateRight:
            case userPlus:
            case male:
            case female:
            case camera:
            case check:
            case lock:
            case pauseSolid:
            case pencil:
            case trashCan:
            case xmark:
            case play:
            case stop:
            case personSimple:
                return solidTypeface;
        }
    }
}
