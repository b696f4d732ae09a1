/*
 * Holds display options for one field: label, hint, limit and left margin stay null until set,
 * while padding, spacing, gravity, font, text size, color and flags start from ThemeResources
 * values in the constructor.
 */
package app.coach.ui;

import android.graphics.Typeface;

import app.ui.theme.ThemeResources;

public final class FieldStyle {

    public String label;

    public String hint;
    public Integer limit;
    /**
     * Left margin of the row; defaultPadding when null.
     */
    public Integer leftMargin;
    public boolean selected = false;
    public int padding;
    public int spacing;
    public int gravity;
    public Typeface typeface;
    public float textSize;
    public int textColor;
    public boolean enabled;
    public boolean hidden;

    public FieldStyle() {
        // Padding defaults to two spacing8 units, and spacing copies that value; changing padding
        // later leaves spacing unchanged.
        this.padding = ThemeResources.spacing8 * 2;
        this.spacing = this.padding;
        this.gravity = 0;
        this.typeface = ThemeResources.lightTypeface;
        this.textSize = ThemeResources.scaledTextSizeA;
        this.textColor = ThemeResources.colorWhite;
        this.enabled = true;
        this.hidden = false;
    }
}
