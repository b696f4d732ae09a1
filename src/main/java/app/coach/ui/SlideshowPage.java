/*
 * Runs a slide pager with a page indicator and a close button over a looping background video. The
 * pager adapter and the video are created in markLoaded; unload tears the video down again, with
 * updateVideo deciding between create, keep and release from getIsLoaded. onCompletion rewinds the
 * video so it plays in a loop while it exists, and onUpdate keeps the indicator on the pager's
 * current page.
 */
package app.coach.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import app.ui.theme.CoachBackgrounds;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.ErrorListener;
import app.widget.FrameParams;
import app.widget.PageIndicator;
import app.widget.PreparedListener;
import app.widget.ShapeKind;
import app.widget.VideoTextureView;
import app.widget.ViewSpec;
import app.pager.PageChangeListener;
import app.pager.PagerView;
import de.belrilia.android.valueObjects.ContainerSlideshow;

/**
 * Slide pager shown over a looping background video with a dark mask. The close button hands
 * control back through slideshow.startCallback.
 */
public final class SlideshowPage extends FormPageView implements PageChangeListener, MediaPlayer.OnCompletionListener
{
    public PagerView pager;
    public ContainerSlideshow slideshow;
    public ButtonView closeButton;
    public PageIndicator pageIndicator;
    public VideoTextureView videoView;
    /**
     * Set to 5 in onData, so the indicator shows 6 pages.
     */
    public int lastPageIndex;
    /**
     * While false, the setBackgroundColor override replaces every requested color with black.
     */
    public boolean hasCustomBackground;
    private View videoMask;

    @Override
    public boolean hasScrollContent()
    {
        return false;
    }

    public void updateVideo()
    {
        // When the page is not loaded, any existing video and its mask are removed and released;
        // calling this again after that does nothing.
        if (!getIsLoaded())
        {
            if (videoView != null)
            {
                removeView(videoView);
                removeView(videoMask);
                // The completion listener is cleared before release, and the field is then nulled
                // so onCompletion's null check stops any restart.
                videoView.setOnCompletionListener(null);
                videoView.release();
                videoView = null;
            }
            return;
        }
        // Already loaded with a video, so repeated calls do not create a second player.
        if (videoView != null)
            return;
        // Index 0 places the video behind every other child.
        addView(videoView = new VideoTextureView(getContext()), 0);
        videoView.setLayoutParams(getBounds());
        // background video bundled as a raw resource
        videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/2131623944"));
        videoView.setOnPreparedListener(new PreparedListener(this, 1));
        videoView.setOnErrorListener(new ErrorListener(this, 1));
        videoView.setOnCompletionListener(this);
        videoView.start();

        videoMask = new View(getContext());
        // Index 1 puts the mask just above the video and below the other children; it copies the
        // video's layout params so it covers the same area.
        addView(videoMask, 1);
        videoMask.setLayoutParams(videoView.getLayoutParams());
        videoMask.setBackgroundColor(ThemeResources.colorBlackAlpha40);
    }

    @Override
    public void onData(Object data)
    {
        super.onData(data);
        slideshow = (ContainerSlideshow)data;
        // Must run before initListeners, which reads lastPageIndex to size the indicator.
        lastPageIndex = 5;
        hasCustomBackground = false;
    }

    @Override
    public void markLoaded()
    {
        super.markLoaded();
        // The adapter is attached only once the page is loaded, and the video is created right
        // after.
        pager.setAdapter(new WizardPagerAdapter(this, getContext()));
        updateVideo();
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
        backgroundImageResId = CoachBackgrounds.pickImage("529165e0");
        // Because of the override below, this and any other color request becomes black while
        // hasCustomBackground is false.
        setBackgroundColor(ThemeResources.colorBlack);

        ViewSpec sp = new ViewSpec();

        sp.parent = this;
        sp.shape = ShapeKind.icon;
        sp.alignment = IconName.xmark;
        sp.cornerRadius = ThemeResources.textSize38;
        sp.marginStart = sp.marginTop = ThemeResources.spacing8;
        closeButton = addButton(sp);
        // Centered horizontally. The vertical position is shifted by layoutModeF and spacing40,
        // and the start margin set on sp is subtracted back out.
        closeButton.moveCenter(getBounds().centerX(), ThemeResources.layoutModeF + ThemeResources.spacing40 + closeButton.getBounds().centerY() - closeButton.getParameters().marginStart);

        // Bottom edge of the page indicator. For example, with height 800, layoutModeG 0 and
        // spacing8 16, this gives 800 - 64 = 736.
        int pagerHeight = getBounds().height - (ThemeResources.layoutModeG > 0 ? ThemeResources.layoutModeG + ThemeResources.spacing8 : ThemeResources.spacing8 * 4);
        addView(pageIndicator = new PageIndicator(getContext(), null, null));
        // The top is pagerHeight minus the indicator's own height, so its bottom edge sits at
        // pagerHeight.
        pageIndicator.setFrameBounds(0, pagerHeight - pageIndicator.getFrame().height, getBounds().width, pageIndicator.getFrame().height);
        pageIndicator.setPagesCount(lastPageIndex + 1);
        pageIndicator.setClickable(false);

        // Inserted at an index taken from the close button's position, so the pager is placed
        // before the button in child order.
        addView(pager = new PagerView(getContext()), indexOfChild2(closeButton) - 1);
        FrameParams sp2 = new FrameParams(0, closeButton.getFrame().bottom() + ThemeResources.spacing40, getBounds().width, 0);
        // The pager fills the space from spacing40 below the close button to 3 * spacing8 above
        // the indicator; with the button's bottom at 100, spacing40 40, the indicator top at 700
        // and spacing8 16, it spans top 140 and height 700 - 48 - 140 = 512.
        sp2.height = pageIndicator.getFrame().topMargin - ThemeResources.spacing8 * 3 - sp2.topMargin;
        pager.setLayoutParams(sp2);
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void unload()
    {
        super.unload();
        // Relies on getIsLoaded returning false after super.unload, so updateVideo takes the
        // teardown branch.
        updateVideo();
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        // Runs on every update so the indicator follows the pager's current item.
        pageIndicator.setPagesCurrent(pager.getCurrentItem());
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (videoView != null)
        {
            // Rewinds and restarts on each completion to loop the video; after teardown videoView
            // is null and nothing happens.
            videoView.seekTo(0);
            videoView.start();
        }
    }

    @Override
    public void setBackgroundColor(int color)
    {
        super.setBackgroundColor(hasCustomBackground ? color : ThemeResources.colorBlack);
    }

    @Override
    public void onViewClick(View v)
    {
        super.onViewClick(v);
        if (v == closeButton)
        {
            // Closing hands control to the slideshow's startCallback and does nothing else here.
            slideshow.startCallback.execute();
        }
    }

    public SlideshowPage(Context context, FrameParams p, Object data)
    {
        super(context, p, data);
    }
}
