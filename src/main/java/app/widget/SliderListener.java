/*
 * Callbacks a Slider uses to report its value and format its label.
 */
package app.widget;

public interface SliderListener {
    void onValueChanged(Slider view, int value);
    String labelFor(Slider slider, int value);
}
