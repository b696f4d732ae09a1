/*
 * Callback that receives the slider and its newly selected option string.
 */
package app.widget;

public interface OptionListener {
    void onOptionSelected(OptionSlider view, String value);
}
