package app.widget;

import android.view.ViewGroup;

import app.ui.theme.IconName;

public final class ViewSpec {
    public IconName alignment;
    public Float cornerRadius;
    public Integer fillColor;
    public ViewGroup parent;
    public float scale;
    public ShapeKind shape;
    public Integer strokeColor;
    public String text;
    public int marginStart,marginTop;
    /**
     * Other names the screens use for the fields above, taken over by resolveAliases when the
     * button is built: icon is alignment, color fillColor, kind shape, iconSize, textSize,
     * fontSize, size and ripple cornerRadius, marginHorizontal and width marginStart,
     * marginVertical, marginBottom and height marginTop. width and height then read back the
     * margins.
     */
    public IconName icon;
    public Integer color;
    public ShapeKind kind;
    public Float iconSize, textSize, fontSize, size, ripple;
    public int marginHorizontal, marginVertical, marginBottom, width, height;

    final void resolveAliases() {
        if (icon != null) alignment = icon;
        if (color != null) fillColor = color;
        if (kind != null) shape = kind;
        Float iconFont = iconSize != null ? iconSize : textSize != null ? textSize : fontSize != null ? fontSize : size != null ? size : ripple;
        if (iconFont != null) cornerRadius = iconFont;
        int start = marginHorizontal != 0 ? marginHorizontal : width;
        if (start != 0) marginStart = start;
        int top = marginVertical != 0 ? marginVertical : marginBottom != 0 ? marginBottom : height;
        if (top != 0) marginTop = top;
        width = marginStart;
        height = marginTop;
    }
    {
        shape = ShapeKind.empty;
        alignment = IconName.unknown;
        scale = 1.0f;
        marginStart  = 0;
        marginTop    = 0;
    }
}
