/*
 * Shows one exercise as a popup: an inline video with a fading preview image and a title overlay,
 * badge rows for emphases and variants, a numbered guide and optional hints, then a lower section
 * rebuilt from the exercise's data. initListeners builds the fixed top part once and places a
 * loading view whose top marks where layoutContent2 starts. layoutContent2 removes the rows it
 * made before, lays out new ones with a running y cursor, then resizes the content view and
 * animates the dialog height to that cursor; show, onStateChanged and initListeners each trigger
 * it. onViewClick opens a fullscreen player in the main navigation view, shows explanatory
 * overlays for badges and the info button, or passes exercise ids to the blacklist or whitelist
 * action. fullscreenVideo holds the open fullscreen player until onFullscreenClosed clears it and
 * animates the player back onto the inline video.
 */
package app.coach.ui;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.core.Action;
import app.api.MultiTask;
import app.dialog.MainNavigationView;
import app.fitness.codes.WorkoutCodes;
import app.model.Emphasis;
import app.model.Observable;
import app.model.OptionalCount;
import app.util.Strings;
import app.training.TrackingEvent;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.ActionListener;
import app.widget.AnimatorTaskListener;
import app.widget.BarState;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.LoadingView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.DisplayMode;
import app.widget.TextParams;
import app.widget.TutorialOverlay;
import app.widget.VideoPlayerView;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;
import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerExercise;
import de.belrilia.android.valueObjects.DialogExercise;
import de.belrilia.android.valueObjects.RequestExercises;

import java.util.ArrayList;
import java.util.Locale;

public final class ExerciseDialog extends DialogPopupView implements ActionListener {
    /**
     * The dialog's data, assigned in onData; every layout and click path reads from it, so it must
     * be set before initListeners runs.
     */
    public DialogExercise exercise;
    /**
     * Base gap used for margins, padding and row gaps, set in onData to gridSpacing times 1.5
     * truncated to int, e.g. gridSpacing 16 gives 24 and 15 gives 22.
     */
    public int spacing;
    /**
     * Inline player built from sectionC in DisplayMode.min; it is hidden while the fullscreen
     * player is open and shown again when that player closes.
     */
    public VideoPlayerView videoView;
    /**
     * Preview built from sectionA with the same frame as videoView, covering it until show fades
     * it to alpha 0; setHidden and markLoaded put it back to 1.
     */
    public VideoPreviewView imageView;
    /**
     * The fullscreen player while one is open, otherwise null; a non-null value blocks a second
     * play click and makes setHidden close it.
     */
    public VideoPlayerView fullscreenVideo;
    /**
     * Set on each play click from the activity window's flags; false when the window or its
     * attributes are null.
     */
    public boolean windowFlagSet;
    /**
     * Loading view placed under the static content; its top margin is where layoutContent2 starts,
     * and it animates while the dialog is hidden or the exercise is loading.
     */
    public LoadingView scrollView2;
    public ButtonView infoButton;
    public ButtonView blacklistButton;
    public ButtonView whitelistButton;
    public ButtonView playButton;
    public TextView blacklistInfoText;
    public TextView noteText;
    public ButtonView applyButton;
    /**
     * Emphasis badges in the same order as exercise.emphases; onViewClick maps a clicked badge
     * back to its emphasis by index.
     */
    public ArrayList<View> equipmentViews;
    /**
     * Variant badges in the same order as exercise.finalEntries, looked up by index the same way.
     */
    public ArrayList<View> variantViews;
    /**
     * Every view that layoutContent2 added on its last pass, so the next pass can detach them
     * before building new ones.
     */
    public ArrayList<View> contentViews;
    public ArrayList<CompoundButton> checkBoxes;

    /**
     * Fields are not set here; onData sets exercise, the view lists and spacing.
     */
    public ExerciseDialog(Context context, FrameParams frameParams, Object data) {
        super(context, frameParams, data);
    }

    @Override
    public final void layoutContent() {

    }

    /**
     * Rebuilds the dynamic section below scrollView2 and returns nothing; its result is the new
     * contentView height, which it also animates. Each pass starts from a clean slate, so it can
     * be called any number of times.
     */
    public final void layoutContent2() {
        int i;
        // Removes the rows from the previous pass; without this each relayout would stack a second
        // copy on top of the first.
        for (View view : this.contentViews)
            FramedView.detachFromParent(view);
        // Hides every optional control; each is made visible again below only if its branch
        // applies.
        this.blacklistButton.setVisibility(View.GONE);
        this.whitelistButton.setVisibility(View.GONE);
        this.infoButton.setVisibility(View.GONE);
        this.blacklistInfoText.setVisibility(View.GONE);
        this.noteText.setVisibility(View.GONE);
        // j is the section top taken from the loading view; the cursor i starts here when rows are
        // built.
        int j = this.scrollView2.getFrame().topMargin;
        // While the dialog is hidden or the exercise is still loading, only the animating loading
        // view fills the section and the height ends at its bottom.
        if (!getIsVisible() || this.exercise.loading) {
            this.scrollView2.setAnimating(true);
            i = this.scrollView2.getFrame().bottom();
        } else {
            this.scrollView2.setAnimating(false);
            // Row data is gathered first into parallel lists and read back by index in the layout
            // loop below.
            ArrayList<IconName> icons = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> subtitles = new ArrayList<>();
            // A level row, when present, comes first with the gauge icon.
            if (this.exercise.levelData != null) {
                icons.add(IconName.gaugeSimple);
                titles.add((String) this.exercise.levelData.getValue("Title"));
                subtitles.add((String) this.exercise.levelData.getValue("Subtitle"));
            }
            // Only the first item row gets the checklist icon; the others use unknown, which means
            // no icon and the smaller row gap. Subtitles have unit tags replaced for the
            // exercise's unit system.
            for (i = 0; i < this.exercise.items.size(); i++) {
                RequestExercises.ResponseExerciseData responseExerciseData = (RequestExercises.ResponseExerciseData)this.exercise.items.get(i);
                IconName iconName = IconName.unknown;
                if (i == 0)
                    iconName = IconName.listCheck;
                icons.add(iconName);
                titles.add((String) responseExerciseData.getValue("Title"));
                subtitles.add(UnitFormatter.replaceUnitTags((String) responseExerciseData.getValue("Subtitle"), this.exercise.unitSystem));
            }
            // Entry rows: the first gets the dumbbell icon and later ones unknown.
            for (i = 0; i < this.exercise.entries.size(); i++) {
                RequestExercises.ResponseExerciseData responseExerciseData = (RequestExercises.ResponseExerciseData)this.exercise.entries.get(i);
                IconName iconName = IconName.dumbbell;
                if (i != 0)
                    iconName = IconName.unknown;
                icons.add(iconName);
                iconName = IconName.unknown;
                icons.add(iconName);
                titles.add((String) responseExerciseData.getValue("Title"));
                subtitles.add(UnitFormatter.replaceUnitTags((String) responseExerciseData.getValue("Subtitle"), this.exercise.unitSystem));
            }
            // k is the square icon column size: 14 dp scaled by sizeScale. For example, at density
            // 3 and a factor of 1 this is 42 px.
            int k = (int)(ThemeResources.dpToPx(14.0F) * ThemeResources.sizeScale);
            // i is the running y cursor for the section, moved to the bottom of each row as it is
            // placed.
            i = j;
            for (int m = 0; m < titles.size(); m++) {
                IconName iconName = icons.get(m);
                String title = titles.get(m);
                String subtitle = subtitles.get(m);
                // No gap before the first row; later rows get half gridSpacing when they have no
                // icon and the full spacing otherwise, e.g. 8 against 24 with gridSpacing 16.
                if (m > 0)
                    if (iconName == IconName.unknown) {
                        i += ThemeResources.gridSpacing / 2;
                    } else {
                        i += this.spacing;
                    }
                // Text starts right of the icon column with a spacing on each side; with k 42 and
                // spacing 24 the left is 90, and on a 1080 wide content view the width is 1080 -
                // 90 - 24 = 966.
                FrameParams frameParams = new FrameParams(k + 2 * this.spacing, j, 0, 99999);
                frameParams.width = this.contentView.getBounds().width - frameParams.leftMargin - this.spacing;
                TextParams titleParams = new TextParams();
                titleParams.text = title;
                titleParams.frame = frameParams;
                titleParams.color = ThemeResources.colorWhite;
                TextView titleView = addTextView(this.contentView, titleParams);
                this.contentViews.add(titleView);
                // Moves the title down by the cursor before the cursor is advanced to its bottom.
                FrameParams.setViewFrame(titleView, FrameParams.frameOf(titleView).offset(0, i));
                i = FrameParams.frameOf(titleView).bottom();
                // Icon rows place a k by k icon at the left margin, level with the title's top.
                if (iconName != IconName.unknown) {
                    TextParams iconParams = new TextParams();
                    iconParams.text = IconTypefaces.glyphFor(iconName);
                    iconParams.typeface = IconTypefaces.typefaceFor(iconName);
                    iconParams.textSize = ThemeResources.iconTextSize;
                    iconParams.gravity = Gravity.CENTER;
                    iconParams.color = ThemeResources.colorWhite;
                    TextView iconView = addTextView(this.contentView, iconParams);
                    this.contentViews.add(iconView);
                    FrameParams.setViewFrame(iconView, new FrameParams(this.spacing, FrameParams.frameOf(titleView).topMargin, k, k));
                    // vertically center icon and first text line against each other
                    Paint.FontMetrics fontMetrics = titleView.getPaint().getFontMetrics();
                    int lineHeight = (int)(fontMetrics.bottom - fontMetrics.top - fontMetrics.leading);
                    int rowHeight = Math.max(iconView.getLayoutParams().height, lineHeight);
                    FrameParams.setViewFrame(iconView, FrameParams.frameOf(iconView).offset(0, (rowHeight - iconView.getLayoutParams().height) / 2));
                    FrameParams.setViewFrame(titleView, FrameParams.frameOf(titleView).offset(0, (rowHeight - lineHeight) / 2));
                    // The cursor goes to the lower of the two bottoms after centring.
                    i = Math.max(FrameParams.frameOf(iconView).bottom(), FrameParams.frameOf(titleView).bottom());
                }
                // Null or empty subtitles add nothing; otherwise the subtitle sits directly under
                // the title in the same column.
                if (subtitle != null && !subtitle.isEmpty()) {
                    TextParams subtitleParams = new TextParams();
                    subtitleParams.text = subtitle;
                    subtitleParams.frame = frameParams;
                    subtitleParams.typeface = ThemeResources.lightTypeface;
                    subtitleParams.textSize = ThemeResources.smallTextSize;
                    subtitleParams.color = ThemeResources.colorWhite;
                    TextView subtitleView = addTextView(this.contentView, subtitleParams);
                    this.contentViews.add(subtitleView);
                    FrameParams.setViewFrame(subtitleView, FrameParams.frameOf(subtitleView).offset(0, FrameParams.frameOf(titleView).bottom()));
                    i = Math.max(i, FrameParams.frameOf(subtitleView).bottom());
                }
            }
            // Each action is queried with perform(null, true); the button area appears when either
            // call returns true, and starts two spacings below the rows.
            if (this.exercise.blacklistAction != null && this.exercise.blacklistAction.perform((Object)null, true) ||
                this.exercise.whitelistAction != null && this.exercise.whitelistAction.perform((Object)null, true)) {
                i = i + this.spacing * 2;
                // The whitelist case adds the blacklisted notice, measured to the content width
                // less four spacings and centred horizontally.
                if (this.exercise.whitelistAction != null && this.exercise.whitelistAction.perform((Object)null, true)) {
                    FrameParams.setViewFrame(this.blacklistInfoText, new FrameParams(new Point2(2 * this.spacing, i), FramedView.measureSize(this.blacklistInfoText, this.contentView.getBounds().width - 4 * this.spacing)));
                    FrameParams.centerViewAt(this.blacklistInfoText, this.contentView.getBounds().width / 2, FrameParams.centerOf(this.blacklistInfoText).y);
                    this.blacklistInfoText.setVisibility(View.VISIBLE);
                    // After the notice the cursor gets a spacing plus gridSpacing before the
                    // button.
                    i = FrameParams.frameOf(this.blacklistInfoText).bottom() + this.spacing + ThemeResources.gridSpacing;
                }
                // When both checks pass, the blacklist button is shown and the whitelist button
                // stays hidden.
                ButtonView buttonView = this.exercise.blacklistAction != null && this.exercise.blacklistAction.perform((Object)null, true) ? this.blacklistButton : this.whitelistButton;
                // Centres the button horizontally with its top edge at the cursor.
                buttonView.moveCenter(this.contentView.getBounds().width / 2, buttonView.getFrame().height / 2 + i);
                buttonView.setVisibility(View.VISIBLE);
                i = buttonView.getFrame().bottom();
                // The info button is centred on the blacklist button's top-right corner; it is not
                // shown beside the whitelist button.
                if (buttonView == this.blacklistButton) {
                    this.infoButton.setFrame(this.infoButton.getBounds().offset(buttonView.getFrame().right() - this.infoButton.getParameters().width / 2, buttonView.getFrame().topMargin - this.infoButton.getFrame().height / 2));
                    this.infoButton.setVisibility(View.VISIBLE);
                }
            }
            // The note goes half a gridSpacing below the cursor, measured to the content width
            // less two spacings and centred.
            if (this.exercise.note != null) {
                j = i + ThemeResources.gridSpacing / 2;
                this.noteText.setText(this.exercise.note);
                FrameParams.setViewFrame(this.noteText, new FrameParams(new Point2(this.spacing, j), FramedView.measureSize(this.noteText, this.contentView.getBounds().width - 2 * this.spacing)));
                FrameParams.centerViewAt(this.noteText, this.contentView.getBounds().width / 2, FrameParams.centerOf(this.noteText).y);
                this.noteText.setVisibility(View.VISIBLE);
                i = FrameParams.frameOf(this.noteText).bottom();
            }
        }
        // Both the loading and the loaded path end here: a bottom spacing is added and the cursor
        // becomes the content height, which is then animated.
        i += this.spacing;
        FrameParams contentFrame = this.contentView.getFrame();
        contentFrame.height = i;
        this.contentView.setFrame(contentFrame);
        animateHeight(i);
    }

    @Override
    public final void show() {
        // Layout runs after super.show so getIsVisible can report true and real rows replace the
        // loading view.
        super.show();
        layoutContent2();
        // With autoFullscreen the play click is simulated and the fullscreen player opens at once;
        // otherwise the inline player starts.
        if (this.exercise.autoFullscreen) {
            onViewClick(this.playButton);
        } else {
            this.videoView.show();
        }
        // Fades the preview out over 300 ms after a 200 ms delay, revealing the inline video
        // beneath.
        this.imageView.animate().setDuration(300L).setStartDelay(200L).setInterpolator(new AccelerateInterpolator()).alpha(0.0F).start();
    }

    @Override
    public final void setHidden() {
        // Closes any open fullscreen player, dismisses an active overlay and stops the inline
        // player, then restores the preview to full opacity so the next show fades it again.
        super.setHidden();
        if (this.fullscreenVideo != null)
            onFullscreenClosed(this.fullscreenVideo);
        TutorialOverlay.hideActive(false);
        if (this.videoView.getIsVisible())
            this.videoView.setHidden();
        this.imageView.setAlpha(1.0F);
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        int i = ThemeResources.videoTop;
        // The inline player uses sectionC, the preview and fallback image use sectionA, and the
        // fullscreen player in onViewClick uses sectionB.
        this.videoView = new VideoPlayerView(this.exercise.sectionC, DisplayMode.min, getContext());
        this.contentView.addView(this.videoView);
        // Video width is the content width less a margin on each side; height is the full content
        // width times the aspect ratio, e.g. 1080 times 0.5625 gives 607.
        this.videoView.setFrameBounds(ThemeResources.videoMargin, i, this.contentView.getBounds().width - ThemeResources.videoMargin * 2, (int)(this.contentView.getBounds().width * ThemeResources.videoAspectRatio));
        this.videoView.setFallbackImageContainer(this.exercise.sectionA);
        this.imageView = new VideoPreviewView(this.exercise.sectionA, false, getContext());
        this.contentView.addView(this.imageView);
        this.imageView.setFrame(this.videoView.getFrame());
        // frameParams, built from the video bounds with a large height, is the shared text frame
        // for the title, subtitle and section headers.
        FrameParams frameParams = this.videoView.getBounds();
        frameParams.height = 99999;
        FramedView topGradient = new FramedView(getContext(), null, null);
        // Colour 0 is fully transparent, so each gradient fades from black into nothing: the top
        // one downward and the bottom one upward.
        int[] topColors = new int[2];
        topColors[0] = ThemeResources.colorBlack;
        topColors[1] = 0;
        topGradient.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, topColors));
        this.contentView.addView(topGradient);
        FramedView bottomGradient = new FramedView(getContext(), null, null);
        int[] bottomColors = new int[2];
        bottomColors[0] = ThemeResources.colorBlack;
        bottomColors[1] = 0;
        bottomGradient.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, bottomColors));
        this.contentView.addView(bottomGradient);
        TextParams titleParams = new TextParams();
        titleParams.text = this.exercise.exercise.title;
        titleParams.frame = frameParams;
        titleParams.margin = this.spacing;
        titleParams.textSize = ThemeResources.titleTextSize;
        titleParams.color = ThemeResources.colorWhite;
        TextView titleView = addTextView(this.contentView, titleParams);
        // The title's bottom sits one gridSpacing above the video's bottom edge, over the bottom
        // gradient.
        FrameParams.setViewFrame(titleView, FrameParams.frameOf(titleView).offset(0, this.videoView.getFrame().bottom() - titleView.getLayoutParams().height - ThemeResources.gridSpacing));
        TextView subtitleView = null;
        if (this.exercise.exercise.subtitle != null) {
            TextParams subtitleParams = new TextParams();
            subtitleParams.text = UnitFormatter.replaceUnitTags(this.exercise.exercise.subtitle, this.exercise.unitSystem);
            subtitleParams.frame = frameParams;
            subtitleParams.margin = this.spacing;
            subtitleParams.typeface = ThemeResources.subtitleTypeface;
            subtitleParams.textSize = ThemeResources.smallTextSize;
            subtitleParams.color = ThemeResources.colorWhite;
            subtitleView = addTextView(this.contentView, subtitleParams);
            // The subtitle is stacked above the title, its bottom meeting the title's top.
            FrameParams.setViewFrame(subtitleView, FrameParams.frameOf(subtitleView).offset(0, FrameParams.frameOf(titleView).topMargin - subtitleView.getLayoutParams().height));
        }
        i = this.videoView.getFrame().bottom();
        // Emphasis badges go one spacing below the video; the cursor then moves to the bottom of
        // the badge that WorkoutCodes.getFromEnd(1, …) returns.
        if (!this.exercise.exercise.emphases.isEmpty()) {
            ArrayList<String> list = new ArrayList<>();
            for (Emphasis emphasis : (ArrayList<Emphasis>) this.exercise.exercise.emphases) {
                list.add(UnitFormatter.replaceUnitTags(emphasis.name, this.exercise.unitSystem));
            }
            this.equipmentViews = layoutBadges(this.contentView, list, i + this.spacing, ThemeResources.colorBackgroundDark, null, this.spacing);
            i = ((FramedView) WorkoutCodes.getFromEnd(1, this.equipmentViews)).getFrame().bottom();
        }
        if (!this.exercise.exercise.finalEntries.isEmpty()) {
            ArrayList<String> list = new ArrayList<>();
            for (OptionalCount entry : (ArrayList<OptionalCount>) this.exercise.exercise.finalEntries) {
                list.add(UnitFormatter.replaceUnitTags(entry.title, this.exercise.unitSystem));
            }
            this.variantViews = layoutBadges(this.contentView, list, i + this.spacing, ThemeResources.colorGreyDark, null, this.spacing);
            i = ((FramedView) WorkoutCodes.getFromEnd(1, this.variantViews)).getFrame().bottom();
        }
        // The guide section is built only when replaceUnitTags returns non-null for the guide
        // text.
        String guideText = UnitFormatter.replaceUnitTags(this.exercise.exercise.guide, this.exercise.unitSystem);
        if (guideText != null) {
            int j = i + this.spacing;
            TextParams headerParams = new TextParams();
            headerParams.text = Strings.get(R.string.exercise_guide);
            headerParams.frame = frameParams;
            headerParams.margin = this.spacing;
            headerParams.color = ThemeResources.colorWhite;
            TextView header = addTextView(this.contentView, headerParams);
            FrameParams.setViewFrame(header, FrameParams.frameOf(header).offset(0, j));
            i = FrameParams.frameOf(header).bottom();
            // Lines are trimmed and blank ones skipped; numbers appear only when the split gives
            // more than one line, and k counts only the lines shown, so "a\n\nb" is numbered 1 and
            // 2.
            String[] lines = guideText.split("\n");
            int k = 1;
            for (String line : lines) {
                String str = line.trim();
                if (!str.isEmpty()) {
                    FrameParams lineFrame = frameParams.inset(this.spacing, 0);
                    if (lines.length > 1) {
                        TextParams numberParams = new TextParams();
                        numberParams.text = String.format(Locale.getDefault(), "%d. ", Integer.valueOf(k));
                        numberParams.frame = lineFrame;
                        numberParams.typeface = ThemeResources.lightTypeface;
                        numberParams.textSize = ThemeResources.smallTextSize;
                        numberParams.color = ThemeResources.colorWhite;
                        TextView numberView = addTextView(this.contentView, numberParams);
                        // Each number sits at the line's left edge; the text column then starts at
                        // its right and loses its width, so wrapped lines stay indented past the
                        // number.
                        FrameParams.setViewFrame(numberView, FrameParams.fromView(numberView).offset(lineFrame.leftMargin, i));
                        lineFrame.leftMargin = FrameParams.frameOf(numberView).right();
                        lineFrame.width -= numberView.getLayoutParams().width;
                    }
                    TextParams lineParams = new TextParams();
                    lineParams.text = str;
                    lineParams.frame = lineFrame;
                    lineParams.typeface = ThemeResources.lightTypeface;
                    lineParams.textSize = ThemeResources.smallTextSize;
                    lineParams.color = ThemeResources.colorWhite;
                    TextView lineView = addTextView(this.contentView, lineParams);
                    FrameParams.setViewFrame(lineView, FrameParams.fromView(lineView).offset(lineFrame.leftMargin, i));
                    i = FrameParams.frameOf(lineView).bottom();
                    k++;
                }
            }
        }
        // Hints are shown only in mode 1, as dash bullets when there is more than one
        // line.
        if (this.exercise.mode == 1) {
            String hintText = UnitFormatter.replaceUnitTags(this.exercise.exercise.hint, this.exercise.unitSystem);
            if (hintText != null) {
                int j = i + this.spacing;
                TextParams headerParams = new TextParams();
                headerParams.text = Strings.get(R.string.exercise_hints);
                headerParams.frame = frameParams;
                headerParams.margin = this.spacing;
                headerParams.color = ThemeResources.colorWhite;
                TextView header = addTextView(this.contentView, headerParams);
                FrameParams.setViewFrame(header, FrameParams.frameOf(header).offset(0, j));
                i = FrameParams.frameOf(header).bottom();
                // Same layout as the guide, with a fixed dash prefix in place of numbers.
                String[] lines = hintText.split("\n");
                for (String line : lines) {
                    String str = line.trim();
                    if (!str.isEmpty()) {
                        FrameParams lineFrame = frameParams.inset(this.spacing, 0);
                        if (lines.length > 1) {
                            TextParams bulletParams = new TextParams();
                            bulletParams.text = "- ";
                            bulletParams.frame = lineFrame;
                            bulletParams.typeface = ThemeResources.lightTypeface;
                            bulletParams.textSize = ThemeResources.smallTextSize;
                            bulletParams.color = ThemeResources.colorWhite;
                            TextView bulletView = addTextView(this.contentView, bulletParams);
                            FrameParams.setViewFrame(bulletView, FrameParams.fromView(bulletView).offset(lineFrame.leftMargin, i));
                            lineFrame.leftMargin = FrameParams.frameOf(bulletView).right();
                            lineFrame.width -= bulletView.getLayoutParams().width;
                        }
                        TextParams lineParams = new TextParams();
                        lineParams.text = str;
                        lineParams.frame = lineFrame;
                        lineParams.typeface = ThemeResources.lightTypeface;
                        lineParams.textSize = ThemeResources.smallTextSize;
                        lineParams.color = ThemeResources.colorWhite;
                        TextView lineView = addTextView(this.contentView, lineParams);
                        FrameParams.setViewFrame(lineView, FrameParams.fromView(lineView).offset(lineFrame.leftMargin, i));
                        i = FrameParams.frameOf(lineView).bottom();
                    }
                }
            }
        }
        // The loading view goes one spacing below the static content; its top is where
        // layoutContent2 begins.
        i += this.spacing;
        this.scrollView2 = new LoadingView(getContext(), null, null);
        this.contentView.addView(this.scrollView2);
        this.scrollView2.setFrame(this.scrollView2.getBounds().offset(this.spacing, i));
        // Both list buttons are created here but positioned and shown only by layoutContent2.
        this.blacklistButton = addButton(this.contentView, ShapeKind.textDefault, R.string.exercise_button_blacklist);
        this.whitelistButton = addButton(this.contentView, ShapeKind.textDefault, R.string.exercise_button_whitelist);
        ViewSpec infoSpec = new ViewSpec();
        infoSpec.parent = this.contentView;
        infoSpec.shape = ShapeKind.icon;
        infoSpec.icon = IconName.circleInfo;
        // The info icon is a gridSpacing square.
        infoSpec.height = infoSpec.width = ThemeResources.gridSpacing;
        infoSpec.fontSize = ThemeResources.titleTextSize;
        this.infoButton = addBadge(infoSpec);
        TextParams infoTextParams = new TextParams();
        infoTextParams.text = Strings.get(R.string.exercise_info_blacklisted);
        infoTextParams.textSize = ThemeResources.smallTextSize;
        infoTextParams.gravity = Gravity.CENTER;
        infoTextParams.color = ThemeResources.colorWhite;
        this.blacklistInfoText = addTextView(this.contentView, infoTextParams);
        // noteText starts hidden and is filled, sized and shown only when the exercise has a note.
        this.noteText = createHiddenLabel(this.blacklistButton);
        this.noteText.setGravity(Gravity.CENTER);
        ViewSpec playSpec = new ViewSpec();
        playSpec.parent = this.contentView;
        playSpec.shape = ShapeKind.circle;
        playSpec.icon = IconName.play;
        playSpec.scale = 0.5F;
        // Play button diameter is one spacing, with the icon at half scale.
        playSpec.height = playSpec.width = this.spacing;
        this.playButton = addBadge(playSpec);
        frameParams = this.videoView.getFrame();
        // The top gradient starts at the video's top and takes the close button's bottom value as
        // its height, so it lies behind that button.
        frameParams.height = this.closeButton.getFrame().bottom();
        topGradient.setFrame(frameParams);
        frameParams = this.videoView.getFrame();
        // The bottom gradient reaches from one spacing above the subtitle, or the title if there
        // is none, to the video's bottom, e.g. bottom 700 and subtitle top 600 with spacing 24
        // give height 124 at top 576.
        frameParams.height = this.videoView.getFrame().bottom() - FrameParams.frameOf(subtitleView != null ? subtitleView : titleView).topMargin + this.spacing;
        frameParams.topMargin = this.videoView.getFrame().bottom() - frameParams.height;
        bottomGradient.setFrame(frameParams);
        // First pass of the dynamic section; it shows the loading view until the dialog is visible
        // and the data has loaded.
        layoutContent2();
    }

    /**
     * Ignores players other than the current fullscreen one. The reference is cleared before the
     * animation, so a new play click works while the old player is still shrinking.
     */
    public final void onFullscreenClosed(VideoPlayerView videoPlayerView) {
        if (videoPlayerView == this.fullscreenVideo) {
            // The inline player resumes only if the dialog is still on screen.
            if (getIsVisible())
                this.videoView.show();
            this.fullscreenVideo = null;
            if (videoPlayerView.getIsVisible())
                videoPlayerView.setHidden();
            // The target is the inline video's frame in window coordinates; the fullscreen player
            // shrinks onto it over 500 ms.
            FrameParams targetFrame = FramedView.toWindowFrame(getContext(), this.videoView.getBounds(), this.videoView, null);
            FrameParams startFrame = videoPlayerView.getFrame();
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0.0F, 1.0F);
            valueAnimator.setDuration(500L);
            valueAnimator.addUpdateListener(new TransitionUpdateListener(this, videoPlayerView, startFrame, targetFrame));
            valueAnimator.addListener(new AnimatorTaskListener(2, videoPlayerView));
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }
    }

    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);
        if (view == this.playButton) {
            // A second play click while fullscreen is open, a click while the dialog is hidden, or
            // a missing navigation view does nothing.
            if (this.fullscreenVideo != null)
                return;
            if (!this.getIsVisible())
                return;
            MainNavigationView mainNavigationView = MainNavigationView.fromContext(this.getContext());
            if (mainNavigationView == null)
                return;
            // Orientation is read from the navigation view's own frame, wider than tall meaning
            // landscape.
            boolean portrait = mainNavigationView.getFrame().width < mainNavigationView.getFrame().height;
            if (this.videoView.getIsVisible())
                this.videoView.setHidden();
            // The fullscreen player is added to the navigation view, not the dialog, so it can
            // cover the whole screen.
            VideoPlayerView videoPlayerView = new VideoPlayerView(this.exercise.sectionB, DisplayMode.max, this.getContext());
            this.fullscreenVideo = videoPlayerView;
            mainNavigationView.addView(videoPlayerView);
            FrameParams targetFrame;
            if (portrait) {
                // In portrait the target frame swaps width and height, e.g. 1080 by 1920 bounds
                // give a frame 1920 wide and 1080 tall; the portrait flag goes to the morph
                // listener with it.
                int j = mainNavigationView.getBounds().height, i = mainNavigationView.getBounds().width;
                targetFrame = new FrameParams(0, 0, j, i);
            } else {
                targetFrame = mainNavigationView.getBounds();
            }
            // The player is first given the target frame so endFrame can be read from it, then
            // moved back to startFrame at alpha 0 for the opening animation.
            videoPlayerView.setFrame(targetFrame);
            videoPlayerView.setVideoListener(this);
            videoPlayerView.markLoaded();
            // The start is the inline video's bounds converted to window coordinates, so the
            // player appears to grow out of it.
            FrameParams startFrame = FramedView.toWindowFrame(this.getContext(), this.videoView.getBounds(), this.videoView, null);
            FrameParams endFrame = videoPlayerView.getFrame();
            Window window = MainActivity.instance.getWindow();
            WindowManager.LayoutParams attributes;
            // true when the window is not in fullscreen mode
            this.windowFlagSet = window != null && (attributes = window.getAttributes()) != null && (attributes.flags & 0x400) != 1024;
            videoPlayerView.setAlpha(0.0F);
            videoPlayerView.setFrame(startFrame);
            ValueAnimator valueAnimator2 = ValueAnimator.ofObject(new FloatEvaluator(), 0.0F, 1.0F);
            valueAnimator2.setDuration(500L);
            valueAnimator2.addUpdateListener(new MorphAnimatorUpdateListener(videoPlayerView, startFrame, endFrame, portrait, mainNavigationView));
            valueAnimator2.addListener(new AnimationEndListener(this, videoPlayerView));
            valueAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator2.start();
            return;
        }
        // The badge index equals the index in emphases, because the badges were built from that list
        // in the same order.
        if (this.equipmentViews.contains(view)) {
            Emphasis emphasis = (Emphasis)this.exercise.exercise.emphases.get(this
                    .equipmentViews.indexOf(view));
            BarState barState = new BarState();
            // The overlay shows the emphasis text anchored to the clicked badge.
            barState.name = emphasis.text;
            barState.view = view;
            new TutorialOverlay(this.getContext(), null, barState).show();
            return;
        }
        // Variant badges work the same way, showing the entry's description.
        if (this.variantViews.contains(view)) {
            OptionalCount optionalCount = (OptionalCount)this.exercise.exercise.finalEntries.get(this
                    .variantViews.indexOf(view));
            BarState barState = new BarState();
            barState.name = optionalCount.description;
            barState.view = view;
            new TutorialOverlay(this.getContext(), null, barState).show();
        } else {
            // The info overlay anchors to whichever list button is visible.
            if (view == this.infoButton) {
                BarState barState = new BarState();
                barState.name = Strings.get(R.string.exercise_info_blacklist);
                barState.view = (this.blacklistButton.getVisibility() == View.VISIBLE) ? this.blacklistButton : this.whitelistButton;
                new TutorialOverlay(this.getContext(), null, barState).show();
                return;
            }
            if (view == this.blacklistButton || view == this.whitelistButton) {
                boolean blacklist;
                Action action;
                if (view == this.blacklistButton) {
                    blacklist = true;
                } else {
                    blacklist = false;
                }
                if (blacklist) {
                    action = this.exercise.blacklistAction;
                } else {
                    action = this.exercise.whitelistAction;
                }
                // With just the current exercise selected its id goes straight to the action;
                // otherwise an overlay opens with a ProxyRetentionSetter for the chosen list and a
                // MultiTask built with this dialog.
                if (collectSelectedExercises(blacklist).size() == 1) {
                    ArrayList list = new ArrayList<>();
                    list.add(this.exercise.exercise.exerciseId);
                    FramedView.notifyCallback(action, list);
                    return;
                }
                BarState barState = new BarState();
                barState.info = new ProxyRetentionSetter(this, blacklist);
                barState.animation = new MultiTask(5, this);
                new TutorialOverlay(this.getContext(), null, barState).show();
                return;
            }
            // Closes the overlay, collects the Integer tags of the checked boxes and sends them to
            // the action that matches the visible list button.
            if (view == this.applyButton) {
                TutorialOverlay.hideActive(true);
                ArrayList list = new ArrayList<>();
                for (CompoundButton compoundButton : this.checkBoxes) {
                    if (compoundButton.isChecked())
                        list.add((Integer)compoundButton.getTag());
                }
                FramedView.notifyCallback((this.blacklistButton.getVisibility() == View.VISIBLE) ? this.exercise.blacklistAction : this.exercise.whitelistAction, list);
            }
        }
    }

    /**
     * The main exercise always comes first; every other entry of subtitles is added when target is
     * true, otherwise only entries in selected. Entries identical to the main one are skipped, so
     * with subtitles [main, A, B] and selected {B}, false gives [main, B] and true gives [main, A,
     * B].
     */
    public final ArrayList<ContainerExercise> collectSelectedExercises(boolean target) {
        ArrayList<ContainerExercise> list = new ArrayList<>();
        list.add(exercise.exercise);
        for (ContainerExercise entry : (ArrayList<ContainerExercise>) exercise.subtitles) {
            if (entry != exercise.exercise && (target || exercise.selected.contains(entry))) {
                list.add(entry);
            }
        }
        return list;
    }

    @Override
    public final void onStateChanged(Observable observable, String key, Object oldValue, Object newValue) {
        super.onStateChanged(observable, key, oldValue, newValue);
        if (observable == this.exercise && key.equals("isDataChanged"))
            layoutContent2();
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);
        this.exercise = (DialogExercise)data;
        this.equipmentViews = new ArrayList<>();
        this.variantViews = new ArrayList<>();
        this.contentViews = new ArrayList<>();
        this.checkBoxes = new ArrayList<>();
        this.spacing = (int)(ThemeResources.gridSpacing * 1.5D);
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        this.videoView.markLoaded();
        this.imageView.setAlpha(1.0F);
        this.imageView.markLoaded();
    }

    @Override
    public final void unload() {
        super.unload();
        this.videoView.unload();
        this.imageView.unload();
    }

    @Override
    public TrackingEvent getTrackingViewAction() {
        TrackingEvent trackingEvent = super.getTrackingViewAction();
        trackingEvent.put(this.exercise.exercise.exerciseId, "3");
        return trackingEvent;
    }
}
