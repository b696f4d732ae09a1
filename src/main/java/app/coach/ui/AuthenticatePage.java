/*
 * Builds a sign-in wizard step around a ContainerAuthenticate, which onData stores. initListeners
 * lays out a mail field, a remember-me switch with its help button, an optional alternative
 * sign-in button and a bottom arrow button; it reads container.errorCallback, so onData must
 * already have run. Typing in the mail field writes username, clears password and fires an "error"
 * change. onUpdate then mirrors the container back into the field's error state, the error label
 * and the switch. Clicks are routed to the container's callbacks.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.model.Observable;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.BarState;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.TutorialOverlay;
import app.widget.ViewSpec;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.ui.theme.CoachBackgrounds;
import app.fitness.codes.WorkoutCodes;

import app.core.Action;
import app.util.Strings;
import app.util.ExerciseUtils;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerAuthenticate;

public final class AuthenticatePage extends WizardScreen {
    /**
     * Set in onData and read by layout, by the text, check and click handlers, and by onUpdate.
     */
    public ContainerAuthenticate container;
    public ErrorEditText mailField;
    public SwitchCompat easyCheckbox;
    public ButtonView easyHelpButton;
    public TextView errorView;
    public ButtonView googleButton;
    public ButtonView arrowButton;

    @Override
    public final String getSubtitleText() {
        return Strings.get(R.string.authenticate_text);
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);
        // The base call runs first; data of any other type makes this cast throw
        // ClassCastException.
        this.container = (ContainerAuthenticate) data;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        this.backgroundImageResId = CoachBackgrounds.pickImage("529165e0");
        ErrorEditText field = createInputField(this.contentView, R.string.authenticate_mail);
        this.mailField = field;
        FrameParams fieldFrame = FrameParams.frameOf(field);
        int subtitleBottom = FrameParams.frameOf(this.hintLabel).bottom();
        int offsetY = ThemeResources.spacing8;
        boolean showGoogle = false;
        // The mail field is positioned through WorkoutCodes.lookupAtIndex, starting from the hint
        // label's bottom with spacing8 as the gap.
        field.setLayoutParams(WorkoutCodes.lookupAtIndex(offsetY, 2, subtitleBottom, fieldFrame, 0));
        ExerciseUtils.applyInputType(this.mailField, 9);
        FramedView easyCheckboxHolder = new FramedView(getContext(), null, null);
        this.contentView.addView(easyCheckboxHolder);
        // The holder starts spacing8 below the mail field and spans the content width minus the
        // default padding on both sides; its zero height is replaced once its children are
        // measured.
        easyCheckboxHolder.setFrameBounds(0, FrameParams.frameOf(this.mailField).bottom() + ThemeResources.spacing8, this.contentView.getBounds().width - defaultPadding() * 2, 0);
        this.easyCheckbox = createSwitch(easyCheckboxHolder);
        TextParams easyHelpTextSpec = new TextParams();
        easyHelpTextSpec.text = Strings.get(R.string.authenticate_easy_text);
        // The label starts spacing8 right of the switch and takes the rest of the holder width.
        // Example: holder width 300, switch right 50 and spacing8 8 give x 58 and width 242.
        easyHelpTextSpec.frame = new FrameParams(FrameParams.frameOf(this.easyCheckbox).right() + ThemeResources.spacing8, 0, easyCheckboxHolder.getBounds().width - FrameParams.frameOf(this.easyCheckbox).right() - ThemeResources.spacing8, 0);
        easyHelpTextSpec.textColor = ThemeResources.colorWhite;
        View easyText = createTextView(easyCheckboxHolder, easyHelpTextSpec);
        // size the holder to the switch and its label and center it horizontally
        FrameParams easyCheckboxHolderFrame = easyCheckboxHolder.getFrame();
        // Because the label sits right of the switch, the label's right edge is the combined width
        // of both.
        easyCheckboxHolderFrame.width = FrameParams.frameOf(easyText).right();
        // Example: content width 360 and holder width 250 give a left margin of 55.
        easyCheckboxHolderFrame.leftMargin = (this.contentView.getBounds().width - easyCheckboxHolderFrame.width) / 2;
        // The taller of switch and label sets the row height, so both can be vertically centered
        // in it.
        easyCheckboxHolderFrame.height = Math.max(this.easyCheckbox.getLayoutParams().height, easyText.getLayoutParams().height);
        SwitchCompat checkbox = this.easyCheckbox;
        int easyCheckboxCenterX = FrameParams.centerOf(checkbox).x;
        int easyCheckboxCenterY = easyCheckboxHolderFrame.height / 2;
        if (checkbox != null) {
            // Keeps the switch's x and moves it to the row's vertical middle.
            FrameParams.centerViewAt(checkbox, easyCheckboxCenterX, easyCheckboxCenterY);
        }
        FrameParams.centerViewAt(easyText, FrameParams.centerOf(easyText).x, easyCheckboxHolderFrame.height / 2);
        ShapeKind textShape = ShapeKind.text;
        ButtonView helpButton = createButton(easyCheckboxHolder, textShape, null);
        this.easyHelpButton = helpButton;
        Typeface easyHelpTypeface = ThemeResources.regularTypeface;
        float easyHelpTextSize = ThemeResources.textSize12;
        helpButton.labelTitle.setTypeface(easyHelpTypeface);
        helpButton.labelTitle.setTextSize(0, easyHelpTextSize);
        this.easyHelpButton.setTitle(Strings.get(R.string.authenticate_easy_text_help));
        int helpCenterX = easyCheckboxHolderFrame.width / 2;
        int holderHeight = easyCheckboxHolderFrame.height;
        // The help button is centered horizontally in the holder, and its top edge equals the row
        // height, so it sits just under the switch row. Example: row height 40 and button height
        // 24 give center y 52.
        this.easyHelpButton.moveCenter(helpCenterX, this.easyHelpButton.getLayoutParams().height / 2 + holderHeight);
        // The holder then grows to the help button's bottom, so content placed later starts below
        // it.
        easyCheckboxHolderFrame.height = this.easyHelpButton.getFrame().bottom();
        easyCheckboxHolder.setFrame(easyCheckboxHolderFrame);
        // enlarge the touch area of the help button
        FrameParams easyHelpButtonFrame = FrameParams.frameOf(this.easyHelpButton);
        int inset = -ThemeResources.spacing8;
        FrameParams.setViewFrame(this.easyHelpButton, easyHelpButtonFrame.inset(inset, inset));
        // The "or" label starts two spacing8 units below the holder.
        int orLabelTop = ThemeResources.spacing8 * 2 + easyCheckboxHolder.getFrame().bottom();
        Action googleAction = this.container.errorCallback;
        // The boolean from errorCallback.perform(null, true) decides whether the "or" label and
        // the alternative button appear; with no callback, or a false result, googleButton stays
        // null.
        if (googleAction != null && googleAction.perform(null, true)) {
            showGoogle = true;
        }
        if (showGoogle) {
            TextParams orSpec = new TextParams();
            orSpec.text = Strings.get(R.string.authenticate_or);
            orSpec.top = orLabelTop;
            orSpec.typeface = ThemeResources.lightTypeface;
            orSpec.gravity = 17;
            orSpec.textColor = ThemeResources.colorWhiteAlpha80;
            int orLabelBottom = FrameParams.frameOf(createTextView(this.contentView, orSpec)).bottom();
            if (showGoogle) {
                // The alternative button's top lands two spacing8 units under the "or" label;
                // moveCenter takes a center, so half the button height is added.
                int googleButtonTop = ThemeResources.spacing8 * 2 + orLabelBottom;
                this.googleButton = createButton(this.contentView, textShape, R.string.authenticate_button_google);
                this.googleButton.moveCenter(this.contentView.getBounds().width / 2, this.googleButton.getFrame().height / 2 + googleButtonTop);
            }
        }
        // relayout is called once all contentView children exist, before the arrow is added to the
        // page itself rather than to contentView.
        relayout();
        ViewSpec arrowSpec = new ViewSpec();
        arrowSpec.parent = this;
        arrowSpec.shape = ShapeKind.icon;
        arrowSpec.icon = IconName.arrowUp;
        arrowSpec.ripple = ThemeResources.textSize28;
        arrowSpec.marginStart = arrowSpec.marginBottom = ThemeResources.spacing8;
        this.arrowButton = addBadge(arrowSpec);
        // The arrow is centered horizontally on the page and shares the vertical center of
        // backButton2.
        this.arrowButton.moveCenter(getBounds().centerX(), backButton2.getCenter().y);
        // errorView is tied to the mail field and is filled by onUpdate.
        this.errorView = createHiddenLabel(this.mailField);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only edits in the mail field count; focusedEditText is compared by identity.
        if (this.focusedEditText == this.mailField) {
            this.container.username = s.toString();
            ContainerAuthenticate authenticate = this.container;
            // Editing clears password, which onUpdate shows as the error text, so the field stops
            // showing as erroneous.
            authenticate.password = null;
            authenticate.notifyChange(null, null, "error");
            onUpdate();
        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // A non-null password marks the field erroneous and is also the text shown in errorView;
        // null clears both.
        this.mailField.setErroneous(this.container.password != null);
        setLabelText(this.errorView, this.container.password);
        // Syncs the switch with rememberMe.
        setCheckedSilently(this.easyCheckbox, this.container.rememberMe);
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == this.easyCheckbox) {
            // Only the switch writes rememberMe; other compound buttons are ignored.
            this.container.rememberMe = checked;
        }
    }

    /**
     * Only this page shrinks its scroll view while the keyboard is open.
     */
    @Override
    public final boolean isScrollable() {
        return true;
    }

    @Override
    public final String getDescription() {
        return Strings.get(R.string.authenticate_navigation_title);
    }

    @Override
    public final void onStateChanged(Observable o, String type, Object item, Object currentItem) {
        super.onStateChanged(o, type, item, currentItem);
        // Only "error" changes from this page's own container trigger a refresh; type must be
        // non-null here, or equals throws.
        if (o == this.container && type.equals("error")) {
            onUpdate();
        }
    }

    @Override
    public final void onViewClick(View v) {
        super.onViewClick(v);
        // The help button opens a tutorial overlay anchored to the switch, the arrow runs
        // successCallback and the alternative button runs errorCallback; when googleButton is
        // null, the last branch never matches.
        if (v == this.easyHelpButton) {
            Context context = getContext();
            BarState infoBarItem = new BarState();
            infoBarItem.name = Strings.get(R.string.authenticate_easy_text_help_text);
            infoBarItem.view = this.easyCheckbox;
            new TutorialOverlay(context, null, infoBarItem).show();
        } else if (v == this.arrowButton) {
            this.container.successCallback.execute();
        } else if (v == this.googleButton) {
            this.container.errorCallback.execute();
        }
    }

    public AuthenticatePage(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }
}
