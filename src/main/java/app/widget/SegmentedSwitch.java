/*
 * Pill-shaped control made of equal-width buttons, one per SwitchOption, with at most one button
 * selected. onData unpacks an Object[] holding the options and the initial index, and
 * initListeners builds a button for each option. relayout splits the width evenly among the
 * buttons, and onUpdate recolours them from their selected flags. A click on an unselected button
 * moves the selection to it and reports its option to the SwitchListener.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.ArrayList;

import app.ui.theme.ThemeResources;

public final class SegmentedSwitch extends FramedView {

    public SwitchOption[] options;
    public Integer selectedIndex;
    public ArrayList<ButtonView> itemViews;
    public SwitchListener switchListener;

    /**
     * While set, relayout leaves the buttons where they are.
     */
    public boolean frozen;

    public SegmentedSwitch(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void relayout() {
        if (frozen) {
            return;
        }
        if (itemViews == null || itemViews.size() == 0) {
            return;
        }
        // Integer division: with a width of 301 and three buttons, each button is 100 wide and the
        // last pixel stays empty.
        int w = getBounds().width / itemViews.size();
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setFrameBounds(i * w, 0, w, getBounds().height);
        }
    }

    @Override
    public final void onData(Object data) {
        if (data != null) {
            // Expects args[0] to be a SwitchOption array and args[1] the selected index or null;
            // null data leaves options and itemViews unset.
            final Object[] args = (Object[]) data;
            options = (SwitchOption[]) args[0];
            selectedIndex = (Integer) args[1];
            itemViews = new ArrayList<>();
        }
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        setFrameBounds(0, 0, 0, ThemeResources.dpToPx(36));

        // Half the height as the corner radius makes both ends fully round.
        final float round = (float) getBounds().height / 2;
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(round);
        shape.setColor(ThemeResources.colorBlack);
        setBackground(shape);

        if (options != null) {
            for (int index = 0; index < options.length; index++) {
                final SwitchOption option = options[index];
                ButtonView button = createButton(this, ShapeKind.rounded, null);
                if (option.title != null) {
                    button.setTitle(option.title);
                } else {
                    // An option without a title falls back to its int value.
                    button.setTitle(option.value);
                }
                button.setSelected(selectedIndex != null && index == selectedIndex);
                itemViews.add(button);
            }
        }
        onUpdate();
    }

    @Override
    public final void onUpdate() {
        setAlpha(isEnabled() ? 1f : .3f);

        if (itemViews != null) {
            for (ButtonView button : itemViews) {
                // A disabled switch takes no clicks and is drawn at 30% opacity.
                button.setClickable(isEnabled());
                button.setBackgroundColor(button.isSelected() ? ThemeResources.colorAccent : Color.TRANSPARENT);
                button.setTitleColor(button.isSelected() ? ThemeResources.colorDark : ThemeResources.colorAccent);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        onUpdate();
    }

    public void setSwitchListener(SwitchListener listener) {
        this.switchListener = listener;
    }

    @Override
    public final void onViewClick(View view) {
        if (!itemViews.contains(view)) {
            return;
        }
        int index = itemViews.indexOf(view);
        // Clicking the already selected button does nothing, and the listener is not notified.
        if (view.isSelected()) {
            return;
        }
        // All buttons are cleared first so only the clicked one ends up selected.
        for (ButtonView button : itemViews) {
            button.setSelected(false);
        }
        view.setSelected(true);
        onUpdate();
        if (this.switchListener != null) {
            // The index matches options because buttons were added in option order.
            switchListener.onOptionSelected(this, options[index]);
        }
    }
}
