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
    {
        shape = ShapeKind.empty;
        alignment = IconName.unknown;
        scale = 1.0f;
        marginStart  = 0;
        marginTop    = 0;
    }
}
