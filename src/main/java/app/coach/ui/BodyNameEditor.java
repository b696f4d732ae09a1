/*
 * One page class that serves two profile steps, picked by mode. In mode 0 it builds height and
 * weight sliders whose ranges and values are converted into the profile's unit system, and writes
 * slider changes back as centimetres and kilograms. In any other mode it builds a name field with
 * a hidden label; typing updates and notifies the name container, and error changes on that
 * container refresh the field's error state. primaryView, secondaryView and profileValue hold
 * different types per mode, so each method casts them to what its mode expects.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProfileBase;
import de.belrilia.android.valueObjects.ContainerProfileBody;
import de.belrilia.android.valueObjects.ContainerProfileName;

import app.fitness.codes.WorkoutCodes;
import app.model.Observable;
import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.training.ImperialConverter;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.training.UnitSystem;
import app.util.ExerciseUtils;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Slider;
import app.widget.TextParams;

public final class BodyNameEditor extends ProfileStartPage {

    /**
     * Holds a ContainerProfileBody in mode 0 and a ContainerProfileName otherwise; a container of
     * the wrong type fails at the cast in onData.
     */
    public ContainerProfileBase profileValue; // content
    /**
     * primaryView is the height slider in mode 0 and the name ErrorEditText otherwise;
     * secondaryView is the weight slider or the hidden error label.
     */
    public View primaryView;
    public View secondaryView;
    // 0 edits body height and weight, 1 edits the name
    public final int mode;

    @Override
    public String getSubtitleText() {
        // Every mode other than 0 falls to the name texts, here and in getHintText.
        switch (mode) {
            case 0:
                return Strings.get(R.string.profile_body_text);
            default:
                return Strings.get(R.string.profile_name_text);
        }
    }

    @Override
    public String getHintText() {
        switch (mode) {
            case 0:
                return Strings.get(R.string.profile_body_title);
            default:
                return Strings.get(R.string.profile_name_title);
        }
    }

    public BodyNameEditor(Context context, FrameParams bounds, Object data, int mode) {
        this.mode = mode;
        super(context, bounds, data);
    }

    @Override
    public void onData(Object data) {
        switch (mode) {
            case 0:
                super.onData(data);
                profileValue = (ContainerProfileBody) data;
                return;
            default:
                super.onData(data);
                profileValue = (ContainerProfileName) data;
                return;
        }
    }

    @Override
    public void markLoaded() {
        switch (mode) {
            case 0:
                // The sliders are read from primaryView and secondaryView, so initListeners must
                // have created them before this runs.
                super.markLoaded();
                Slider slHeight = (Slider) primaryView;
                // A missing height or weight falls back to the default for the gender. The value
                // is converted to the profile's unit system before it reaches the slider.
                slHeight.setValue(ImperialConverter.convertHeight(((ContainerProfileBody) profileValue).height != null ? ((ContainerProfileBody) profileValue).height : (Integer) ImperialConverter.defaultHeights.get(((ContainerProfileBody) profileValue).gender), ((ContainerProfileBody) profileValue).unitSystem));
                Slider slWeight = (Slider) secondaryView;
                slWeight.setValue(ImperialConverter.convertWeight(((ContainerProfileBody) profileValue).weight != null ? ((ContainerProfileBody) profileValue).weight : (Integer) ImperialConverter.defaultWeights.get(((ContainerProfileBody) profileValue).gender), ((ContainerProfileBody) profileValue).unitSystem));
                return;
            default:
                super.markLoaded();
                setTextIfChanged(((ContainerProfileName) profileValue).name, (ErrorEditText) primaryView);
                return;
        }
    }

    @Override
    public void initListeners() {
        switch (mode) {
            case 0: {
                super.initListeners();
                int yOffset = getContentBottom();
                FramedView c = contentView;
                {
                    TextParams param = new TextParams();
                    param.text = Strings.get(R.string.profile_body_height);
                    param.top = yOffset;
                    param.typeface = ThemeResources.fontTitle;
                    param.gravity = Gravity.CENTER;
                    param.textColor = ThemeResources.colorWhite;

                    TextView t = createTextView(c, param);
                    // The range is 101 to 260 cm, converted into the profile's units, so an
                    // imperial profile gets the same bounds in its own unit.
                    Slider heightSlider = addSlider(contentView, ImperialConverter.convertHeight(101, ((ContainerProfileBody) profileValue).unitSystem), ImperialConverter.convertHeight(260, ((ContainerProfileBody) profileValue).unitSystem));
                    primaryView = heightSlider;
                    {
                        FrameParams fp = heightSlider.getFrame();
                        int y = FrameParams.frameOf(t).bottom();
                        int x = ThemeResources.gridUnit;
                        // The slider's frame is replaced by what WorkoutCodes.lookupAtIndex
                        // returns for the grid-unit inset as x and the label's bottom as y, which
                        // puts it under the height label.
                        heightSlider.setFrame(WorkoutCodes.lookupAtIndex(x, 2, y, fp, 0));
                    }
                    ((Slider) primaryView).setBiggerInterval(((ContainerProfileBody) profileValue).unitSystem == UnitSystem.imperial ? 12 : 10);
                }

                {
                    TextParams param = new TextParams();
                    param.text = Strings.get(R.string.profile_body_weight);
                    // The weight block starts two grid units under the height slider, so that
                    // slider's frame must already be final.
                    param.top = ((Slider) primaryView).getFrame().bottom() + ThemeResources.gridUnit * 2;
                    param.typeface = ThemeResources.fontTitle;
                    param.gravity = Gravity.CENTER;
                    param.textColor = ThemeResources.colorWhite;

                    TextView t = createTextView(contentView, param);

                    // The weight range is 31 to 250 kg, converted into the profile's units in the
                    // same way as the height range.
                    Slider weightSlider = addSlider(contentView, ImperialConverter.convertWeight(31, ((ContainerProfileBody) profileValue).unitSystem), ImperialConverter.convertWeight(250, ((ContainerProfileBody) profileValue).unitSystem));
                    secondaryView = weightSlider;
                    {
                        FrameParams fp = weightSlider.getFrame();
                        int y = FrameParams.frameOf(t).bottom();
                        int x = ThemeResources.gridUnit;
                        weightSlider.setFrame(WorkoutCodes.lookupAtIndex(x, 2, y, fp, 0));
                    }
                }
                return;
            }
            default: {
                super.initListeners();
                int yOffset = getContentBottom();
                primaryView = createInputField(contentView, R.string.profile_name_name);
                {
                    // The field is shifted down by the bottom of the base content so it sits under
                    // the header.
                    primaryView.setLayoutParams(FrameParams.frameOf(primaryView).offset(0, yOffset));
                    ExerciseUtils.applyInputType((ErrorEditText) primaryView, 13);
                    // The hidden label is tied to the field and is where onUpdate shows the name's
                    // error text.
                    secondaryView = createHiddenLabel((ErrorEditText) primaryView);
                }

                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 1:
                // Text changes are written only while the name field has focus, so changes to any
                // other field leave the name alone.
                if (focusedEditText == (ErrorEditText) primaryView) {
                    ContainerProfileName data = (ContainerProfileName) profileValue;
                    data.name = s.toString();
                    // Listeners hear about the new name first, then onUpdate redraws the error
                    // state.
                    data.notifyListeners(null, null, "name");
                    onUpdate();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onValueChanged(Slider source, int value) {
        switch (mode) {
            case 0:
                Slider slHeight = (Slider) primaryView;
                Slider slWeight = (Slider) secondaryView;
                UnitSystem imp = UnitSystem.imperial;

                // the profile stores centimetres and kilograms
                if (source == slHeight) {
                    ContainerProfileBody data = (ContainerProfileBody) profileValue;
                    // In imperial the slider value is in inches and is turned into centimetres; if
                    // 70 inches converts to 177.8, the cast stores 177. Metric values are stored
                    // as they are.
                    int convertedHeight = data.unitSystem == imp ? (int) UnitFormatter.convert(value, data.unitSystem == imp ? MeasureUnit.inch : MeasureUnit.centimeter, MeasureUnit.centimeter) : value;
                    // Only the container field changes here; no listener is notified and onUpdate
                    // is not called.
                    data.height = convertedHeight;
                    return;
                }

                if (source == slWeight) {
                    ContainerProfileBody data = (ContainerProfileBody) profileValue;
                    // Pounds become kilograms in the same way, with the fraction dropped by the
                    // cast.
                    int convertedWeight = data.unitSystem == imp ? (int) UnitFormatter.convert(value, data.unitSystem == imp ? MeasureUnit.pound : MeasureUnit.kg, MeasureUnit.kg) : value;
                    data.weight = convertedWeight;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public String labelFor(Slider source, int value) {
        switch (mode) {
            case 0:
                Slider slHeight = (Slider) primaryView;
                Slider slWeight = (Slider) secondaryView;
                UnitSystem imp = UnitSystem.imperial;
                if (source == slHeight) {
                    UnitSystem units = ((ContainerProfileBody) profileValue).unitSystem;
                    // Height labels are formatted from centimetres, so imperial slider values go
                    // back to centimetres first and MeasureUnit.bodyheight renders them in the
                    // profile's unit system.
                    int convertedHeight = units == imp ? (int) UnitFormatter.convert(value, units == imp ? MeasureUnit.inch : MeasureUnit.centimeter, MeasureUnit.centimeter) : value;
                    return UnitFormatter.format(convertedHeight, MeasureUnit.bodyheight, ((ContainerProfileBody) profileValue).unitSystem);
                }
                if (source == slWeight) {
                    UnitSystem units = ((ContainerProfileBody) profileValue).unitSystem;
                    // Weight is formatted straight from the slider value in the unit the slider
                    // shows.
                    return UnitFormatter.format(value, units == imp ? MeasureUnit.pound : MeasureUnit.kg, units);
                }
                // In mode 0 a slider other than these two gets no label; the other modes fall
                // through to the base label.
                return null;
        }
        return super.labelFor(source, value);
    }

    @Override
    public void onStateChanged(Observable source, String field, Object oldValue, Object value) {
        switch (mode) {
            case 1:
                super.onStateChanged(source, field, oldValue, value);
                // Only an "error" change on this page's name container triggers a refresh.
                if (source == (ContainerProfileName) profileValue && field.equals("error")) {
                    onUpdate();
                }
                return;
            default:
                super.onStateChanged(source, field, oldValue, value);
                return;
        }
    }

    @Override
    public void onUpdate() {
        switch (mode) {
            case 1:
                super.onUpdate();
                ((ErrorEditText) primaryView).setErroneous(((ContainerProfileName) profileValue).error != null);
                setLabelText((TextView) secondaryView, ((ContainerProfileName) profileValue).error);
                return;
            default:
                super.onUpdate();
                return;
        }
    }

    @Override
    public boolean isScrollable() {
        switch (mode) {
            case 1:
                // The name page is scrollable; the body page keeps the base setting.
                return true;
            default:
                return super.isScrollable();
        }
    }
}
