// Stand-in for androidx.core's FontsContractCompat.FontInfo as emoji2's font loader reads it: the
// fetch status (0 ok) and the font file's source. Nothing in the app fetches a font.
package app.fonts;

public final class FontResult {
    public int statusCode;
    public Object source;
}
