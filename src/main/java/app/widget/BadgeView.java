/*
 * A small counter badge that shows its text and hides itself when there is no badge text. The
 * Boolean data given at construction picks the filled style (black text on an accent pill with
 * extra padding) or the outline style (translucent white text). setCount feeds setBadge, which
 * stores the text and calls onUpdate to resize the frame to the text width and recentre the text.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import app.ui.theme.ThemeResources;

public final class BadgeView extends FramedView {

    public TextView badgeText;
    public boolean filled;
    public String badge;
    public int count;


    public BadgeView(final Context context) {
        // Supplies Boolean true as data, which onData reads as the filled flag.
        super(context, null, true);
    }

    public BadgeView(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }

    @Override
    public final void onData(Object data) {
        // The data must be a non-null Boolean, or the cast or unboxing throws.
        filled = (Boolean) data;
        count = 0;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        final TextParams p = new TextParams();
        p.text = String.valueOf(0);
        p.typeface = ThemeResources.blackTypeface;
        p.textSize = ThemeResources.textSize13;
        p.textColor = filled ? ThemeResources.colorBlack : ThemeResources.colorWhiteAlpha80;
        badgeText = addTextView(this, p);
        FrameParams frame = FrameParams.fromView(badgeText);
        // Filled badges get a quarter of spacing8 in extra height, using integer division: 8 gives
        // 2.
        if (filled) frame.height = frame.height + ThemeResources.spacing8 / 4;
        setFrame(frame);
        setClickable(false);
        // Starts hidden; only onUpdate shows it, and only once the badge text is non-null.
        setVisibility(GONE);
    }

    public int getCount() {
        return count;
    }

    @Override
    public final void onUpdate() {
        setVisibility(badge == null ? GONE : VISIBLE);
        if (filled) {
            final GradientDrawable drawable = new GradientDrawable();
            // A corner radius of half the height rounds both ends fully into a pill shape.
            drawable.setCornerRadius(getBounds().height / 2);
            drawable.setColor(ThemeResources.colorAccent);
            setBackgroundDrawable(drawable);
        }
        badgeText.setText(badge);
        // Lays the text out at the origin at its measured size; the badge width is then taken from
        // that width.
        FrameParams.setViewFrame(badgeText, new FrameParams(Point2.origin(), measureSize(badgeText, 99999)));
        FrameParams frame = getFrame();
        frame.width = badgeText.getLayoutParams().width;
        // Filled badges add spacing8 of horizontal padding around the text.
        if (filled) frame.width = frame.width + ThemeResources.spacing8;
        setFrame(frame);
        // Centring after setFrame uses the new bounds, so the text sits in the middle of the
        // resized badge.
        FrameParams.centerViewAtPoint(badgeText, getBounds().center());
    }

    public void setBadge(String text) {
        badge = text;
        onUpdate();
    }

    public void setCount(int count) {
        this.count = count;
        // Zero or negative counts clear the text, which hides the badge: setCount(3) shows "3",
        // while setCount(0) hides it.
        setBadge(count > 0 ? String.valueOf(count) : null);
    }

}
