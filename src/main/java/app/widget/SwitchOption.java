/*
 * One switch entry holding an int value or a title, plus an attached payload; SegmentedSwitch
 * shows the title when it is set, and otherwise the value.
 */
package app.widget;

public final class SwitchOption {

    public int value;
    public String title;
    public final Object data;

    public SwitchOption(int value, Object data) {
        this.value = value;
        this.data = data;
    }

    public SwitchOption(Object data, String title) {
        this.title = title;
        this.data = data;
    }
}
