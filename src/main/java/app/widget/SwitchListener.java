/*
 * Callback a SegmentedSwitch invokes when the user selects a different option.
 */
package app.widget;

public interface SwitchListener {
    void onOptionSelected(SegmentedSwitch view, SwitchOption option);
}
