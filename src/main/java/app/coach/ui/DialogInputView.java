/*
 * Text-entry dialog that edits a DialogInput. onData stores the input; createExtraView builds a
 * top-aligned edit field showing its hint; markLoaded copies the stored value into the field; each
 * edit made while the field has focus is written back to value. createExtraView reads
 * dialogInput.hint, so onData must run first. The size callbacks reposition the dialog as
 * keyboardHeight changes.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.api.TaskRunner;
import app.ui.theme.ThemeResources;
import app.util.ExerciseUtils;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import de.belrilia.android.valueObjects.DialogInput;

/**
 * Dialog used for entering text.
 */
public final class DialogInputView extends TextDialogView {
    public ErrorEditText editField;
    public DialogInput dialogInput; // the data
    
    //
    // initialization
    //
    
    public DialogInputView(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }
    
    @Override
    public final View createExtraView(int width) {
        // The field is 11 grid spacings tall and as wide as the width passed in, with padding at
        // top and bottom.
        editField = createInputField(null, null);
        editField.setGravity(Gravity.TOP);
        editField.setPadding(editField.getPaddingLeft(), ThemeResources.gridSpacing, editField.getPaddingRight(), ThemeResources.bottomPadding);

        FrameLayout.LayoutParams frame = FrameParams.frameOf(editField);
        frame.height = ThemeResources.gridSpacing * 11;
        editField.setLayoutParams(frame);

        // set hint
        editField.setHint(dialogInput.hint);
        editField.setBackgroundColor(ThemeResources.colorBackgroundDark);

        ExerciseUtils.applyInputType(editField, 3);

        frame = FrameParams.frameOf(editField);
        frame.width = width;
        editField.setLayoutParams(frame);

        return editField;
    }

    @Override
    public final void onWidthChanged(int width) {
        // keyboardHeight is read before super, which may update it. The dialog is recentered on
        // originalFrame only if that earlier height was non-zero and the dialog is attached.
        int oldHeight = keyboardHeight;

        super.onWidthChanged(width);

        if (oldHeight == 0)
            return;

        if (getParent() == null)
            return;

        // ensure stays vertically centered
        setCenter(originalFrame.center());
    }

    @Override
    public final void onHeightChanged(int height) {
        // Acts only on the change from a zero keyboardHeight, and only while attached. If the
        // space below the dialog is less than height plus keyboardSpacing, the dialog moves up.
        // Example: parent 1000, keyboardHeight 400, spacing 20, dialog height 300 gives top 280.
        int oldHeight = keyboardHeight;

        super.onHeightChanged(height);

        if (oldHeight > 0)
            return;

        if (getParent() == null)
            return;

        FrameLayout.LayoutParams parentParams = FrameParams.fromView((View)getParent());

        // see if frame extends across the limit
        if (parentParams.height - getFrame().bottom() < height + ThemeResources.keyboardSpacing) {
            FrameParams localFrame = getFrame();
            localFrame.topMargin = parentParams.height - keyboardHeight - ThemeResources.keyboardSpacing - localFrame.height;
            setFrame(localFrame);
        }
    }

    @Override
    public final void onData(Object newData) {
        super.onData(newData);

        dialogInput = (DialogInput)newData;
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();

        // Pushes the stored value into the field once loading is done.
        FormPageView.setTextIfChanged(dialogInput.value, editField);
    }

    //
    // text changed callback
    //

    @Override
    public final void afterTextChanged(Editable s) {
        // Changes from other fields, or made while this field lacks focus, are not copied.
        if (focusedEditText == editField)
            dialogInput.value = s.toString();
    }

    //
    // display
    //

    @Override
    public final void show() {
        super.show();

        // show keyboard directly if no hint is set
        if (editField.getHint() == null)
            editField.postDelayed(new TaskRunner(2, editField), 100);
    }
}
