/*
 * Plain public holder for one cell's leading button, title text or id, subtitle, views, tag and
 * height.
 */
package app.coach.ui;

import android.view.View;

import app.widget.ButtonView;
import app.widget.FramedView;

public final class CellSpec {
    public ButtonView leftIcon;
    public String title;
    public int titleId;
    public View view;
    public String subtitle;
    public View container;
    public String tag;
    public int height;

    public CellSpec() {
    }
}
