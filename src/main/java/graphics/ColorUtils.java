package graphics;

/**
 * Colour helpers for the screens.
 */
public final class ColorUtils {

    /**
     * The colour with its alpha replaced by alpha, 0 to 255; 51 gives about 20%.
     */
    public static int withAlphaValue(int color, int alpha) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }
}
