/*
 * Renders a challenge entry in a feed in one of two layouts. One is a video preview with an
 * outline frame over it and the title and start date laid on top. The other is a text row with
 * description, date range, an optional third line and a check badge. initListeners creates the
 * child views for the chosen layout, getLayoutViews reports which of them the base class lays out,
 * and onContainerChanged fills and positions them from a ContainerChallenge2. layoutChildren
 * recenters the badge vertically when kind is 1. The same four fields hold different view types
 * per kind, so every cast depends on kind being the value the views were built with.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import app.model.TrainingSession;
import app.util.Strings;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;
import app.widget.VideoPreviewView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerChallenge2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ChallengeItemView2 extends FeedItemView
{
    /**
     * VideoPreviewView when kind is 0, otherwise a third TextView line shown below the date.
     */
    public View mediaView ;
    /**
     * Outline FramedView laid over the video when kind is 0, otherwise a TextView showing the
     * check glyph.
     */
    public View badgeView ;
    public TextView titleView, dateView ;

    // 0: video preview card, otherwise: text row with a check badge
    public final int kind ;

    //--------------------------------------------------------------------------------------------//

    public ChallengeItemView2(Context _context, FrameParams params, Object data, int kind)
    {
        // Fixed for the view's lifetime. The casts in every method depend on kind matching the
        // views created in initListeners, so it is set before the base constructor builds them.
        this.kind = kind ;
        super(_context, params, data) ;
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void initListeners()
    {
        // Both branches call super.initListeners first, then add their own children, so the later
        // additions come after whatever the base class creates.
        switch(kind)
        {
            case 0:
            {
                super.initListeners();
                // Created empty; onContainerChanged gives it the challenge through
                // setFileContainer and then calls markLoaded.
                mediaView = new VideoPreviewView(null, false, getContext()) ;
                addView(mediaView);
                badgeView = new FramedView(getContext(), null, null) ;
                addView(badgeView);
                // Only a stroke is set on this drawable, so the badge view draws as a 1 dp outline
                // once onContainerChanged gives it the same frame as the video.
                GradientDrawable drawable = new GradientDrawable() ;
                drawable.setStroke(ThemeResources.dpToPx(1.0f), ThemeResources.colorWhite) ;
                ((FramedView)badgeView).setBackgroundDrawable(drawable) ;
                ((FramedView)badgeView).setClickable(false) ;
                TextParams titleParams = new TextParams() ;
                titleParams.textSize = ThemeResources.textSize20 ;
                titleParams.color = ThemeResources.colorWhite ;
                titleView = FramedView.addText(getContext(), this, titleParams);
                TextParams dateParams = new TextParams() ;
                dateParams.typeface = ThemeResources.lightTypeface ;
                dateParams.textSize = ThemeResources.textSize13 ;
                dateParams.color = ThemeResources.colorWhite ;
                dateView = FramedView.addText(getContext(), this, dateParams);
                break;
            }
            default:
            {
                super.initListeners();
                // Row separator; its frame is set at the end of onContainerChanged, at the top of
                // the row across the inner width.
                separatorView = new FramedView(getContext(), null, null) ;
                addView(separatorView);
                ((View)separatorView).setBackgroundColor(ThemeResources.colorBlackAlpha25);
                TextParams titleParams = new TextParams() ;
                titleParams.typeface = ThemeResources.lightTypeface ;
                titleParams.color = ThemeResources.colorWhite ;
                titleView = FramedView.addText(getContext(), this, titleParams);
                TextParams dateParams = new TextParams() ;
                dateParams.typeface = ThemeResources.lightTypeface ;
                dateParams.textSize = ThemeResources.textSize13 ;
                dateParams.color = ThemeResources.colorWhiteAlpha80 ;
                dateView = FramedView.addText(getContext(), this, dateParams);
                TextParams scoreParams = new TextParams() ;
                scoreParams.typeface = ThemeResources.lightTypeface ;
                scoreParams.textSize = ThemeResources.textSize13 ;
                scoreParams.color = ThemeResources.colorWhite ;
                // In this layout mediaView is plain text, styled like the date line, and
                // onContainerChanged shows it only when score is above zero.
                mediaView = FramedView.addText(getContext(), this, scoreParams);
                TextParams badgeParams = new TextParams() ;
                // The badge is one glyph drawn in the icon typeface at textSize38, so it is
                // measured and placed like any text view.
                badgeParams.text = IconTypefaces.glyphFor(IconName.check) ;
                badgeParams.typeface = IconTypefaces.typefaceFor(IconName.check) ;
                badgeParams.textSize = ThemeResources.textSize38 ;
                badgeParams.color = ThemeResources.colorWhite ;
                badgeView = FramedView.addText(getContext(), this, badgeParams);
                break;
            }
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final ArrayList getLayoutViews()
    {
        // Kind 0 hands only the video to the base layout. The text row hands over its three text
        // lines but not the badge, which onContainerChanged places itself.
        switch(kind)
        {
            case 0:
                ArrayList array = new ArrayList();
                array.add((VideoPreviewView) mediaView) ;
                return array ;
            default:
                ArrayList list = new ArrayList();
                list.add((TextView) titleView) ;
                list.add((TextView) dateView) ;
                list.add((TextView) mediaView) ;
                return list ;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void onContainerChanged(TrainingSession container)
    {
        switch(kind)
        {
            // The preview is unloaded before the type check, so a container that is not a
            // ContainerChallenge2 leaves it empty.
            case 0:
                ((VideoPreviewView) mediaView).unload();
                if (this.container instanceof ContainerChallenge2)
                {
                    ContainerChallenge2 challenge = (ContainerChallenge2) this.container;
                    // The video spans the inner width and its height follows from
                    // aspectRatio16By9. For example, width 400 and padding 16 give x 16 and width
                    // 368, and a height of 368 times that ratio, truncated by the int cast.
                    FrameParams params = new FrameParams(padding, 0, getBounds().width - 2 * padding, 0);
                    params.height = (int) (params.width * ThemeResources.aspectRatio16By9);
                    ((VideoPreviewView)mediaView).setFileContainer(challenge);
                    ((VideoPreviewView)mediaView).setFrame(params);
                    ((VideoPreviewView)mediaView).markLoaded();
                    ((FramedView)badgeView).setFrame(params);
                    // The title is fitted to the video width minus a spacing8 inset on each
                    // side. It is then anchored to the video's bottom-left corner, inset by the
                    // same amount.
                    FeedItemView.setTextFitted((TextView) titleView, challenge.title,
                            ((VideoPreviewView)mediaView).getFrame().width - 2 * ThemeResources.spacing8);
                    FrameParams.setViewFrame((TextView) titleView, FrameParams.fromView((TextView) titleView).offset(
                            ((VideoPreviewView)mediaView).getFrame().leftMargin + ThemeResources.spacing8,
                            ((VideoPreviewView)mediaView).getFrame().bottom() - ((TextView) titleView).getLayoutParams().height
                                    - ThemeResources.spacing8));
                    // The start date is turned into a relative span at day granularity against the
                    // current time and inserted into the challenge_starts format. startDate must
                    // be non-null or getTime throws.
                    FeedItemView.setTextFitted((TextView) dateView, String.format(Locale.getDefault(), 
                            Strings.get(R.string.challenge_starts),
                            DateUtils.getRelativeTimeSpanString(challenge.startDate.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString()),
                            ((VideoPreviewView)mediaView).getFrame().width - 2 * ThemeResources.spacing8);
                    // The date line's top is the title's top minus its own height, so it sits
                    // directly above the title with no gap. This is why the title must be placed
                    // first.
                    FrameParams.setViewFrame((TextView) dateView, FrameParams.fromView((TextView) dateView).offset(
                            ((VideoPreviewView)mediaView).getFrame().leftMargin + ThemeResources.spacing8,
                            FrameParams.frameOf((TextView) titleView).topMargin
                                    - ((TextView) dateView).getLayoutParams().height));
                }
                break;
            default:
                if (getContainer() instanceof ContainerChallenge2)
                {
                    ContainerChallenge2 challenge = (ContainerChallenge2) getContainer();
                    // extra is the right edge still free for text. It starts at the inner right
                    // edge, width minus padding, and moves left once the badge is placed.
                    int extra = getBounds().width - padding ;

                    ((TextView) badgeView).setVisibility(challenge.score < 1.0 ? View.GONE : View.VISIBLE);
                    // The badge is hidden unless score is at least 1.0, but it is positioned
                    // either way, so the text widths below always leave room for it.
                    FrameParams.setViewFrame((TextView) badgeView, FrameParams.fromView((TextView) badgeView)
                            .offset(extra - ((TextView) badgeView).getLayoutParams().width, 0));
                    // Example: width 400, padding 16, badge width 40 and spacing8 8 put the
                    // badge's left edge at 344, so extra becomes 344 minus 16, which is 328.
                    extra = FrameParams.frameOf((TextView) badgeView).leftMargin - 2 * ThemeResources.spacing8;

                    // Text lines start at x = padding, so each is fitted to extra minus padding.
                    // With the numbers above that is 312.
                    FeedItemView.setTextFitted((TextView) titleView,
                            UnitFormatter.replaceUnitTags(challenge.description, challenge.status), extra - padding);
                    FrameParams.setViewFrame((TextView) titleView, FrameParams.fromView((TextView) titleView)
                            .offset(padding, 0));
                    // The date range runs from startDate to endDate and shows date and year. Both
                    // dates must be non-null.
                    FeedItemView.setTextFitted((TextView) dateView,
                            DateUtils.formatDateRange(getContext(), challenge.startDate.getTime(), challenge.endDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR),
                            extra - padding);
                    // The date's top is the title's bottom, so the two lines stack with no gap.
                    FrameParams.setViewFrame((TextView) dateView, FrameParams.fromView((TextView) dateView)
                            .offset(padding, FrameParams.frameOf((TextView) titleView).bottom()));

                    ((TextView) mediaView).setVisibility(challenge.score > 0.0 ? View.VISIBLE : View.GONE);
                    // The third line is fitted and placed below the date only when visible. When
                    // it is hidden, its previous text and frame are left as they were.
                    if (((TextView) mediaView).getVisibility() == View.VISIBLE)
                    {
                        FeedItemView.setTextFitted((TextView) mediaView,
                                UnitFormatter.replaceUnitTags(challenge.imageUrl, challenge.status),
                                extra - padding);
                        FrameParams.setViewFrame((TextView) mediaView, FrameParams.fromView((TextView) mediaView)
                                .offset(padding, FrameParams.frameOf((TextView) dateView).bottom()));
                    }

                    // The separator is given x padding, y 0, the inner width and a height of
                    // cornerRadiusG0.
                    separatorView.setFrameBounds(padding, 0, getBounds().width - 2 * padding, ThemeResources.cornerRadiusG0);
                }
                break;
        }
    }


    @Override
    public void layoutChildren()
    {
        // Only kind 1 adjusts after the base layout. Any other kind, including values above 1 that
        // use the text row elsewhere, gets the base layout alone.
        switch(kind)
        {
            case 1:
            {
                super.layoutChildren();
                TextView badge = (TextView) badgeView ;
                // The badge keeps the horizontal center the layout gave it and only moves
                // vertically to the row's center.
                int centerX = FrameParams.centerOf(badge).x ;
                int centerY = getBounds().centerY() ;
                if (badge != null)
                    FrameParams.centerViewAt(badge, centerX, centerY) ;
                break;
            }
            default:
                super.layoutChildren();
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//
}
