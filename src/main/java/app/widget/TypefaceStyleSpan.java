/*
 * Text span that applies a Typeface object rather than a family name, both when drawing and when
 * measuring. applyTypeface compares the paint's current style with the new typeface and fakes any
 * bold or italic the new typeface lacks, using fake bold text and a -0.25 skew.
 */
package app.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class TypefaceStyleSpan extends TypefaceSpan {

    public final Typeface typeface;

    public TypefaceStyleSpan(Typeface typeface) {
        super("");
        this.typeface = typeface;
    }

    public static void applyTypeface(Paint paint, Typeface tf) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // Bits set in the old style but missing from the new one: an old BOLD_ITALIC with a new
        // BOLD leaves ITALIC.
        int fakeStyle = oldStyle & ~tf.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        applyTypeface(tp, typeface);
    }

    @Override
    public final void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
