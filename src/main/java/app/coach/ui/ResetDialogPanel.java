/*
 * Dialog for choosing between a component reset and a full reset and then triggering it. onData
 * stores the DialogReset that initListeners reads while building the layout top to bottom: title,
 * text, options title, a two-segment switch, one description view per mode, and the reset button.
 * A running y cursor drives this, and at the end the container is resized to fit. Picking a
 * segment writes the mode into resetData. onUpdate then shows the matching description and enables
 * the button only when the callback's perform(null, true) returns true. Clicking the button runs
 * callback.execute.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.DialogReset;

import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.training.RenderMode;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.SegmentedSwitch;
import app.widget.ShapeKind;
import app.widget.SwitchOption;
import app.widget.TextParams;
import app.widget.ViewSpec;

import java.util.Locale;

public final class ResetDialogPanel extends DialogPopupView {

    public SegmentedSwitch optionSwitch;
    public FramedView componentOption;
    public FramedView fullOption;
    /**
     * Mutated in place by onOptionSelected and read by onUpdate and onViewClick, so the chosen
     * mode travels back with the caller's object.
     */
    public DialogReset resetData;
    public ButtonView resetButton;


    @Override
    public final void onData(Object data) {
        super.onData(data);
        this.resetData = (DialogReset) data;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // gap is the vertical space between stacked elements, two spacing units.
        int gap = ThemeResources.spacing * 2;

        // TITLE
        TextParams titleParams = new TextParams();
        titleParams.text = Strings.get(R.string.reset_dialog_title);
        titleParams.top = buttonMargin;
        titleParams.textSize = ThemeResources.titleTextSize;
        titleParams.gravity = Gravity.CENTER;
        titleParams.textColor = ThemeResources.colorAccent;
        // Each label's bottom plus gap becomes the next element's top, so y is a running cursor
        // down the content view.
        int y = FrameParams.frameOf(addLabel(contentView, titleParams)).bottom() + gap;

        // TEXT
        TextParams textParams = new TextParams();
        textParams.text = Strings.get(R.string.reset_dialog_text);
        textParams.top = y;
        textParams.gravity = Gravity.CENTER;
        textParams.textColor = ThemeResources.colorWhiteAlpha80;
        y = FrameParams.frameOf(addLabel(contentView, textParams)).bottom() + gap;

        // OPTIONS TITLE
        TextParams optionsTitleTextParams = new TextParams();
        optionsTitleTextParams.text = Strings.get(R.string.reset_dialog_options_title);
        optionsTitleTextParams.top = y;
        optionsTitleTextParams.gravity = Gravity.CENTER;
        optionsTitleTextParams.textColor = ThemeResources.colorWhiteAlpha80;
        y = FrameParams.frameOf(addLabel(contentView, optionsTitleTextParams)).bottom() + gap;

        // SWITCH
        SwitchOption componentOption = new SwitchOption(RenderMode.component
                , Strings.get(R.string.reset_dialog_options_component_title));
        SwitchOption fullOption = new SwitchOption(RenderMode.full
                , Strings.get(R.string.reset_dialog_options_full_title));
        // Component selects segment 0, and any other mode selects segment 1 (full).
        int selectedPosition = resetData.mode == RenderMode.component ? 0 : 1;
        optionSwitch = addSwitchGroup(contentView, new SwitchOption[]{componentOption, fullOption}
                , selectedPosition);
        // The switch is moved down by y from where addSwitchGroup placed it.
        optionSwitch.setFrame(optionSwitch.getFrame().offset(0, y));
        // Selections come back to this panel through onOptionSelected.
        optionSwitch.setSwitchListener(this);
        y = optionSwitch.getFrame().bottom() + gap;

        // OPTIONS
        this.componentOption = createOptionView(RenderMode.component, y);
        this.fullOption = createOptionView(RenderMode.full, y);
        // The cursor goes below the taller of the two views so the button clears either one. For
        // example, bottoms 300 and 340 with gap 16 give y 356.
        y = Math.max(this.componentOption.getFrame().bottom()
                , this.fullOption.getFrame().bottom())
                + gap;

        // RESET BUTTON
        ViewSpec spec = new ViewSpec();
        spec.parent = this;
        spec.shape = ShapeKind.text;
        spec.text = Strings.get(R.string.reset_dialog_button_reset);
        resetButton = addButton(spec);
        // Negative insets enlarge the button by one spacing unit on every side.
        resetButton.setFrame(resetButton.getBounds().inset(
                -ThemeResources.spacing, -ThemeResources.spacing));
        // The button is centred horizontally in the content view with its top edge at y.
        resetButton.moveCenter(contentView.getBounds().width / 2
                , resetButton.getFrame().height / 2 + y);

        // RESIZE
        y = resetButton.getFrame().bottom() + buttonMargin;
        FrameLayout.LayoutParams p = FrameParams.frameOf(containerView);
        p.height =  y;
        containerView.setLayoutParams(p);
        contentView.setFrameBounds(0,0,p.width, y);
        animateHeight(y);
    }

    /**
     * Builds a full-width view at y with zero height, adds one centred label at its top, then sets
     * the view's height to the label's bottom.
     */
    public final FramedView createOptionView(final RenderMode mode, final int y) {
        FramedView view = new FramedView(getContext(), null, null);
        contentView.addView(view);
        view.setFrameBounds(0, y, contentView.getBounds().width, 0);

        String text = "";
        switch (mode) {
            case component:
                // Component mode names the test and its component. Without a test it falls back to
                // the "not available" text, and that text gets no highlighting.
                if (resetData.test != null) {
                    text = String.format(Locale.getDefault()
                            , Strings.get(R.string.reset_dialog_option_component_text)
                            , resetData.test.component.title, resetData.test.title);
                } else {
                    text = Strings.get(R.string.reset_dialog_option_component_text_na);
                }
                break;
            case full:
                text = Strings.get(R.string.reset_dialog_option_full_text);
                break;
        }
        TextParams p = new TextParams();
        p.text = text;
        p.top = 0;
        p.typeface = ThemeResources.lightTypeface;
        p.gravity = Gravity.CENTER;
        p.textColor = ThemeResources.colorWhiteAlpha80;
        TextView tv = addLabel(view, p);
        if (mode == RenderMode.component && resetData.test != null) {
            // Highlight the names in the accent color
            final Spannable sb = new SpannableString(text);
            for (String option : new String[] {
                    resetData.test.component.title, resetData.test.title }) {
                sb.setSpan(new ForegroundColorSpan(ThemeResources.colorAccent)
                        , text.indexOf(option)
                        , text.indexOf(option) + option.length()
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(sb);
        }
        FrameParams frame = view.getFrame();
        // The label sits at top 0, so its bottom is the whole height the view needs.
        frame.height = FrameParams.frameOf(tv).bottom();
        view.setFrame(frame);

        return view;
    }

    @Override
    public final void onOptionSelected(SegmentedSwitch viewSpec, SwitchOption option) {
        // Only events from optionSwitch change the mode. The option's data holds the RenderMode
        // given when the switch was built.
        if (viewSpec == optionSwitch) {
            resetData.mode = (RenderMode) option.data;
            onUpdate();
        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // The component description is visible only in component mode, and the full description
        // only in full mode.
        componentOption.setVisibility(resetData.mode != RenderMode.component ? View.GONE
                : View.VISIBLE);
        fullOption.setVisibility(resetData.mode == RenderMode.full ? View.VISIBLE : View.GONE);
        // perform(null, true) acts as the enablement check, and a null callback leaves the button
        // disabled.
        resetButton.setEnabled(resetData.callback != null && resetData.callback.perform(null, true));
    }

    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);
        if (view == resetButton) {
            resetData.callback.execute();
        }
    }

    public ResetDialogPanel(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }
}
