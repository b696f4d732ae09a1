/*
 * Renders a challenge feed card: a media preview sized by the aspectRatio16By9 constant with a
 * white outline, then title, relative end date and participant count over its lower edge, a dark
 * progress panel beneath it, and a check overlay once the challenge is complete. initListeners
 * builds every child view once. onContainerChanged, reached through FeedItemView.setContainer,
 * registers this view as the challenge's listener and positions every view for a
 * ContainerChallenge2. onUpdate, which setContainer runs after layout, and each later countUsers
 * change then rewrite the participant text. Any other container type leaves the card unfilled.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerChallenge2;

import app.util.Strings;
import app.model.Observable;
import app.model.TrainingSession;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ProgressBar2;
import app.widget.TextParams;
import app.widget.VideoPreviewView;

import java.util.ArrayList;
import java.util.Locale;

public final class ChallengeItemView extends FeedItemView {
    public VideoPreviewView mediaView;
    public FramedView frameView;
    public TextView titleView;
    public TextView usersCountView;
    public TextView endDateView;
    public FramedView progressContainer;
    public ProgressBar2 progressBar;
    public FramedView completedOverlay;
    public TextView checkView;
    public TextView progressLabelView;
    public TextView progressValueView;

    @Override
    public final void initListeners() {
        super.initListeners();
        // Children are drawn in the order they are added, so the outline frame and the completed
        // overlay, added after mediaView, draw on top of it.
        addView(mediaView = new VideoPreviewView(null, false, getContext()));
        addView(frameView = new FramedView(getContext(), null, null));
        {
            final GradientDrawable background = new GradientDrawable();
            background.setStroke(ThemeResources.dpToPx(1.0F), ThemeResources.colorWhite);
            frameView.setBackground(background);
            // The outline and the overlay are made non-clickable so they don't take clicks meant
            // for the card.
            frameView.setClickable(false);
        }
        addView(completedOverlay = new FramedView(getContext(), null, null));
        completedOverlay.setBackgroundColor(ThemeResources.colorBlackAlpha50);
        completedOverlay.setClickable(false);

        // The check glyph lives inside completedOverlay, so hiding or showing the overlay hides or
        // shows the check too.
        checkView = FramedView.addText(getContext(), completedOverlay, new TextParams() {{
            text = IconTypefaces.glyphFor(IconName.check);
            typeface = IconTypefaces.typefaceFor(IconName.check);
            textSize = ThemeResources.textSize80;
            color = ThemeResources.colorWhite;
        }});
        titleView = FramedView.addText(getContext(), this, new TextParams() {{
            textSize = ThemeResources.textSize20;
            color = ThemeResources.colorWhite;
        }});
        usersCountView = FramedView.addText(getContext(), this, new TextParams() {{
            typeface = ThemeResources.lightTypeface;
            textSize = ThemeResources.textSize13;
            // Right gravity lets usersCountView span the full inner width in onContainerChanged
            // while its text sits at the right edge, on the same row as the title.
            gravity = Gravity.RIGHT;
            color = ThemeResources.colorWhite;
        }});
        endDateView = FramedView.addText(getContext(), this, new TextParams() {{
            typeface = ThemeResources.lightTypeface;
            textSize = ThemeResources.textSize13;
            color = ThemeResources.colorWhite;
        }});
        addView(progressContainer = new FramedView(getContext(), null, null));
        progressContainer.setBackgroundColor(ThemeResources.colorDark);
        progressLabelView = FramedView.addText(getContext(), progressContainer, new TextParams() {{
            typeface = ThemeResources.lightTypeface;
            textSize = ThemeResources.textSize13;
            color = ThemeResources.colorWhiteAlpha80;
        }});
        progressValueView = FramedView.addText(getContext(), progressContainer, new TextParams() {{
            typeface = ThemeResources.lightTypeface;
            textSize = ThemeResources.textSize13;
            gravity = Gravity.RIGHT;
            color = ThemeResources.colorWhiteAlpha80;
        }});
        progressBar = new ProgressBar2(1.0, getContext());
        progressContainer.addView(progressBar);
        progressBar.setColorBackground(ThemeResources.colorWhiteAlpha20);
        progressBar.setColorProgress(ThemeResources.colorWhiteAlpha80);
    }

    @Override
    public final void show() {
        // show only flags visibility and starts the bar's sweep; the bar's value is set in
        // onContainerChanged.
        isVisible = true;
        progressBar.startSweep();
    }

    @Override
    public final void onUpdate() {
        // Non-challenge containers are ignored, and so is null, which setContainer sets on detach.
        if (!(getContainer() instanceof ContainerChallenge2)) return;

        final ContainerChallenge2 challenge = (ContainerChallenge2) getContainer();
        // The count picks one of three strings: 0 gives the none text, 1 gives the one text, and
        // any other value, e.g. 12, is formatted into the many text.
        if (challenge.countUsers == 0) {
            usersCountView.setText(Strings.get(R.string.challenges_count_users_none));
        } else if (challenge.countUsers == 1) {
            usersCountView.setText(Strings.get(R.string.challenges_count_users_one));
        } else {
            usersCountView.setText(String.format(Locale.getDefault(), Strings.get(R.string.challenges_count_users_many), challenge.countUsers));
        }
    }

    @Override
    public final ArrayList getLayoutViews() {
        // Only these views, when attached and visible, set the card's height in layoutChildren;
        // progressContainer sits below mediaView, so its bottom decides the height.
        final ArrayList views = new ArrayList();
        views.add(mediaView);
        views.add(progressContainer);
        return views;
    }

    @Override
    public final void onContainerChanged(TrainingSession oldContainer) {
        // Unregistering and unloading come first, so a recycled card neither hears the old
        // challenge's changes nor shows its preview, even when the new container isn't a
        // challenge.
        if (oldContainer != null) oldContainer.removeListener(this);

        mediaView.unload();

        if (!(container instanceof ContainerChallenge2)) return;
        final ContainerChallenge2 challenge = (ContainerChallenge2) container;
        challenge.addListener(this);

        // The media spans the bounds width less padding on each side, at y 0; e.g. width 360 and
        // padding 16 give x 16 and width 328. Its height is that width times aspectRatio16By9, and
        // frameView takes the same frame to outline it.
        final FrameParams mediaViewLayout = new FrameParams(padding, 0, getBounds().width - 2 * padding, 0);
        mediaViewLayout.height = (int) (mediaViewLayout.width * ThemeResources.aspectRatio16By9);
        mediaView.setFileContainer(challenge);
        mediaView.setFrame(mediaViewLayout);
        mediaView.markLoaded();

        frameView.setFrame(mediaViewLayout);

        // The title is fitted to the media width less spacing8 per side, then anchored bottom-left
        // inside the media, spacing8 in from its left and bottom edges.
        setTextFitted(titleView, challenge.title, mediaView.getFrame().width - ThemeResources.spacing8 * 2);
        FrameParams.setViewFrame(titleView, FrameParams.fromView(titleView)
                .offset(
                        mediaView.getFrame().leftMargin + ThemeResources.spacing8,
                        mediaView.getFrame().bottom() - titleView.getLayoutParams().height - ThemeResources.spacing8));

        // The end date is relative to now at day granularity, built from endDate, and stacked
        // directly above the title.
        setTextFitted(endDateView, String.format(Locale.US, Strings.get(R.string.challenge_ends), DateUtils.getRelativeTimeSpanString(challenge.endDate.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString()),
                mediaView.getFrame().width - ThemeResources.spacing8 * 2);
        // The y offset puts the end date's bottom exactly at the title's top.
        FrameParams.setViewFrame(endDateView, FrameParams.fromView(endDateView)
                .offset(
                        mediaView.getFrame().leftMargin + ThemeResources.spacing8,
                        FrameParams.frameOf(titleView).topMargin - endDateView.getLayoutParams().height));

        // The placeholder is measured at a near-unbounded width only to get a one-line height;
        // onUpdate, run by setContainer after layout, puts in the real count. The frame spans the
        // inner width on the title's row.
        setTextFitted(usersCountView, "MEASURE", 99999);
        FrameParams.setViewFrame(usersCountView, new FrameParams(
                mediaView.getFrame().leftMargin + ThemeResources.spacing8,
                mediaView.getFrame().bottom() - usersCountView.getLayoutParams().height - ThemeResources.spacing8,
                mediaView.getFrame().width - ThemeResources.spacing8 * 2,
                usersCountView.getLayoutParams().height));

        // The panel starts at the media's bottom edge with the media's x and width; its height is
        // replaced further down, once its texts are placed.
        progressContainer.setFrame(mediaView.getFrame().offset(0, mediaView.getFrame().height));
        // The bar is inset one unit left and two units from the top. Its height is 8 dp scaled by
        // sizeScale.
        progressBar.setFrameBounds(
                ThemeResources.spacing8,
                ThemeResources.spacing8 * 2,
                progressContainer.getBounds().width - 2 * ThemeResources.spacing8,
                (int) (ThemeResources.dpToPx(8.0F) * ThemeResources.sizeScale));

        // The score drives both the bar and, at 1.0 or more, the completed overlay below.
        progressBar.setValueCurrent(challenge.score);
        progressBar.markLoaded();

        setTextFitted(progressLabelView, Strings.get(R.string.challenge_progress), progressContainer.getBounds().width - 2 * ThemeResources.spacing8);
        {
            FrameParams.setViewFrame(progressLabelView, FrameParams.fromView(progressLabelView)
                    .offset(
                            ThemeResources.spacing8,
                            progressBar.getFrame().bottom() + ThemeResources.spacing8));
        }

        // The value's width is capped at what remains right of the label after two spacing8 gaps.
        // It is then right-aligned spacing8 from the panel's edge, on the label's row. The accent
        // colour replaces the one set in initListeners.
        setTextFitted(progressValueView, UnitFormatter.replaceUnitTags(challenge.imageUrl, challenge.status), progressContainer.getBounds().width - FrameParams.frameOf(progressLabelView).right() - 2 * ThemeResources.spacing8);
        {
            FrameParams.setViewFrame(progressValueView, FrameParams.fromView(progressValueView)
                    .offset(
                            progressContainer.getBounds().width - ThemeResources.spacing8 - progressValueView.getLayoutParams().width,
                            progressBar.getFrame().bottom() + ThemeResources.spacing8));
            progressValueView.setTextColor(ThemeResources.colorAccent);
        }

        {
            FrameParams frame = progressContainer.getFrame();
            // Panel height is the lower bottom of label and value plus two spacing8, so a taller
            // wrapped text still fits; e.g. bottoms 60 and 72 with spacing8 of 8 give 88.
            frame.height = Math.max(FrameParams.frameOf(progressLabelView).bottom(), FrameParams.frameOf(progressValueView).bottom());
            frame.height += ThemeResources.spacing8 * 2;
            progressContainer.setFrame(frame);
        }

        // Hiding the overlay first keeps a recycled card from showing the previous challenge's
        // completed state.
        completedOverlay.setVisibility(View.GONE);

        if (challenge.score >= 1.0) {
            // The overlay covers exactly the media frame, with the check centred in it.
            completedOverlay.setFrame(mediaView.getFrame());
            FrameParams.centerViewAtPoint(checkView, completedOverlay.getBounds().center());
            completedOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onStateChanged(Observable observable, String change, Object oldValue, Object newValue) {
        // Only countUsers changes from the current container trigger a refresh, and onUpdate
        // rewrites only the participant text; other fields are laid out again only through
        // setContainer.
        if (observable == getContainer()) if (change.equals("countUsers")) {
            onUpdate();
        }
    }

    public ChallengeItemView(Context context, FrameParams frame, Object cellSpec) {
        super(context, frame, cellSpec);
    }
}
