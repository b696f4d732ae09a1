/*
 * Achievement dialog for a DialogPin. onData stores the pin; initListeners stacks the optional
 * "new" texts, the icon, title, date and description downward with a running nextTop, then
 * animates the dialog to the total height. show starts a pulsing scale on the icon and setHidden
 * stops it. A share button is added only when onLoad.perform(null, true) returns true; clicking it
 * sends navigation args with the sender to onLoad. onData must run before initListeners.
 */
package app.coach.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Strings;
import app.model.ViewHolderSet;
import app.training.TrackingEvent;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.ViewSpec;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.DialogPin;

import java.util.Locale;

/**
 * Dialog that shows an achievement.
 */
public final class PinView extends DialogPopupView {
    public DialogPin pinData; // the data
    public ButtonView shareButton2;
    public ImageView pinImage;

    //
    // initialization
    //

    public PinView(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    @Override
    public final void setHidden() {
        super.setHidden();

        // stop animation
        if (pinImage != null)
            pinImage.clearAnimation();
    }

    @Override
    public final void onData(Object newData) {
        super.onData(newData);

        pinData = (DialogPin)newData;
    }

    @Override
    public final void initListeners() {
        super.initListeners();

        // nextTop is the running y position; each block sets it to its own bottom plus any gap.
        int nextTop = buttonMargin;

        // show "new" title
        if (pinData.pin.achieved) {
            TextParams params = new TextParams();

            params.text = Strings.get(R.string.pin_new_title);
            params.top = nextTop;
            // Takes the close button's width when there is one, and buttonMargin otherwise.
            params.width = closeButton != null ? closeButton.getFrame().width : buttonMargin;
            params.textSize = ThemeResources.titleTextSize;
            params.gravity = Gravity.CENTER;
            params.textColor = ThemeResources.colorWhite;

            TextView label = createTextView(contentView, params);

            // show below close button?
            nextTop = closeButton != null ? closeButton.getFrame().bottom() : 0;
            // or below title with gap?
            nextTop = Math.max(nextTop, FrameParams.frameOf(label).bottom() + ThemeResources.gridSpacing);

            // show text
            params = new TextParams();

            params.text = Strings.get(R.string.pin_new_text);
            params.top = nextTop;
            params.width = buttonMargin;
            params.typeface = ThemeResources.lightTypeface;
            params.gravity = Gravity.CENTER;
            params.textColor = ThemeResources.colorWhite;

            label = createTextView(contentView, params);

            nextTop = FrameParams.frameOf(label).bottom() + 2 * ThemeResources.gridSpacing;
        }

        // show hand drawn logo
        if (pinData.pin.icon != null) {
            // Looks up the icon by name as a mipmap resource. An id of 0 means not found: no image
            // is added and nextTop does not move. When icon is null, one grid spacing is added
            // instead.
            int id = getContext().getResources().getIdentifier(pinData.pin.icon, "mipmap", getContext().getPackageName());

            if (id > 0) {
                ImageView image = FramedView.addImage(getContext(), contentView, id);

                // center it
                FrameParams frame = FrameParams.frameOf(image);
                frame.topMargin = nextTop;
                // Centered horizontally: content center 200 and width 120 give left 140.
                frame.leftMargin = contentView.getBounds().centerX() - frame.width / 2;

                image.setLayoutParams(frame);

                nextTop = frame.bottom() + 2 * ThemeResources.gridSpacing;

                // dim the image while the pin is not achieved
                if (pinData.pin.achievedOn == null) {
                    image.setColorFilter(ThemeResources.colorWhite);
                    image.setAlpha(0.3f);
                }

                pinImage = image;
            }
        } else
            nextTop += ThemeResources.gridSpacing;

        // show pin title
        {
            // The title is upper-cased; a null title is passed as null.
            TextView label = createLabel(contentView, pinData.pin.title != null ? pinData.pin.title.toUpperCase() : null, nextTop);
            FrameParams frame = FrameParams.frameOf(label);

            frame.leftMargin = contentView.getBounds().centerX() - frame.width / 2;
            label.setLayoutParams(frame);
            label.setGravity(Gravity.CENTER);

            nextTop = frame.bottom();
        }

        // show achievement date
        if (pinData.pin.achievedOn != null) {
            TextParams params = new TextParams();
            TextView label;

            nextTop += ThemeResources.gridSpacing;

            // The date, with year, is inserted into the pin_achievedon format string.
            params.text = String.format(Locale.getDefault(), Strings.get(R.string.pin_achievedon), DateUtils.formatDateTime(getContext(), pinData.pin.achievedOn.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            params.top = nextTop;
            params.typeface = ThemeResources.lightTypeface;
            params.textSize = ThemeResources.smallTextSize;
            params.gravity = Gravity.CENTER;
            params.textColor = ThemeResources.colorWhite;

            label = createTextView(contentView, params);

            nextTop = FrameParams.frameOf(label).bottom();
        }

        // show achievement text
        {
            nextTop += 2 * ThemeResources.gridSpacing;

            TextParams params = new TextParams();
            FrameParams frame;
            TextView label;

            // Shows achievedText once achievedOn is set, pendingText before that. Unit tags are
            // replaced with pin.unitSystem.
            params.text = UnitFormatter.replaceUnitTags(pinData.pin.achievedOn != null ? pinData.pin.achievedText : pinData.pin.pendingText, pinData.pin.unitSystem);
            params.top = nextTop;
            params.typeface = ThemeResources.lightTypeface;
            params.gravity = Gravity.CENTER;
            params.textColor = ThemeResources.colorWhiteAlpha60;

            label = createTextView(contentView, params);

            frame = FrameParams.frameOf(label);
            nextTop = frame.bottom();
        }

        // final height of dialog set we now know
        nextTop += buttonMargin;
        // The dialog height is the last bottom plus buttonMargin, e.g. 480 + 24 gives 504.
        animateHeight(nextTop);

        // share button
        if (pinData.onLoad != null) {
            // The share button is created only when perform(null, true) returns true; it is an
            // icon button inset by buttonMargin.
            if (pinData.onLoad.perform(null, true)) {
                ViewSpec spec = new ViewSpec();

                spec.parent = contentView;
                spec.shape = ShapeKind.icon;
                spec.alignment = IconName.shareNodes;
                spec.marginStart = spec.marginTop = buttonMargin;
                spec.cornerRadius = ThemeResources.cornerRadius;

                shareButton2 = addButton(spec);

                shareButton2.setFrame(shareButton2.getBounds());
            }
        }
    }

    @Override
    public final void show() {
        super.show();

        // animate pin
        if (pinImage != null) {
            // Scales between 100 % and 90 % around the image center, reversing each 500 ms pass
            // with ease-in-out and repeating without end.
            Animation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, pinImage.getLayoutParams().width / 2.0f, pinImage.getLayoutParams().height / 2.0f);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(500);

            pinImage.startAnimation(animation);
        }
    }

    //
    // tracking (override to add fields)
    //

    @Override
    public TrackingEvent getTrackingViewAction() {
        TrackingEvent action = super.getTrackingViewAction();

        // Adds the pin's trackingId with "3" to the event built by super.
        action.put(pinData.pin.trackingId, "3");

        return action;
    }

    //
    // button callbacks
    //

    @Override
    public final void onViewClick(View sender) {
        // Super handles the click first; a share click then forwards the navigation args to onLoad
        // with the sender as second.
        super.onViewClick(sender);

        // default handling of some click actions
        if (sender == shareButton2) {
            ViewHolderSet args = createNavigationArgs();
            args.second = sender;
            FramedView.notifyCallback(pinData.onLoad, args);
        }
    }

    @Override
    public final ViewHolderSet createNavigationArgs() {
        ViewHolderSet args = super.createNavigationArgs();

        // shareButton2 is still null here when no share button was created.
        args.addView(shareButton2);

        return args;
    }
}
