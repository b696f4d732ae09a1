/*
 * Builds a vertical list of styled text lines from the child entries of the page's ContainerInfo,
 * and turns each entry that has children of its own into a tappable full-width row. onData must
 * run before initListeners, because initListeners reads containerInfo and lays everything out in
 * one pass, moving a running y offset down as it goes. Each row carries its entry as the view tag,
 * and onViewClick passes that tagged entry to containerInfo.onStop.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerInfo;

import java.util.ArrayList;

import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;

/**
 * Form page that stacks the texts of containerInfo.infos from top to bottom. Items that have child
 * items become tappable rows.
 */
public final class InfoListView extends FormPageView {
    /**
     * Set by onData and read by initListeners and onViewClick, so it has to be assigned before
     * either of them runs.
     */
    public ContainerInfo containerInfo;

    @Override // FormPageView
    public final void onData(Object data)
    {
        super.onData(data);
        // The cast throws ClassCastException when the page is given anything other than a
        // ContainerInfo.
        containerInfo = ((ContainerInfo) data);
    }

    @Override // FormPageView
    public final void initListeners()
    {
        super.initListeners();
        // A raw list: the loop casts each element to ContainerInfo, and a null list leaves the
        // page with no entries.
        ArrayList items = containerInfo.infos;

        if(items == null)
        {
            return;
        }

        // Running top edge for the next entry. It starts spacing8 below the content top and only
        // ever grows.
        int y = ThemeResources.spacing8;

        // Becomes true once the first row is placed, so only that row passes true as the first
        // divider flag.
        boolean itemsFound = false;

        for(Object obj : items)
        {
            ContainerInfo item = ((ContainerInfo) obj);

            int kind = item.style;

            // kind 0 is not shown
            if( kind == 0 )
            {
                continue;
            }

            // kind 7 only adds vertical space
            if(kind == 7)
            {
                y = y + ThemeResources.spacing8;
                continue;
            }

            // These defaults apply to every style the switch does not override, including any
            // value outside 1 to 6.
            int color = ThemeResources.colorWhiteAlpha60;
            Typeface typeface = ThemeResources.boldTypeface;
            float textSize = ThemeResources.scaledTextSizeA;

            // Style 1 is the only one that changes size, using a larger black face. Styles 2 and 3
            // only brighten the colour, 4 and 6 switch to the light face, and 5 switches to
            // italic.
            switch(kind)
            {
                case 1:
                    color = ThemeResources.colorWhiteAlpha80;
                    typeface = ThemeResources.blackTypeface;
                    textSize = ThemeResources.textSize24;
                    break;
                case 2:
                    color = ThemeResources.colorWhiteAlpha80;
                    break;
                case 3:
                    color = ThemeResources.colorWhiteAlpha80;
                    break;
                case 4:
                    typeface = ThemeResources.lightTypeface;
                    break;
                case 5:
                    typeface = ThemeResources.italicTypeface;
                    break;
                case 6:
                    typeface = ThemeResources.lightTypeface;
                    break;
                default:
                    break;
            }

            TextParams params = new TextParams();
            params.text = item.text;
            params.top = y;
            params.typeface = typeface;
            params.textSize = textSize;
            params.color = color;

            // The frame is taken right after creation. For rows it is written back later with a
            // recentred top margin.
            View textView = createTextView(contentView, params);
            FrameParams frame = FrameParams.frameOf(textView);

            // An item with child items gets a full-width row behind its text. The row's height is
            // 53 scaled by sizeScale, in dp.
            if((item.infos != null) &&
                    (item.infos.size() > 0))
            {
                ButtonView badge = createButton(contentView, ShapeKind.empty, null);
                // The row starts at the current y and spans the content width, less defaultPadding
                // on each side.
                badge.setFrameBounds(defaultPadding(),
                        y,
                        (contentView.getBounds().width - defaultPadding() * 2),
                        ThemeResources.dpToPx((int) (ThemeResources.sizeScale * 53.0F)));

                // onViewClick uses this tag both to tell rows apart from other views and to find
                // the row's entry.
                badge.setTag(item);
                if( (!itemsFound) )
                {
                    FramedView.addDividers(getContext(), badge, true, true);
                    itemsFound = true;
                }
                else
                {
                    FramedView.addDividers(getContext(), badge, false, true);
                }

                ContainerComponent component = item.component;

                // An entry with no component, or with a selected component, is shown as open with
                // a chevron. Only an unselected component gets the dimmed, locked look.
                if(component == null || component.selected)
                {
                    TextParams arrowParams = new TextParams();
                    arrowParams.text = IconTypefaces.glyphFor(IconName.chevronRight);
                    arrowParams.typeface = IconTypefaces.typefaceFor(IconName.chevronRight);
                    arrowParams.textSize = ThemeResources.textSize22;
                    arrowParams.color = ThemeResources.colorWhite;
                    View arrow = addTextView(badge, arrowParams);
                    // Centring at the row width minus half the chevron's width puts the chevron's
                    // right edge on the row's right edge.
                    FrameParams.centerViewAt(    arrow, badge.getBounds().width - arrow.getLayoutParams().width / 2,
                        badge.getBounds().centerY());

                }
                else
                {
                    // locked component: dim the entry, add a lock icon and an upgrade badge
                    textView.setAlpha(0.3F);

                    TextParams lockParams = new TextParams();
                    lockParams.text = IconTypefaces.glyphFor(IconName.lock);
                    lockParams.typeface = IconTypefaces.typefaceFor(IconName.lock);
                    lockParams.textSize = ThemeResources.textSize16;
                    lockParams.color = color;
                    View lock = FramedView.addText(getContext(), contentView, lockParams);
                    // The lock starts spacing8 right of the text's right edge and is centred
                    // vertically on the row.
                    int lockLeft = FrameParams.frameOf(textView).right() + ThemeResources.spacing8;
                    FrameParams.centerViewAt(lock, lock.getLayoutParams().width / 2 + lockLeft, badge.getCenter().y);
                    lock.setAlpha(0.3F);

                    ButtonView upgradeBadge = createButton(badge, ShapeKind.roundedBorder, R.string.score_upgrade);

                    // The centre x is the row width minus the badge's half width, so the badge's
                    // right edge meets the row's right edge.
                    upgradeBadge.moveCenter(
                            badge.getBounds().width - upgradeBadge.getBounds().centerX(),
                            badge.getBounds().centerY());

                    // With clicking off, the badge does not consume the tap, and the tagged row
                    // underneath can handle it.
                    upgradeBadge.setClickable(false);
                }
                // Recentres the text on the row vertically: the top margin is the row's centre y
                // minus half the text height.
                frame.topMargin = badge.getCenter().y - frame.height / 2;
                textView.setLayoutParams(frame);
                // The next entry starts at this row's bottom. Plain text entries advance only to
                // their own text's bottom.
                y = badge.getFrame().bottom();
            }
            else
            {
                y = frame.bottom();
            }
        }
    }

    @Override // FormPageView
    public final void onViewClick(View view)
    {
        super.onViewClick(view);
        if(view.getTag() instanceof ContainerInfo)
        {
            // The tapped child entry is passed, not the page's own containerInfo, and the second
            // argument is false.
            containerInfo.onStop.perform( ( (ContainerInfo) view.getTag()), false);
        }
    }

    public InfoListView(Context context,
                         FrameParams frame,
                         Object data) {
        super(context, frame, data);
    }
}
