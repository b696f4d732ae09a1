/*
 * Shows a centred title, a text below it and an action button for a ContainerCoachPurchased.
 * onData keeps the container, onUpdate enables the button only while its onBuy action would be
 * accepted, and a tap on the button runs that action. onUpdate and onViewClick read the container,
 * so onData has to run before either.
 */
package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.ui.theme.ThemeResources;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.TextParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachPurchased;

/**
 * The coach tab of a subscriber without a plan: a welcome text and the button that starts the
 * plan wizard (onBuy).
 */
public final class CoachPurchasedPage extends FormPageView {

    public ContainerCoachPurchased purchased;
    public ButtonView startButton;

    public CoachPurchasedPage(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);
        // Kept for onUpdate and onViewClick, which both read it.
        purchased = (ContainerCoachPurchased) data;
    }

    @Override
    public final String getDescription() {
        return Strings.get(R.string.tab_button_coach);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        TextParams titleParams = new TextParams();
        titleParams.text = Strings.get(R.string.coach_purchased_title);
        // The title starts two spacing units below the top of the content.
        titleParams.top = ThemeResources.spacing8 * 2;
        titleParams.typeface = ThemeResources.titleTypeface;
        titleParams.textSize = ThemeResources.textSizeTitle;
        titleParams.gravity = Gravity.CENTER;
        titleParams.textColor = ThemeResources.colorWhite;
        TextView titleView = createTextView(contentView, titleParams);
        TextParams textParams = new TextParams();
        textParams.text = Strings.get(R.string.coach_purchased_text);
        // The text goes one spacing unit below the title's bottom edge, so the title view has to
        // be created first.
        textParams.top = FrameParams.frameOf(titleView).bottom() + ThemeResources.spacing8;
        textParams.gravity = Gravity.CENTER;
        textParams.textColor = ThemeResources.colorWhiteAlpha80;
        createTextView(contentView, textParams);
        startButton = createActionButton(R.string.coach_purchased_button);
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // With validateOnly true the handler only answers, without acting. A missing onBuy, or one
        // whose handler has been released, disables the button.
        startButton.setEnabled(purchased.onBuy != null && purchased.onBuy.perform(null, true));
    }

    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);
        if (view == startButton) {
            // execute performs the action for real, with no data.
            purchased.onBuy.execute();
        }
    }
}
