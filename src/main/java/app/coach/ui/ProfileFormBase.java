/*
 * Base for profile form pages that build labelled rows inside contentView. buildRowContainer lays
 * out a row from a FieldStyle right to left: an optional chevron, an optional hint label and then
 * the main label. It then sizes the row to its tallest child and aligns all children to one top
 * edge. buildRowWithView and buildSwitchRow add a switch or segmented control on the right edge of
 * such a row. Hint labels are tagged with tagKey, which onData renews, so findTaggedTextView can
 * find them again.
 */
package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.SegmentedSwitch;
import app.widget.SwitchOption;
import app.widget.ButtonView;
import app.widget.TextParams;

public abstract class ProfileFormBase extends FormPageView {
    // marks the value label of a row so that it can be found again
    public Object tagKey;

    /**
     * The default row uses the accent colour with enabled off and hidden on; hidden makes
     * buildRowContainer register this page as the row's click listener.
     */
    public static FieldStyle createDefaultRow() {
        FieldStyle x = new FieldStyle();
        x.typeface = ThemeResources.fontDefault;
        x.textColor = ThemeResources.colorAccent;
        x.enabled = false;
        x.hidden = true;
        return x;
    }

    public static FieldStyle createCompactRow(boolean first) {
        FieldStyle x = new FieldStyle();
        x.typeface = ThemeResources.fontCompact;
        x.textColor = ThemeResources.colorWhiteAlpha80;
        // The first compact row gets one grid unit of top padding, every later one four.
        x.padding = ThemeResources.gridUnit * (first ? 1 : 4);
        return x;
    }

    public static FieldStyle createSeparatorRow(FramedView f) {
        // When a frame is given, it is first shortened by two grid units.
        if (f != null) {
            FrameParams fp = f.getFrame();
            fp.height -= ThemeResources.gridUnit * 2;
            f.setFrame(fp);
        }
        FieldStyle x = new FieldStyle();
        x.typeface = ThemeResources.fontTitle;
        x.textColor = ThemeResources.colorWhiteAlpha60;
        x.padding = ThemeResources.gridUnit;
        return x;
    }

    @Override
    public void onData(Object data) {
        super.onData(data);
        // A fresh key on each onData means labels tagged before it no longer match
        // findTaggedTextView.
        tagKey = new Object();
    }

    public final TextView findTaggedTextView(ViewGroup layout) {
        if (layout == null)
            return null;
        // Only direct children are checked, and a match is by identity with tagKey, which
        // buildRowContainer sets on hint labels.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v.getTag() == tagKey) {
                return (TextView) v;
            }
        }
        return null;
    }

    public ProfileFormBase(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }

    /**
     * Adds a row to contentView and returns it. The left margin is leftMargin when set, otherwise
     * defaultPadding; the right margin is limit when set, otherwise the same as the left margin.
     */
    public final FramedView buildRowContainer(FieldStyle inputStyle) {

        int leftMargin = inputStyle.leftMargin != null ? inputStyle.leftMargin : defaultPadding();
        int rightMargin = leftMargin;
        if (inputStyle.limit != null)
            rightMargin = inputStyle.limit;

        FieldStyle style = inputStyle;
        FramedView rowOuter = new FramedView(getContext(), null, null);
        contentView.addView(rowOuter);
        // The row width is the content width less both margins; its height starts at 0 and is set
        // once the children are measured.
        rowOuter.setFrameBounds(leftMargin, style.gravity, contentView.getBounds().width - leftMargin - rightMargin, 0);

        int marginRight = rowOuter.getBounds().width;

        // The chevron takes the right edge, and marginRight then moves to two grid units left of
        // it for the views placed next.
        if (style.selected) {
            TextParams param = new TextParams();
            param.text = IconTypefaces.glyphFor(IconName.chevronRight);
            param.typeface = IconTypefaces.typefaceFor(IconName.chevronRight);
            param.textSize = ThemeResources.iconTextSize;
            param.textColor = ThemeResources.colorWhite;
            View label = addTextView(rowOuter, param);

            FrameParams fp = FrameParams.fromView(label);
            fp = fp.offset(marginRight - label.getLayoutParams().width, 0);

            FrameParams.setViewFrame(label, fp);
            marginRight = FrameParams.frameOf(label).leftMargin - ThemeResources.gridUnit * 2;
        }

        if (style.hint != null) {
            TextParams param = new TextParams();
            param.text = style.hint;
            // The hint gets two thirds of the row width and is right-aligned at marginRight; in a
            // 300-wide row without a chevron, a 200-wide hint sits at 100, leaving marginRight at
            // 100 minus one grid unit.
            param.frame = new FrameParams(0, 0, (int) (rowOuter.getBounds().width * (2.0 / 3)), 0);
            param.typeface = style.typeface;
            param.gravity = Gravity.RIGHT;
            param.textColor = style.textColor;
            View label = addTextView(rowOuter, param);

            FrameParams fp = FrameParams.fromView(label);
            fp = fp.offset(marginRight - label.getLayoutParams().width, 0);

            FrameParams.setViewFrame(label, fp);
            label.setTag(tagKey);

            marginRight = FrameParams.frameOf(label).leftMargin - ThemeResources.gridUnit;
        }

        int maxLabelWidth = marginRight;
        if (style.hint != null) {
            // The main label gets what is left left of marginRight, capped at two thirds of the
            // row when there is a hint.
            maxLabelWidth = Math.min(maxLabelWidth, (int) (rowOuter.getBounds().width * (2.0 / 3)));
        }

        TextParams param = new TextParams();
        param.text = style.label;
        param.frame = new FrameParams(0, 0, maxLabelWidth, 0);
        param.typeface = style.typeface;
        param.textSize = style.textSize;
        param.textColor = style.textColor;
        addTextView(rowOuter, param);

        //{ HEADER HEIGHT ---------------------------------------------------------

        int headerHeight = 0;
        for (int i = 0; i < rowOuter.getChildCount(); i++) {
            View v = rowOuter.getChildAt(i);
            headerHeight = Math.max(headerHeight, v.getLayoutParams().height);
        }

        FrameParams fp = rowOuter.getFrame();
        // The row height is the tallest child plus the top padding and the spacing.
        fp.height = headerHeight + style.padding + style.spacing;
        rowOuter.setFrame(fp);

        //} HEADER HEIGHT ---------------------------------------------------------

        // align all
        for (int i = 0; i < rowOuter.getChildCount(); i++) {
            View v = rowOuter.getChildAt(i);
            // Each child keeps its x but is centred at padding plus half its own height, so all
            // children share the same top edge at padding.
            FrameParams.centerViewAt(v, FrameParams.centerOf(v).x, style.padding + v.getLayoutParams().height / 2);
        }
        FramedView.addDividers(getContext(), rowOuter, false, style.enabled);

        if (style.hidden || style.selected) {
            // Hidden or selected rows send taps to this page's click handler.
            rowOuter.setOnClickListener(this);
        }

        return rowOuter;
    }

    public final Object[] buildRowWithView(FieldStyle inputStyle) {
        FramedView rowOuter = buildRowContainer(inputStyle);
        View control = createSwitch(rowOuter);
        // The control is set flush with the row's right edge and centred vertically; callers get
        // the row and the control, in that order.
        FrameParams.centerViewAt(control, rowOuter.getBounds().width - control.getLayoutParams().width / 2, rowOuter.getBounds().centerY());
        return new Object[]{rowOuter, control};
    }

    @SuppressWarnings("unchecked")
    public final Object[] buildSwitchRow(ArrayList<SwitchOption> options, Integer selectedOption, FieldStyle inputStyle) {
        FramedView rowOuter = buildRowContainer(inputStyle);
        SegmentedSwitch control = addSwitchGroup(rowOuter, options.toArray(new SwitchOption[0]), selectedOption);
        // once per switch: size every segment to its title and place the segments side by side
        if (!control.frozen) {
            control.frozen = true;
            FrameParams switchFrame = control.getFrame();
            switchFrame.width = 0;
            for (ButtonView segment : control.itemViews) {
                segment.getLabelTitle().setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize(segment.getLabelTitle(), 0)));
                FrameParams segmentFrame = segment.getFrame();
                segmentFrame.leftMargin = switchFrame.width;
                // Each segment is as wide as its title plus its own height; a title 80 wide in a
                // segment 30 high gives 110, and the next segment starts at 110.
                segmentFrame.width = (int) ((float) segment.getLabelTitle().getLayoutParams().width + segment.getBounds().height);
                segment.setFrame(segmentFrame);
                switchFrame.width = segmentFrame.right();
            }
            control.setFrame(switchFrame);
        }
        // Centring at the row width less half the switch width puts the switch's right edge on the
        // row's right edge; a 110-wide switch in a 300-wide row is centred at 245.
        control.moveCenter(rowOuter.getBounds().width - control.getBounds().centerX(), rowOuter.getBounds().centerY());
        control.setSwitchListener(this);
        return new Object[]{rowOuter, control};
    }
}
