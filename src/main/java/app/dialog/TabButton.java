package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import app.widget.BadgeView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;

/**
 * One tab of the tab bar: the icon above the title, both centred in the frame, and a badge on
 * the icon's top right corner while the tab has badge text. A title of 0 shows no title.
 */
public final class TabButton extends FramedView {
    public TextView iconView;
    public TextView titleView;
    public BadgeView badgeView;

    public TabButton(int titleRes, IconName icon, FrameParams frame, Context context) {
        super(context, frame, null);
        TextParams iconParams = new TextParams();
        iconParams.text = IconTypefaces.glyphFor(icon);
        iconParams.typeface = IconTypefaces.typefaceFor(icon);
        iconParams.textSize = ThemeResources.scaledTextSizeB;
        iconParams.gravity = Gravity.CENTER;
        iconParams.textColor = ThemeResources.colorWhite;
        this.iconView = addTextView(this, iconParams);
        TextParams titleParams = new TextParams();
        titleParams.text = titleRes != 0 ? Strings.get(titleRes) : null;
        titleParams.typeface = ThemeResources.regularTypeface;
        titleParams.textSize = ThemeResources.textSize10;
        titleParams.gravity = Gravity.CENTER;
        titleParams.textColor = ThemeResources.colorWhite;
        this.titleView = addTextView(this, titleParams);
        // The icon and title are stacked and the pair is centred vertically.
        int iconHeight = this.iconView.getLayoutParams().height;
        int top = (getBounds().height - iconHeight - this.titleView.getLayoutParams().height) / 2;
        FrameParams.setViewFrame(this.iconView, FrameParams.frameOf(this.iconView).offset(0, top));
        FrameParams.setViewFrame(this.titleView, FrameParams.frameOf(this.titleView).offset(0, top + iconHeight));
        this.badgeView = new BadgeView(context);
        addView(this.badgeView);
    }

    public void setTitleColor(int color) {
        this.iconView.setTextColor(color);
        this.titleView.setTextColor(color);
    }

    /**
     * A null text hides the badge.
     */
    public void setBadge(String text) {
        this.badgeView.setBadge(text);
        FrameParams iconFrame = FrameParams.frameOf(this.iconView);
        this.badgeView.moveCenter(iconFrame.right(), iconFrame.topMargin);
    }
}
