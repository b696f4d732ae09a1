/*
 * Plain data for one pager page: payload, label, icon name and selection flag.
 */
package app.widget;

public final class PinItem {
    public Object pin;
    public String label;
    public String iconName;
    public boolean selected;
}
