/*
 * Holds per-bar settings and references; the constructor starts a bar with its label shown and
 * enabled, and leaves other fields at their defaults.
 */
package app.widget;

import app.coach.ui.ProxyRetentionSetter;
import app.api.MultiTask;

import android.view.View;

public final class BarState {

    public boolean showLabel;
    public boolean enabled;
    public ProxyRetentionSetter info;

    public View view;
    public MultiTask animation;

    public String name;

    public int index;

    public BarState() {
        showLabel = true;
        enabled = true;
    }
}
