package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.DialogText;

import app.model.ComparableKey;
import app.model.Message;
import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.fitness.codes.WorkoutCodes;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Message dialog that stacks an optional title, subtitle, list of text/value items and an optional
 * extra view inside the container. Below that it lays out one tappable text option per message,
 * separated by grey dividers. With no messages a single OK option is used. Two options sit side by
 * side with a vertical divider, and any other count is stacked as full-width rows. If the option
 * checked at the end falls below the view's bounds, the content, container, options and dividers
 * all move up by the overflow before the height is animated. onData must run before initListeners
 * because it creates the lists that the layout and click handling fill and read.
 */
public  class TextDialogView extends DialogPopupView {

    public DialogText textData;
    public ArrayList dividerViews;
    public ArrayList optionViews;


    /**
     * Hook for subclasses to add a view of the given width below the messages. Returning null, as
     * here, adds nothing.
     */
    public View createExtraView(int width) {
        return null;
    }

    @Override
    public void onData(Object data) {
        super.onData(data);
        this.textData = (DialogText) data;
        // Both lists are recreated on each onData, and their order matches the order of the
        // options.
        dividerViews = new ArrayList();
        optionViews = new ArrayList();
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        int y = ThemeResources.spacing;
        // dh, two spacing units, is the standard vertical gap.
        int dh = y*2;

        // TITLE
        y = buttonMargin - dh;
        if (textData.title != null) {
            TextParams p = new TextParams();
            p.text = textData.title;
            p.top = y + dh;
            p.textSize = ThemeResources.titleTextSize;
            p.gravity = Gravity.CENTER;
            p.textColor = ThemeResources.colorWhite;
            TextView cv = addLabel(contentView, p);
            y = FrameParams.frameOf(cv).bottom();
        }

        // SUBTITLE
        if (textData.subtitle != null) {
            TextParams p = new TextParams();
            p.text = textData.subtitle;
            p.top = y + dh;
            p.gravity = Gravity.CENTER;
            p.textColor = ThemeResources.colorWhiteAlpha80;
            TextView cv = addLabel(contentView, p);
            y = FrameParams.frameOf(cv).bottom();
        }

        // MESSAGES
        if (textData.items != null && !textData.items.isEmpty()) {
            // One dh gap comes before the first item. Each later item gets an extra half
            // spacingLarge above it.
            y+=dh;
            for (int i = 0; i < textData.items.size(); i++) {
                // Items are cast to ComparableKey, and each item's text and value are optional and
                // stacked in that order.
                ComparableKey message = (ComparableKey) textData.items.get(i);
                if (i>0) {
                    y+= ThemeResources.spacingLarge /2;
                }
                // TEXT
                if (message.text != null) {
                    TextParams p = new TextParams();
                    p.text = message.text;
                    p.top = y;
                    p.gravity = Gravity.CENTER;
                    p.textColor = ThemeResources.colorWhiteAlpha80;
                    TextView cv = addLabel(contentView, p);
                    y = FrameParams.frameOf(cv).bottom();
                }
                // Value
                if (message.value != null) {
                    TextParams p = new TextParams();
                    p.text = message.value;
                    p.top = y;
                    p.typeface = ThemeResources.lightTypeface;
                    p.textSize = ThemeResources.valueTextSize;
                    p.gravity = Gravity.CENTER;
                    p.textColor = ThemeResources.colorWhiteAlpha80;
                    TextView cv = addLabel(contentView, p);
                    y = FrameParams.frameOf(cv).bottom();
                }
            }
        }

        // Option(s)
        ArrayList<Message> options = new ArrayList<Message>();
        // With null or empty messages, a single OK option is used. It has no entry in
        // data.messages, so clicking it falls through to onDismiss.
        if (textData.messages != null && textData.messages.length > 0) {
            options.addAll(Arrays.asList(textData.messages));
        } else {
            options.add(new Message(Strings.get(R.string.ok)));
        }

        // EXTRA VIEW (empty on this base class)
        View extraView = createExtraView(contentView.getBounds().width - ThemeResources.spacing *4);
        if (extraView != null) {
            contentView.addView(extraView);
            FrameParams efp = FrameParams.frameOf(extraView);
            efp = efp.offset(-efp.leftMargin + dh, -efp.topMargin + (y + dh));
            extraView.setLayoutParams(efp);
            y = efp.bottom();
        }
        // The content and container heights both become the cursor y, so the options below are
        // laid out relative to the container's bottom.
        FrameParams scp = contentView.getFrame();
        scp.height = y;
        contentView.setFrame(scp);
        FrameParams sp = FrameParams.frameOf(containerView);
        sp.height = y;
        FrameParams.setViewFrame(containerView, sp);

        y = FrameParams.frameOf(containerView).bottom() + dh;
        for (Message m : (ArrayList<Message>) options) {
            // An option is drawn in the regular typeface when it is the only one or marked urgent,
            // otherwise in the light typeface.
            boolean highlighted = options.size() == 1 || m.urgent;
            Context context = getContext();
            TextParams p = new TextParams();
            p.text = m.text;
            p.textColor = ThemeResources.colorAccent;
            p.typeface = highlighted
                    ? ThemeResources.regularTypeface
                    : ThemeResources.lightTypeface;
            p.gravity = Gravity.CENTER;
            View option = FramedView.addText(context, this, p);
            // Each option gets a fixed height of six spacing units here, and its position is set
            // in the next loop.
            option.setLayoutParams(new FrameParams(0
                    , 0, 0, ThemeResources.spacing *6));
            optionViews.add(option);
            option.setClickable(true);
            option.setOnClickListener(this);
        }
        for (int i = 0; i < options.size(); i++) {
            TextView option = (TextView) optionViews.get(i);

            // A horizontal divider goes above every option except the second of a pair, so a
            // side-by-side pair shares one line.
            if (!(options.size() == 2 && i != 0)) {
                // DIVIDER (horizontal)
                FramedView divider = new FramedView(getContext(), null, null);
                addView(divider);
                dividerViews.add(divider);
                divider.setFrameBounds(0, y
                        , getBounds().width, ThemeResources.dividerWidth);
                divider.setBackgroundColor(ThemeResources.colorGrey);
                y = divider.getFrame().bottom();
            }
            // The vertical divider sits at the horizontal midpoint and is as tall as the option.
            if (options.size() == 2 && i == 1) {
                // DIVIDER (vertical)
                FramedView divider = new FramedView(getContext(), null, null);
                addView(divider);
                dividerViews.add(divider);
                divider.setFrameBounds(getBounds().width / 2
                        , y, ThemeResources.dividerWidth
                        , option.getLayoutParams().height);
                divider.setBackgroundColor(ThemeResources.colorGrey);
            }

            // OPTION
            int w2 = options.size() == 2 ? getBounds().width / 2 : getBounds().width;
            int x = options.size() == 2 && i == 1 ? w2 : 0;
            FrameParams p = FrameParams.frameOf(option);
            p.leftMargin = x;
            p.topMargin = y;
            p.width = w2;
            p = p.inset(ThemeResources.spacing, 0);
            option.setLayoutParams(p);
            if (options.size() != 2) {
                y = p.bottom();
            }
        }

        // Check bottom bounds
        int b = FrameParams.frameOf((View) WorkoutCodes.getFromEnd(1, optionViews)).bottom();
        if (b > getBounds().height) {
            // Resize view
            int dify = b - getBounds().height;
            FrameParams p = contentView.getFrame();
            p.height-=dify;
            contentView.setFrame(p);
            p = FrameParams.frameOf(containerView);
            p.height-=dify;
            FrameParams.setViewFrame(containerView, p);

            for (View v : (ArrayList<View>) optionViews) {
                FrameParams fp = FrameParams.frameOf(v);
                FrameParams.setViewFrame(v, fp.offset(0, -dify));
            }
            for (FramedView v : (ArrayList<FramedView>) dividerViews) {
                v.setFrame(v.getFrame().offset(0, -dify));
            }
            b-=dify;
        }
        // The dialog animates to the final option bottom, adjusted when there was an overflow.
        animateHeight(b);
    }

    @Override
    public final void fitScrollToAction() {
        // Do nothing
    }

    @Override
    public final void onCreated() {
        // No padding
        containerView.setPadding(0,0,0,0);
        contentView.setPadding(0,0,0,0);
    }

    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);
        if (optionViews.contains(view)) {
            // The click index maps to data.messages. Without a listener, or with the OK fallback,
            // the dialog is closed through onDismiss instead.
            int selectedI = optionViews.indexOf(view);
            DialogText data = textData;
            if (data.listener != null
                    && data.messages != null && data.messages.length > selectedI) {
                data.listener.onDialog(data, data.messages[selectedI]);
            } else {
                data.onDismiss.perform(true, false);
            }
        }
    }

    public TextDialogView(Context context, FrameParams frame, Object data) {
        super(context, frame, data);
    }
}
