/*
 * Runs a wizard step that asks for a confirmation code. It shows a title from the
 * ContainerConfirm, a code input, a submit button, a resend label built by addTermsLabel, and a
 * hidden error label under the input. Typed text goes into the container's message and clears
 * buttonLabel, which this screen shows as the error text. onUpdate marks the field erroneous
 * whenever buttonLabel is non-null. onData must have stored the container before initListeners
 * reads title4 from it.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.util.ExerciseUtils;
import app.fitness.codes.WorkoutCodes;
import app.util.Strings;
import app.ui.theme.CoachBackgrounds;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerConfirm;

import app.model.Observable;

public final class ConfirmScreen extends WizardScreen
{
    public ContainerConfirm container8 ;
    public ErrorEditText codeField ;
    public ButtonView submitButton ;
    public TextView errorView ;
    public FramedView resendButton ;

    //--------------------------------------------------------------------------------------------//

    public ConfirmScreen(Context context, FrameParams params, Object data)
    {
        super(context, params, data);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final String getSubtitleText()
    {
        return Strings.get(R.string.confirm_text);
    }


    @Override
    public final boolean showSteps()
    {
        return(false) ;
    }


    @Override
    public final boolean isScrollable()
    {
        return(true) ;
    }


    @Override
    public final void onData(Object data)
    {
        super.onData(data);
        // The cast throws ClassCastException if the data is not a ContainerConfirm.
        container8 = (ContainerConfirm) data;
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void initListeners()
    {
        super.initListeners() ;
        backgroundImageResId = CoachBackgrounds.pickImage("529165e0");
        // --- //
        TextParams titleParams = new TextParams() ;
        titleParams.text = container8.title4 ;
        // The title sits two spacing8 below the bottom of the base class's hint label.
        titleParams.top = ThemeResources.spacing8 * 2 + FrameParams.frameOf(hintLabel).bottom() ;
        titleParams.gravity = Gravity.CENTER ;
        titleParams.color = ThemeResources.colorAccent ;
        TextView titleView = createTextView(contentView, titleParams);
        codeField = createInputField(contentView, R.string.confirm_code);
        // The code field is moved to spacing8 below the title's bottom.
        FrameParams.setViewFrame(codeField, FrameParams.frameOf(codeField).offset(0, FrameParams.frameOf(titleView).bottom()
                + ThemeResources.spacing8));
        ExerciseUtils.applyInputType(codeField, 1);
        // --- //
        submitButton = createButton(contentView, ShapeKind.text, R.string.confirm_button_code);
        // The last argument is the centered x, (content width minus button width) / 2. For
        // example, 360 and 200 give 80.
        submitButton.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2,
                FrameParams.frameOf(codeField).bottom(), submitButton.getFrame(),
                (contentView.getBounds().width - submitButton.getFrame().width) / 2));
        resendButton = addTermsLabel(contentView);
        resendButton.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2,
                submitButton.getFrame().bottom(), resendButton.getFrame(), 0));
        // --- //
        errorView = createHiddenLabel(codeField);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void afterTextChanged(Editable s)
    {
        // Only edits in the code field count. Clearing buttonLabel drops any earlier error as soon
        // as the user types, and the container is notified under the key "error".
        if (focusedEditText == codeField)
        {
            container8.message = s.toString();
            container8.buttonLabel = null ;
            container8.notifyChange(null, null, "error");
            onUpdate() ;
        }
    }


    @Override
    public final void onUpdate()
    {
        super.onUpdate();
        // The field's error state and the label both follow buttonLabel: null clears them, and any
        // text marks the field and shows that text.
        codeField.setErroneous(container8.buttonLabel != null);
        setLabelText(errorView, container8.buttonLabel);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final String getDescription()
    {
        return(Strings.get(R.string.confirm_navigation_title)) ;
    }


    @Override
    public final void onStateChanged(Observable container, String key, Object datum,
            Object newValue)
    {
        super.onStateChanged(container, key, datum, newValue) ;
        // Only "error" notifications from this screen's own container trigger a refresh. key must
        // be non-null, since equals is called on it.
        if (container == container8 && key.equals("error"))
            onUpdate() ;
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void onViewClick(View view)
    {
        super.onViewClick(view);
        // The submit button runs onConfirm and the resend label runs onCancel3, both with no null
        // check.
        if (view == submitButton)
            container8.onConfirm.execute();
        else if (view == resendButton)
            container8.onCancel3.execute();
    }

    //--------------------------------------------------------------------------------------------//

}
