/*
 * Drives a coach training run page through its run states. finishTraining and setState move the
 * state, exercise index and round counter forward, and toggleVideo steps back to the previous
 * exercise. Each change calls showFeedbackStep, which hides the page's views and swaps the media
 * view between a video player and a still preview. It then lets a per-state method fill the
 * content panel and adds the hint, next-exercise preview and result slider. A Handler tick moves
 * the countdown, phase and rest timers and calls finishTraining when one runs out; subclasses
 * supply the timer displays and the exercise and result screens.
 */
package app.coach.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.state.RunState;
import app.model.DatedCount;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.ui.theme.ThemeResources;
import app.widget.DisplayMode;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.Slider;
import app.widget.TextParams;
import app.widget.TypefaceStyleSpan;
import app.widget.VideoPlayerView;
import app.widget.VideoPreviewView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static app.fitness.codes.WorkoutCodes.concatStrings;
import static app.util.Strings.get;
import static app.util.TextFormatter.formatDate;
import static app.training.UnitFormatter.formatValue;

public abstract class CoachTrainingRunScreen extends CoachTrainingScreen {
    /**
     * Non-null only while a tick is pending. scheduleTickAfter posts nothing while it is set, and
     * cancelTicks removes its callbacks and resets it to null.
     */
    public Handler handler;
    /**
     * Round counter for the sets values 8 and 9. showTrainingStart sets it to 1 and setState adds
     * one after the last exercise. toggleVideo takes one off when stepping back past the first
     * exercise, and at endTraining every record stores rounds - 1.
     */
    public int rounds;
    /**
     * Still preview shown in the media container while training.info.archived is false.
     * showFeedbackStep drops it when archived is true, there is no exercise, or its file
     * container's height differs from the exercise's.
     */
    public VideoPreviewView imagePreview;
    /**
     * Small half-transparent bar, shown just above the content panel only when that panel is moved
     * up over the media container.
     */
    public FramedView topArrow;
    /** The video area of the page, which holds the player or the still image. */
    public FramedView mediaContainer;
    /**
     * Same view as mediaContainer and controlBar, set in initListeners. showFeedbackStep hides it
     * first and shows it again only when a record exists at exerciseIndex.
     */
    public FramedView mediaFrame;
    /**
     * The content labels below are created hidden by addContentLabel. Each showFeedbackStep hides
     * them again, and only the layout step that fills a label makes it visible.
     */
    public TextView headerLabel;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public TextView hintLabel;
    public TextView guideLabel;
    public TextView manualLabel;
    public TextView resultLabel;

    /**
     * Called after each countdown change, both from tick and from the countdown state in
     * showFeedbackStep, and through acquireWakeLock.
     */
    public abstract void updateCountdown();

    /**
     * Called after every tick, when showFeedbackStep shows the phase timer, and through
     * resetRunState.
     */
    public abstract void updateTimer();

    /**
     * Here it only refreshes the countdown display. It is final, so subclasses cannot change it.
     */
    @Override
    public final void acquireWakeLock() {
        updateCountdown();
    }

    /**
     * Here it only refreshes the timer display, through updateTimer.
     */
    @Override
    public final void resetRunState() {
        updateTimer();
    }

    /**
     * Resolves a string resource through the static Strings.get helper.
     */
    public final String getString(int resource) {
        return get(resource);
    }

    /**
     * Called after each rebuild of the content panel; the test run shows its progress here.
     */
    public void updateInfo(int phase) {
    }

    /**
     * The labels of the content panel that the base page does not create, and the arrow shown when
     * the content overlaps the media.
     */
    @Override
    public void initListeners() {
        // The base page builds its views first, because the labels below go into its contentPanel
        // and the media fields reuse its controlBar.
        super.initListeners();
        // Creation order fixes the child order in contentPanel, which the layout loops in
        // showFeedbackStep walk. infoLabel, detailLabel and valueLabel are fields of the base page
        // that are filled here as well.
        this.headerLabel = addContentLabel(ThemeResources.titleTextSize);
        this.titleLabel = addContentLabel(ThemeResources.titleTextSize);
        this.subtitleLabel = addContentLabel(ThemeResources.bodyTextSize);
        this.hintLabel = addContentLabel(ThemeResources.smallTextSize);
        this.guideLabel = addContentLabel(ThemeResources.smallTextSize);
        this.manualLabel = addContentLabel(ThemeResources.smallTextSize);
        this.resultLabel = addContentLabel(ThemeResources.bodyTextSize);
        this.infoLabel = addContentLabel(ThemeResources.bodyTextSize);
        this.detailLabel = addContentLabel(ThemeResources.smallTextSize);
        this.valueLabel = addContentLabel(ThemeResources.bodyTextSize);
        // Both media fields alias controlBar, so hiding mediaFrame hides controlBar too. Players
        // are added to it as its first child.
        this.mediaContainer = this.mediaFrame = this.controlBar;
        this.topArrow = new FramedView(getContext(), null, null);
        this.addView(this.topArrow);
        // The arrow is 24 by 12 dp and stays hidden until showFeedbackStep moves it to the media
        // container's left edge.
        this.topArrow.setFrameBounds(0, 0, ThemeResources.dpToPx(24), ThemeResources.dpToPx(12));
        this.topArrow.setBackgroundColor(ThemeResources.colorWhiteAlpha50);
        this.topArrow.setVisibility(View.GONE);
    }

    /**
     * Makes a centred white label of the given size inside contentPanel, hidden until a layout
     * step shows it.
     */
    public final TextView addContentLabel(float textSize) {
        TextParams params = new TextParams();
        params.textSize = textSize;
        params.gravity = Gravity.CENTER;
        params.textColor = ThemeResources.colorWhite;
        TextView label = createTextView(this.contentPanel, params);
        label.setVisibility(View.GONE);
        return label;
    }

    public CoachTrainingRunScreen(Context context, FrameParams bounds, Object arg){
        super(context, bounds, arg);
    }

    @Override
    public final void resetState() {
        // Pending ticks are cancelled before the base reset, so that a posted tick cannot run
        // against the reset state.
        cancelTicks();
        super.resetState();
    }

    /**
     * True only for sets 13 or 14. In that case tick counts restTime up rather than down, and a
     * zero restTime does not end the step.
     */
    @Override
    public final boolean isTrainingActive() {
        return this.training.sets == 13 || this.training.sets == 14;
    }

    /**
     * Decides whether tick moves phaseTime. It is never true while paused and always true while
     * running. In other states, sets 8 or 9 need a round after the first or an exercise after the
     * first; sets 12 is always true, and every other value is false. Example: sets 8, rounds 1 and
     * exerciseIndex 0 in countdown give false.
     */
    @Override
    public final boolean isWarmupActive() {
        if(this.paused){
            return false;
        }
        else if(this.state == RunState.running){
            return true;
        }
        return this.training.sets == 8 || this.training.sets == 9 ?
                this.rounds > 1 || this.exerciseIndex > 0 : this.training.sets == 12;
    }

    /**
     * When true, tick counts phaseTime up instead of down, and a zero phaseTime does not end the
     * step. This holds for sets 4 or 5, and for sets 12 when the current record is not a favorite.
     */
    @Override
    public final boolean isTestActive() {
        return this.training.sets == 4 || this.training.sets == 5 || (this.training.sets == 12 && !this.training.records.get(exerciseIndex).favorite);
    }
    /**
     * Moves to the next run state when a step ends, and does nothing while isSelected. Every path
     * calls setState except endTraining with laps other than 1 and feedback, which both run
     * training.onDelete.
     */
    @Override
    public void finishTraining() {
        if(this.isSelected){
            return;
        }
        switch (this.state){
            case beginTraining: {
                // For sets 3, 12, 13 and 14 the training start leads straight to the first
                // exercise intro; all other values go through the countdown first.
                if(this.training.sets != 3 && this.training.sets != 12 && this.training.sets != 13 && this.training.sets != 14){
                    setState(RunState.countdown);
                    return;
                }
                else {
                    setState(RunState.beginExercise);
                    return;
                }
            }
            case beginExercise: {
                if(this.training.sets == 13 || this.training.sets == 14){
                    // For sets 13 and 14 a countdown comes only before the first exercise and
                    // before exercises with displayState 3; all others start running directly.
                    setState(exerciseIndex == 0 || this.training.records.get(exerciseIndex).displayState == 3 ?
                            RunState.countdown : RunState.running);
                }
                else{
                    setState(RunState.countdown);
                }
                return;
            }
            case countdown: {
                setState(RunState.running);
                return;
            }
            case running: {
                // Running to running is the case that setState treats as moving on to the next
                // exercise, the next round or the end.
                setState(RunState.running);
                return;
            }
            case endTraining: {
                // With laps equal to 1 the run asks for feedback before closing; otherwise it
                // closes at once through onDelete.
                if(this.training.laps == 1){
                    setState(RunState.feedback);
                }
                else{
                    this.training.onDelete.execute();
                }
                return;
            }
            case feedback:
                this.training.onDelete.execute();
                return;
            default:
                break;
        }
    }
    /**
     * Steps back to the previous exercise. With isPreview true it only reports whether stepping
     * back is possible and changes nothing. It returns false while selected, outside
     * beginExercise, running and endExercise, or with at most one record unless sets is 3 and the
     * state is not beginExercise.
     */
    @Override
    public boolean toggleVideo(boolean isPreview) {
        if(this.isSelected){
            return false;
        }
        if(!(this.state ==RunState.beginExercise || this.state ==RunState.running||
                this.state ==RunState.endExercise)){
            return false;
        }
        else if(this.training.records.size() <= 1 && (this.training.sets != 3 ||
                this.state == RunState.beginExercise)){
            return false;
        }
        // At the first exercise, stepping back is allowed only for cases 2, 7 and 8 of the switch
        // value. Case 2 is refused from beginExercise. Cases 7 and 8 need a round above 1 and take
        // one round off when not previewing.
        if(this.exerciseIndex == 0){
            switch (androidx.fragment.app.M_2.b(this.training.sets)){
                case 2:{
                    if(this.state == RunState.beginExercise) {
                        return false;
                    }
                    break;
                }
                case 7:
                case 8:{
                    if(this.rounds == 1){
                        return false;
                    }
                    else if(!isPreview){
                        rounds--;
                    }
                    break;
                }
                default:
                    return false;
            }
        }
        if(isPreview){
            return true;
        }

        // The timers are cleared by the same rules as in setState, so the earlier exercise starts
        // its own timers.
        this.restTime = null;
        if(this.training.sets == 10 || this.training.sets == 11||this.training.sets == 1){
            this.phaseTime = null;
        }
        if(this.training.sets == 13 || this.training.sets == 14){
            this.phaseTime = null;
        }
        // Sets 3 stays on the same exercise and returns to its intro instead of moving the index.
        if(this.training.sets == 3 && (this.state == RunState.running||
                this.state == RunState.endExercise)){
            this.state = RunState.beginExercise;
            showFeedbackStep(1);
            return true;
        }
        // The index wraps from 0 to the last record; with 4 records, 0 becomes 3.
        exerciseIndex--;
        if(exerciseIndex == -1){
            exerciseIndex = this.training.records.size() - 1;
        }
        // Sets 8 and 9 reopen the intro for records with displayState 3; other records go straight
        // to running.
        if(this.training.sets == 8 || this.training.sets == 9){
            this.state = this.training.records.get(exerciseIndex).displayState ==
                    3 ? RunState.beginExercise : RunState.running;
        }
        else if(this.training.sets == 13 || this.training.sets == 14){
            // Setting state to running first makes setState take its running-to-running path,
            // which moves the index forward by one. With this extra decrement the net step is
            // still one back, and setState's intro and recording rules then apply.
            exerciseIndex--;
            this.state = RunState.running;
            setState(RunState.running);
            return true;
        }
        this.showFeedbackStep(1);
        return true;
    }
    @Override
    public void showFeedbackStep(int phase) {
        this.validateAndNavigate(true);
        // Every direct child is hidden except the top bar, heart rate label, control bar, expand
        // panel and content panel. The tint overlay stays visible only at beginTraining, and later
        // steps show what the state needs.
        for(int i = 0; i < this.getChildCount(); i++){
            final View v = this.getChildAt(i);
            if(v != topBar && v != this.heartRateLabel && v != this.controlBar && v != this.expandPanel
                    && v != this.contentPanel && !(v == this.tintOverlay && this.state == RunState.beginTraining)){
                v.setVisibility(View.GONE);
            }
        }
        for(int i = 0; i < this.contentPanel.getChildCount(); i++){
            this.contentPanel.getChildAt(i).setVisibility(View.GONE);
        }
        this.mediaFrame.setVisibility(View.GONE);
        this.topArrow.setVisibility(View.GONE);
        // The next-exercise preview is unloaded here, and loaded again only if the preview section
        // below picks a non-favorite record.
        if(this.videoPreview.getIsLoaded()){
            this.videoPreview.unload();
        }
        // Stops the tick; scheduleTick at the end restarts it if the new state ticks.
        cancelTicks();
        // exercise is null when exerciseIndex is past the records. In that case the method returns
        // after dropping the media views, and the page stays empty.
        ContainerCoachExercise exercise = this.training.records.size() > this.exerciseIndex ? this.training.records.get(this.exerciseIndex) : null;
        // The video player is removed when there is no exercise, when the training is not
        // archived, or when its file's width differs from the exercise's; a new one can then be
        // built below.
        if(this.videoPlayer != null && (exercise == null || !this.training.info.archived ||
                (this.videoPlayer.getFileContainer() != null && this.videoPlayer.getFileContainer().width.intValue() != exercise.width.intValue()))
        ){
            if(this.videoPlayer.getIsVisible()){
                this.videoPlayer.setHidden();
            }
            this.videoPlayer.unload();
            FramedView.detachFromParent(this.videoPlayer);
            this.videoPlayer = null;

        }
        // The still preview is removed when there is no exercise, when the training is archived,
        // or when its file's height differs from the exercise's.
        if(this.imagePreview != null && (exercise == null || this.training.info.archived || (this.imagePreview.getFileContainer() != null
                && this.imagePreview.getFileContainer().height.intValue() != exercise.height.intValue()))
        ){
            if(this.imagePreview.getIsVisible()){
                this.imagePreview.isVisible = false;
            }
            this.imagePreview.unload();
            FramedView.detachFromParent(this.imagePreview);
            this.imagePreview = null;
        }
        if(exercise == null){
            return;
        }
        this.mediaFrame.setVisibility(View.VISIBLE);

        // Media views are built only once the page is loaded: the player when archived, the
        // preview otherwise. Each is inserted as the container's first child and sized to the
        // container's bounds.
        if(this.getIsLoaded() && this.training.info.archived && this.videoPlayer == null){
            this.videoPlayer = new VideoPlayerView(exercise, DisplayMode.min, this.getContext());
            this.mediaContainer.addView(this.videoPlayer, 0);
            this.videoPlayer.setFrame(this.mediaContainer.getBounds());
            this.videoPlayer.setFallbackImageContainer(exercise);
            this.videoPlayer.markLoaded();
        }
        if(this.getIsLoaded() && !this.training.info.archived && this.imagePreview == null){
            this.imagePreview = new VideoPreviewView(exercise, false, this.getContext());
            this.mediaContainer.addView(this.imagePreview, 0);
            this.imagePreview.setFrame(this.mediaContainer.getBounds());
            this.imagePreview.markLoaded();
        }
        // The player follows the page's own visibility, shown with the page and hidden otherwise.
        if(this.videoPlayer != null){
            if(this.getIsVisible()){
                if(!this.videoPlayer.getIsVisible()){
                    this.videoPlayer.show();
                }
            }
            else if(this.videoPlayer.getIsVisible()){
                this.videoPlayer.setHidden();
            }
        }
        // The content panel spans the page width minus padding on both sides. It gets a very large
        // height for now; its real top and height are set near the end from the visible children.
        this.contentPanel.setFrameBounds(this.defaultPadding(), 0, this.getBounds().width - this.defaultPadding() * 2, 99999);
        switch (this.state){
            case endExercise: {
                this.showEndExercise(phase, exercise);
                break;
            }
            case beginExercise: {
                this.showExerciseStart(phase, exercise);
                break;
            }
            case beginTraining: {
                this.showTrainingStart(phase, exercise);
                break;
            }
            case countdown: {
                // The countdown starts at 5 seconds, or at 3 after the first exercise or round
                // unless sets is 3. Phase 2 rebuilds keep the running value. Example:
                // exerciseIndex 2 with sets 6 starts at 3.
                if(phase == 1){
                    this.countdown = 5d;
                    if(this.training.sets != 3 && (this.rounds > 1 || this.exerciseIndex > 0)){
                        this.countdown = 3d;
                    }
                }
                this.updateCountdown();
                FrameParams.setViewFrame(this.countdownLabel, new FrameParams(0, 0, this.contentPanel.getBounds().width,
                        this.countdownLabel.getLayoutParams().height));
                this.countdownLabel.setVisibility(View.VISIBLE);
                break;
            }
            case feedback: {
                // The feedback form stacks the header, icon, exhaustion options, hint and distance
                // slider from top to bottom, each placed from the bottom of the one above it.
                FrameLayout.LayoutParams bounds = this.contentPanel.getBounds();
                this.startButton.setTitle(getString(R.string.coach_training_run_feedback_button));
                this.startButton.setVisibility(View.VISIBLE);

                this.headerLabel.setText(getString(R.string.coach_training_run_feedback_title));
                FrameParams.setViewFrame(this.headerLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.headerLabel, bounds.width)));
                FrameParams.centerViewAt(this.headerLabel, bounds.width / 2, this.headerLabel.getLayoutParams().height / 2);
                this.headerLabel.setVisibility(View.VISIBLE);

                FrameParams.setViewFrame(this.feedbackIcon, new FrameParams(Point2.origin(), FramedView.measureSize(this.feedbackIcon, bounds.width)));
                FrameParams.centerViewAt(this.feedbackIcon, bounds.width / 2, this.feedbackIcon.getLayoutParams().height / 2);

                // Without a stored heartRate the middle option is preselected; 5 options give
                // index 2. heartRate is then used directly as the option index.
                if(this.training.heartRate == null){
                    this.training.heartRate = (this.exhaustingOptions.getOptions().size()) / 2;
                }
                FrameParams.setViewFrame(this.sliderLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.sliderLabel, bounds.width)));
                FrameParams.centerViewAt(this.sliderLabel, bounds.width / 2, FrameParams.frameOf(this.feedbackIcon).bottom() +
                        ThemeResources.spacing8 * 4 + this.sliderLabel.getLayoutParams().height / 2);

                // The options row is at most 250 dp wide and is centred horizontally.
                this.exhaustingOptions.setFrameBounds(0, FrameParams.frameOf(this.sliderLabel).bottom(), Math.min(bounds.width, ThemeResources.dpToPx(250f)), 0);
                this.exhaustingOptions.moveCenter(bounds.width / 2, this.exhaustingOptions.getCenter().y);
                this.exhaustingOptions.setOptionSelected(this.exhaustingOptions.getOptions().get(this.training.heartRate));

                FrameParams.setViewFrame(this.sliderHint, new FrameParams(Point2.origin(), FramedView.measureSize(this.sliderHint, bounds.width)));
                FrameParams.centerViewAt(this.sliderHint, bounds.width / 2, this.exhaustingOptions.getFrame().bottom() +
                        ThemeResources.spacing8 * 2 + this.sliderHint.getLayoutParams().height / 2);

                this.distanceSlider.autoLayout = false;
                this.distanceSlider.setFrameBounds(0, FrameParams.frameOf(this.sliderHint).bottom(), bounds.width, 0);
                this.distanceSlider.setValue(this.training.distance);
                this.distanceSlider.markLoaded();
                // bottom tracks the lowest feedback element. The distance label and info button
                // appear only when a distance is set, and bottom is then passed as the form's last
                // bound.
                int bottom = this.distanceSlider.getFrame().bottom();
                if(this.training.distance != null){
                    FrameParams.setViewFrame(this.distanceLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.distanceLabel, bounds.width)));
                    FrameParams.centerViewAt(this.distanceLabel, bounds.width / 2, this.distanceSlider.getFrame().bottom() +
                            ThemeResources.spacing8 +
                            this.distanceLabel.getLayoutParams().height / 2);
                    this.distanceLabel.setVisibility(View.VISIBLE);

                    FrameParams.centerViewAt(this.infoButton, bounds.width / 2, FrameParams.frameOf(this.distanceLabel).bottom() +
                            ThemeResources.spacing8 +
                            this.infoButton.getFrame().height / 2);
                    this.infoButton.setVisibility(View.VISIBLE);
                    bottom = this.infoButton.getFrame().bottom();
                }
                else{
                    this.distanceLabel.setVisibility(View.GONE);
                    this.infoButton.setVisibility(View.GONE);
                }

                feedbackForm.setFrameBounds(0, FrameParams.frameOf(this.headerLabel).bottom(), bounds.width, bottom);
                feedbackForm.setVisibility(View.VISIBLE);
                break;
            }
            case endTraining: {
                this.showResultScreen(phase, exercise);
                break;
            }
            case running: {
                this.showExerciseScreen(phase, exercise, false);
                break;
            }
            default:
                break;
        }
        // Subclass hook. If it leaves infoLabel visible, that label is placed one gap below
        // everything else visible at this point.
        this.updateInfo(phase);
        if(this.infoLabel.getVisibility() == View.VISIBLE){
            // The progress line goes one grid gap below the lowest visible content.
            int infoTop = 0;
            for(int i = 0; i < this.contentPanel.getChildCount(); i++){
                final View v = this.contentPanel.getChildAt(i);
                if(v != this.infoLabel && v.getVisibility() == View.VISIBLE){
                    infoTop = Math.max(infoTop, FrameParams.frameOf(v).bottom() + ThemeResources.spacing8);
                }
            }
            FrameParams.setViewFrame(this.infoLabel, new FrameParams(new Point2(0, infoTop), FramedView.measureSize(this.infoLabel, this.contentPanel.getBounds().width)));
        }
        // The exercise hint is skipped in endTraining, feedback and countdown, at beginTraining
        // for sets 1, 10 and 11, and for favorite records. exercise is non-null here because of
        // the earlier return.
        if(this.state != RunState.endTraining && this.state != RunState.feedback && this.state != RunState.countdown
                && !(this.state == RunState.beginTraining && (this.training.sets == 11 || this.training.sets == 10 || this.training.sets == 1))
                && !exercise.favorite){
            String hint = this.getExerciseHint(this.exerciseIndex);
            if(hint != null){
                this.hintLabel.setVisibility(View.VISIBLE);
                this.hintLabel.setText(hint);
                FrameParams.setViewFrame(this.hintLabel, new FrameParams(new Point2(this.defaultPadding(), 0), FramedView.measureSize(this.hintLabel,
                        this.contentPanel.getBounds().width - this.defaultPadding() * 2)));
                // The hint goes one gap below the subtitle, or below the header when the subtitle
                // is hidden. Visible views whose top is at or below that anchor move down by the
                // hint's bottom minus the anchor's bottom. Example: anchor bottom 200, gap 8 and
                // hint height 40 put the hint at 208 to 248, so those views move down 48.
                FrameParams anchor = FrameParams.frameOf(this.subtitleLabel.getVisibility() == View.VISIBLE ? this.subtitleLabel : this.headerLabel);
                ArrayList<View> children = new ArrayList<>();
                for(int i = 0; i < this.contentPanel.getChildCount(); i++){
                    final View v = this.contentPanel.getChildAt(i);
                    if(v.getVisibility() != View.VISIBLE || FrameParams.frameOf(v).topMargin < anchor.bottom()){
                        continue;
                    }
                    children.add(v);
                }
                FrameParams.centerViewAt(this.hintLabel, this.contentPanel.getBounds().width / 2,
                        anchor.bottom() + ThemeResources.spacing8 + this.hintLabel.getLayoutParams().height / 2);
                FrameParams after = FrameParams.frameOf(this.hintLabel);
                for(View v : children){
                    FrameParams.setViewFrame(v, FrameParams.frameOf(v).offset(0, after.bottom() - anchor.bottom()));
                }
            }
        }
        // maxY is the lowest y the content may reach. It moves up to the next panel and then to
        // the result slider panel when those are shown.
        int maxY = this.startButton.getFrame().topMargin;
        // previewIndex equal to the record count means the run is complete; a smaller index
        // describes that record.
        Integer previewIndex = this.getPreviewExerciseIndex();
        ContainerCoachExercise e;
        MeasureUnit measure = MeasureUnit.seconds;

        if(previewIndex != null){
            this.pauseSolidButton.setVisibility(View.GONE);
            this.stopButton.setVisibility(View.GONE);

            if(previewIndex == this.training.records.size()){
                // laps 1 and other lap counts use different completion texts, and the stop button
                // is offered with either.
                this.previewTitle.setText(getString(this.training.laps == 1 ? R.string.coach_training_run_next_completed :
                        R.string.coach_training_run_next_completed_warmup));
                this.stopButton.setVisibility(View.VISIBLE);
                this.nextPanel.setVisibility(View.VISIBLE);
            }
            else if(previewIndex < this.training.records.size()){
                e = this.training.records.get(previewIndex);

                SpannableStringBuilder sb = new SpannableStringBuilder();
                // For sets other than 13 and 14 the preview starts with the duration or, failing
                // that, the repetitions, formatted for the training type.
                if(this.training.sets != 13 && this.training.sets != 14){
                    if(e.duration != null){
                        sb.append(formatValue(e.duration, this.training.type, measure));
                    }
                    else if(e.repetitions != null){
                        sb.append(formatValue(e.repetitions, this.training.type, null));
                    }
                }
                if(e.title != null){
                    if (sb.length() > 0){
                        sb.append("\n");
                    }
                    sb.append(e.title);
                }
                // Favorite records show the pause button instead of a hint and video preview.
                if(e.favorite){
                    this.pauseSolidButton.setVisibility(View.VISIBLE);
                }
                else{
                    String hint = this.getExerciseHint(previewIndex);
                    if(hint != null){
                        if (sb.length() > 0){
                            sb.append("\n");
                        }
                        int start = sb.length();
                        sb.append(hint);
                        // start is taken before appending, so both spans cover only the hint. The
                        // hint is drawn in the hint typeface at 85% size.
                        sb.setSpan(new TypefaceStyleSpan(ThemeResources.hintTypeface), start, start + hint.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.setSpan(new RelativeSizeSpan(0.85f), start, start + hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    this.videoPreview.setFileContainer(e);
                    this.videoPreview.markLoaded();
                }
                this.previewTitle.setText(sb);
                this.nextPanel.setVisibility(View.VISIBLE);
            }
            if(this.nextPanel.getVisibility() == View.VISIBLE){
                // shrink the preview text until it fits next to the divider
                float scale = 1f;
                FrameParams fp;
                // Each pass lowers the scale by 0.05 and remeasures at the width right of the
                // preview frame. It stops once the text is no taller than the frame. Example:
                // height 90 against a frame of 80 at scale 1, then 78 at 0.95, stops.
                while (true){
                    this.previewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * ThemeResources.textSize);
                    fp = FrameParams.empty();
                    fp.leftMargin = this.previewFrame.getFrame().right() + ThemeResources.spacing8;
                    fp.width = this.nextPanel.getBounds().width - this.defaultPadding() - fp.leftMargin;
                    fp.height = FramedView.measureSize(this.previewTitle, fp.width).height;
                    if(this.previewFrame.getFrame().height >= fp.height){
                        break;
                    }
                    scale -= 0.05;
                }
                // The text is centred vertically against the preview frame; frame top 20, frame
                // height 80 and text height 60 give top 30.
                fp.topMargin = FrameParams.frameOf(this.previewFrame).topMargin + (this.previewFrame.getLayoutParams().height - fp.height) / 2;

                FrameParams.setViewFrame(this.previewTitle, fp);
                maxY = this.nextPanel.getFrame().topMargin;
            }
        }
        // The result slider depends on the switch case. It is never shown for cases 0, 2, 7, 8 and
        // 11. For 9 and 10 it shows at endTraining or while running a favorite active record. For
        // 12 and 13 it shows at endTraining or for any favorite, and otherwise only at
        // endTraining.
        boolean hasResult = false;
        switch (androidx.fragment.app.M_2.b(this.training.sets)){
            case 0:
            case 2:
            case 7:
            case 8:
            case 11:
                break;
            case 9:
            case 10:{
                hasResult = this.state == RunState.endTraining;
                if(!hasResult && this.state == RunState.running &&
                        exercise.favorite && exercise.active){
                    hasResult = true;
                }
                break;
            }
            case 12:
            case 13: {
                hasResult = this.state == RunState.endTraining || exercise.favorite;
                break;
            }
            default:
                hasResult = this.state == RunState.endTraining;
        }
        if(hasResult){
            // A favorite record reports on the record before it, so index is one less. start stays
            // null when that index falls outside the records, as for a favorite at index 0.
            int index = exercise.favorite ?  this.exerciseIndex - 1 : this.exerciseIndex;
            ContainerCoachExercise start = null;
            if(index >= 0 && index < this.training.records.size()){
                start = this.training.records.get(index);
            }
            String caption;
            // The caption uses the repeats text for displayState 2 and the time text otherwise.
            // Sets 10 and 11 use the tabata texts. Sets 13 and 14 use the side texts when start
            // has a duration but no repetitions.
            if(this.training.sets == 10 || this.training.sets == 11){
                caption = getString(exercise.displayState == 2 ? R.string.coach_training_run_result_repeats_tabata: R.string.coach_training_run_result_time_tabata);
            }
            else if((this.training.sets == 13 || this.training.sets == 14) && start != null &&
                    start.hasDuration && !start.hasRepetitions){
                caption = getString(exercise.displayState == 2 ? R.string.coach_training_run_result_repeats_side: R.string.coach_training_run_result_time_side);
            }
            else{
                caption = getString(exercise.displayState == 2 ? R.string.coach_training_run_result_repeats: R.string.coach_training_run_result_time);
            }
            String name = start != null ? start.title : null;
            // caption is a format string that takes the name as its argument. The name is then
            // coloured at its first occurrence in the formatted text.
            String text = String.format(Locale.getDefault(), caption, name);
            SpannableString nameText = new SpannableString(text);
            if(name != null){
                ForegroundColorSpan s2 = new ForegroundColorSpan(ThemeResources.highlightColor);
                nameText.setSpan(s2, text.indexOf(name), text.indexOf(name) + name.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            this.descriptionLabel.setText(nameText);
            FrameParams.setViewFrame(this.descriptionLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.descriptionLabel, this.contentPanel.getBounds().width)));
            FrameParams.centerViewAt(this.descriptionLabel,
                    this.sliderPanel.getBounds().centerX(), this.descriptionLabel.getLayoutParams().height / 2);
            // displayState 2 switches the unit to repetitions, and the slider receives the unit as
            // its tag.
            if(exercise.displayState == 2){
                measure = MeasureUnit.repitition;
            }
            // The slider maximum depends on sets and unit: 100 or 25 for sets 10 and 11, 600 or
            // 1000 for 4 and 5, 400 or 300 for 6, 7, 13 and 14, else 50. The first number of each
            // pair is for repetitions.
            int valueMax;
            if(this.training.sets == 10 || this.training.sets == 11){
                valueMax = measure == MeasureUnit.repitition ? 100 : 25;
            }
            else if(this.training.sets == 4 || this.training.sets == 5){
                valueMax = measure == MeasureUnit.repitition ? 600 : 1000;
            }
            else if(this.training.sets == 6 || this.training.sets == 7 || this.training.sets == 13 || this.training.sets == 14){
                valueMax = measure == MeasureUnit.repitition ? 400 : 300;
            }
            else{
                valueMax = 50;
            }
            Slider slider = this.valueSlider;
            slider.setFrame(slider.getBounds().offset(0, FrameParams.frameOf(this.descriptionLabel).bottom() + ThemeResources.spacing8));
            this.valueSlider.setTag(measure);
            // The slider's maximum is set and reloaded only when it changes.
            if(valueMax != this.valueSlider.getValueMax()){
                this.valueSlider.setValueMax(valueMax);
                this.valueSlider.markLoaded();
            }
            // The starting value prefers the secondary count, then the primary count, then the
            // slider minimum. onValueChanged is then called with the value the slider actually
            // holds.
            int value = this.valueSlider.getValueMin();
            if(exercise.secondaryMuscle != null && exercise.secondaryMuscle.count != null){
                value = exercise.secondaryMuscle.count;
            }
            else if(exercise.primaryMuscle != null && exercise.primaryMuscle.count != null){
                value = exercise.primaryMuscle.count;
            }
            this.valueSlider.setValue(value);
            this.onValueChanged(this.valueSlider, this.valueSlider.getValue());

            // The slider panel is as tall as the slider's bottom and ends two gaps above maxY;
            // maxY 900, height 120 and gap 8 give top 764.
            FrameParams fp = this.sliderPanel.getFrame();
            fp.height = this.valueSlider.getFrame().bottom();
            fp.topMargin = maxY - fp.height;
            fp.topMargin -= ThemeResources.spacing8 * 2;
            this.sliderPanel.setFrame(fp);
            this.sliderPanel.setVisibility(View.VISIBLE);
            maxY = this.sliderPanel.getFrame().topMargin;
        }
        // The content height is the lowest bottom among its visible children. The panel is centred
        // between the media bottom and maxY, and raised if it would come within two gaps of maxY.
        // Example: media bottom 400, maxY 900 and height 300 give top 500. Height 480 would give
        // top 410 and bottom 890, so it is raised to 404.
        int mediaBottom = this.mediaContainer.getFrame().bottom();
        FrameParams fp = this.contentPanel.getFrame();
        fp.height = 0;
        for(int i = 0; i < this.contentPanel.getChildCount(); i++){
            final View v = this.contentPanel.getChildAt(i);
            if(v.getVisibility() == View.VISIBLE){
                fp.height = Math.max(fp.height, FrameParams.frameOf(v).bottom());
            }
        }
        fp.topMargin = mediaBottom + (maxY - mediaBottom - fp.height) / 2;
        if(fp.bottom() + ThemeResources.spacing8 * 2 > maxY){
            fp.topMargin = maxY - fp.height - ThemeResources.spacing8 * 2;
        }
        this.contentPanel.setFrame(fp);
        // A panel starting above the media bottom overlaps the media, so the arrow is placed on
        // the panel's top edge. The panel then widens to the full page width, and its visible
        // children shift right by the old left margin so they keep their place. The footer shade
        // covers from the panel top to the start button's bottom.
        if(this.contentPanel.getFrame().topMargin < this.mediaContainer.getFrame().bottom()){
            this.topArrow.setVisibility(View.VISIBLE);
            this.topArrow.setFrame(this.topArrow.getBounds().offset(this.mediaContainer.getFrame().leftMargin,
                    this.contentPanel.getFrame().topMargin - this.topArrow.getFrame().height));
            int offset = this.contentPanel.getFrame().leftMargin;
            fp = this.contentPanel.getFrame();
            fp.width = getBounds().width;
            fp.leftMargin = 0;
            this.contentPanel.setFrame(fp);
            for(int i = 0; i < this.contentPanel.getChildCount(); i++){
                final View v = this.contentPanel.getChildAt(i);
                if(v.getVisibility() == View.VISIBLE){
                    FrameParams.setViewFrame(v, FrameParams.frameOf(v).offset(offset, 0));
                }
            }
            footerShade.setVisibility(View.VISIBLE);
            footerShade.setFrameBounds(0, this.contentPanel.getFrame().topMargin, this.getBounds().width,
                    this.startButton.getFrame().bottom() - this.contentPanel.getFrame().topMargin);
        }

        // The rounds line for sets 8 and 9 and the phase timer are shown in every state except
        // endTraining and feedback.
        if(this.state != RunState.endTraining && this.state != RunState.feedback){
            if(this.training.sets == 8 || this.training.sets == 9){
                this.timeSubtitle.setText(String.format(Locale.getDefault(), getString(R.string.coach_training_run_rounds), this.rounds));
                this.timeSubtitle.setVisibility(View.VISIBLE);
            }

            if(this.phaseTime != null){
                this.timeView.setVisibility(View.VISIBLE);
                updateTimer();
            }
        }
        // Ticking restarts only if the state is one of getTickingStates.
        scheduleTick();
        this.onUpdate();
    }
    /**
     * Builds the hint lines for the record at index, joined with newlines. It returns null when no
     * line applies, or at beginTraining for sets 3, 13 and 14.
     */
    public final String getExerciseHint(int index) {
        if(this.state == RunState.beginTraining && (this.training.sets ==3 ||
                this.training.sets==13||this.training.sets == 14)){
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        ContainerCoachExercise e = this.training.records.get(index);

        // Records that are both favorite and active get the next hint.
        if(e.favorite && e.active){
            list.add(getString(R.string.coach_training_run_hin_next));
        }

        // Records with both duration and repetitions get the alternate hint, plus the repeats hint
        // for sets 10 and 11.
        if(e.hasDuration && e.hasRepetitions){
            list.add(getString(R.string.coach_training_run_hint_alternate));
            if(this.training.sets == 10 || this.training.sets == 11){
                list.add(getString(R.string.coach_training_run_hint_repeats));
            }
        }
        else if (e.hasDuration && !e.hasRepetitions){
            // count earlier exercises of the same group to alternate left and right
            int pos = 0;
            // Only earlier non-favorite records with the same non-null groupId count. An even
            // count gives left and an odd count right. Two such records before this one give left,
            // and a null groupId always gives left.
            while (index > 0) {
                index--;
                ContainerCoachExercise e2 = this.training.records.get(index);
                if (e2.groupId == null || e.groupId == null || e2.groupId.intValue() != e.groupId.intValue() || e2.favorite) {
                    continue;
                }
                pos++;
            }
            list.add(getString(pos % 2 == 0 ? R.string.coach_training_run_hint_side_left :
                    R.string.coach_training_run_hint_side_right));
        }
        return list.size() > 0 ? TextUtils.join("\n", list) : null;
    }

    /**
     * Fills the content panel for the running state. showExerciseStart passes openConfiguration
     * true, and showFeedbackStep passes false.
     */
    public abstract void showExerciseScreen(int phase, ContainerCoachExercise exercise, boolean openConfiguration);

    /**
     * Fills the content panel at endTraining.
     */
    public abstract void showResultScreen(int phase, ContainerCoachExercise exercise);

    /**
     * Does nothing here; subclasses may fill the endExercise page.
     */
    public void showEndExercise(int phase, ContainerCoachExercise exercise) {

    }
    /**
     * One timer step, skipped while paused. Each timer moves by timerMultiplier tenths of a
     * second, so a multiplier of 1 gives 0.1.
     */
    public final void tick() {
        if(this.paused){
            return;
        }

        double interval = this.timerMultiplier * 0.1;
        if(this.state == RunState.countdown){
            if(this.countdown != null){
                // The countdown is clamped at 0. Once it is 0, or null, finishTraining moves on.
                this.countdown = Math.max(this.countdown - interval, 0);
            }
            this.updateCountdown();

            if(this.countdown == null || this.countdown <= 0){
                finishTraining();
            }
        }
        // phaseTime counts up for test runs and down otherwise. When counting down, the old value
        // is kept in previousPhaseRemaining before clamping at 0.
        if(this.phaseTime != null && isWarmupActive()){
            if(isTestActive()){
                this.phaseTime += interval;
            }
            else{
                this.previousPhaseRemaining = this.phaseTime;
                this.phaseTime = Math.max(this.previousPhaseRemaining - interval, 0);
            }
        }
        // restTime moves only while running: up for sets 13 and 14, down otherwise.
        if(this.restTime != null && !this.paused && this.state == RunState.running){
            if(isTrainingActive()){
                this.restTime += interval;
            }
            else{
                this.previousExerciseRemaining = this.restTime;
                this.restTime = Math.max(this.previousExerciseRemaining - interval, 0);
            }
        }

        updateTimer();
        // A phase counting down that reaches 0 ends the step, and the return skips the rest-time
        // check. Sets 8 and 9 go to endTraining directly instead of through finishTraining.
        if(!this.isTestActive() && (this.phaseTime != null && this.phaseTime <= 0)){
            if(this.training.sets != 8 && this.training.sets != 9){
                this.finishTraining();
                return;
            }
            else{
                this.setState(RunState.endTraining);
                return;
            }
        }
        // Rest time counting down to 0 ends the step.
        if(!this.isTrainingActive() && (this.restTime != null && this.restTime <= 0)){
            this.finishTraining();
        }
    }

    /**
     * After the base hides the page, the phase 2 rebuild hides the player and reschedules ticking.
     */
    @Override
    public final void setHidden() {
        super.setHidden();
        this.showFeedbackStep(2);
    }

    /**
     * Zero milliseconds passed means a full 100 ms wait.
     */
    public final void scheduleTick() {
        scheduleTickAfter(0);
    }
    /**
     * msPassed is the part of the 100 ms step already used; with no time left, tick runs at once.
     * Nothing is scheduled while isSelected or outside getTickingStates. Example: msPassed 30
     * posts with a 70 ms delay.
     */
    public final void scheduleTickAfter(long msPassed) {
        if(this.isSelected){
            return;
        }
        this.cancelTicks();
        ArrayList<RunState> allow = this.getTickingStates();
        if(!allow.contains(this.state)){
            return;
        }
        else if(this.handler != null){
            return;
        }
        long now = System.currentTimeMillis();
        long interval = 100 - msPassed;
        if(interval <= 0){
            // h is null here. If tick rebuilt the page, it may already have scheduled a new
            // handler. Only when the handler is still the same is a fresh tick scheduled, so two
            // ticks are never chained at once.
            final Handler h = this.handler;
            this.tick();

            if(this.handler == h){
                this.cancelTicks();
                this.scheduleTick();
            }
        }
        else {
            // The new handler marks the tick as pending. TickRunnable gets the page, the handler,
            // the start time and the delay.
            final Handler h = this.handler = new Handler();

            h.postDelayed(new TickRunnable(this, h, now, interval), interval);
        }

    }

    /**
     * Countdown and running always tick; beginExercise also ticks for sets 8 and 9.
     */
    public ArrayList<RunState>getTickingStates(){
        ArrayList<RunState>list = new ArrayList<>();
        list.add(RunState.countdown);
        list.add(RunState.running);
        if(this.training.sets == 8 || this.training.sets == 9){
            list.add(RunState.beginExercise);
        }
        return list;
    }
    /**
     * Media views are built only once the page is loaded, so the page is rebuilt right after
     * loading.
     */
    @Override
    public final void markLoaded() {
        super.markLoaded();
        this.showFeedbackStep(2);
    }
    /**
     * Removes every pending callback and clears the handler, so scheduleTickAfter can post again.
     */
    public final void cancelTicks() {
        if(this.handler == null){
            return;
        }
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    /**
     * Intro page. Sets 3, 13 and 14 get no phase timer, plus guide and manual texts; sets 8 and 9
     * get a start timer button. Other sets add nothing here.
     */
    public void showExerciseStart(int phase, ContainerCoachExercise exercise) {
        if(this.training.sets == 3 || this.training.sets == 13 || this.training.sets == 14){
            this.phaseTime = null;
            this.showExerciseScreen(phase, exercise, true);
            this.startButton.setTitle(R.string.coach_training_run_start_exercise);
            this.startButton.setVisibility(View.VISIBLE);
            // maxY starts below the subtitle, or below the header when the subtitle is hidden, and
            // moves below the guide when one is shown.
            int maxY = FrameParams.frameOf(this.subtitleLabel.getVisibility() == View.VISIBLE ? this.subtitleLabel : this.headerLabel).bottom();
            if(exercise.guide != null){
                // Guide lines are trimmed and blank ones dropped. They are numbered from 1 when
                // the raw guide has more than one line, so "Stand", a blank line and "Bend" become
                // "1. Stand" and "2. Bend".
                String[] steps = exercise.guide.split("\n");
                ArrayList<String> parts = new ArrayList<>();
                int step2 = 1;
                for(String line :steps){
                    line = line.trim();
                    if(line.isEmpty()){
                        continue;
                    }
                    if(steps.length > 1){
                        line = String.format(Locale.getDefault(), "%d. %s", step2, line);
                    }
                    parts.add(line);
                    step2++;
                }
                String caption = getString(R.string.coach_training_run_guide);
                // The guide text holds a newline, the caption, then the lines with their unit tags
                // replaced for the training type. The caption is set in the title typeface at its
                // first occurrence.
                String guideText = "\n" + caption;
                guideText = concatStrings(guideText, "\n");
                String text = UnitFormatter.replaceUnitTags(TextUtils.join("\n", parts), this.training.type);
                guideText = concatStrings(guideText +text, "\n");
                SpannableString s1 = new SpannableString(guideText);
                TypefaceStyleSpan s2 = new TypefaceStyleSpan(ThemeResources.titleTypeface);
                s1.setSpan(s2, guideText.indexOf(caption), guideText.indexOf(caption) + caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.guideLabel.setText(s1);
                FrameParams.setViewFrame(this.guideLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.guideLabel, this.contentPanel.getBounds().width)));
                FrameParams.centerViewAt(this.guideLabel,
                        this.contentPanel.getBounds().centerX(), maxY + this.guideLabel.getLayoutParams().height / 2);
                this.guideLabel.setVisibility(View.VISIBLE);
                maxY = FrameParams.frameOf(this.guideLabel).bottom();
            }
            // The manual note appears only at the first appearance of this exerciseId; an earlier
            // record with the same id returns early.
            for(int o = 0; o < this.exerciseIndex; o++){
                if(this.training.records.get(o).exerciseId.intValue() == exercise.exerciseId.intValue()){
                    return;
                }
            }
            String caption = getString(R.string.coach_training_run_manual_title);
            String link = getString(R.string.coach_training_run_manual_text_link);
            // Without a visible guide the manual text gets a leading newline. The caption takes
            // the title typeface and the link text the highlight colour, each at its first
            // occurrence.
            String guideText = concatStrings(this.guideLabel.getVisibility() == View.VISIBLE ? "" : "\n", caption);
            guideText = concatStrings(guideText, "\n") + getString(R.string.coach_training_run_manual_text);
            guideText = concatStrings(guideText, "\n");
            SpannableString s1 = new SpannableString(guideText);
            TypefaceStyleSpan s2 = new TypefaceStyleSpan(ThemeResources.titleTypeface);
            s1.setSpan(s2, guideText.indexOf(caption), guideText.indexOf(caption) + caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan c = new ForegroundColorSpan(ThemeResources.highlightColor);
            s1.setSpan(c, guideText.indexOf(link), guideText.indexOf(link) + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.manualLabel.setText(s1);
            FrameParams.setViewFrame(this.manualLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.manualLabel, this.contentPanel.getBounds().width)));
            FrameParams.centerViewAt(this.manualLabel,
                    this.contentPanel.getBounds().centerX(), maxY + this.manualLabel.getLayoutParams().height / 2);
            this.manualLabel.setVisibility(View.VISIBLE);

            // emptyButton is laid over the manual label's frame.
            this.emptyButton.setFrame(FrameParams.frameOf(this.manualLabel));
            this.emptyButton.setVisibility(View.VISIBLE);
        }
        else if(this.training.sets == 8 || this.training.sets == 9){
            this.showExerciseScreen(phase, exercise, true);
            this.startButton.setTitle(R.string.coach_training_run_start_timer);
            this.startButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Start page texts. Title and subtitle normally show the training title alone, or the title
     * and name when a name exists. A single-record training other than sets 3 shows the title and
     * the exercise title, overriding the name.
     */
    public void showTrainingStart(int phase, ContainerCoachExercise exercise) {
        this.startButton.setTitle(R.string.coach_training_run_start);
        this.startButton.setVisibility(View.VISIBLE);
        this.titleLabel.setText(null);
        this.subtitleLabel.setText(this.training.title);
        if(this.training.name != null){
            this.titleLabel.setText(this.training.title);
            this.subtitleLabel.setText(this.training.name);
        }
        if(this.training.records.size() == 1 && this.training.sets != 3){
            this.titleLabel.setText(this.training.title);
            this.subtitleLabel.setText(exercise.title);
        }

        // The title label is shown only with non-empty text. The subtitle goes below it, or at the
        // top otherwise.
        if(this.titleLabel.getText() != null && this.titleLabel.getText().length() > 0){
            FrameParams.setViewFrame(this.titleLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.titleLabel, this.contentPanel.getBounds().width)));
            FrameParams.centerViewAt(this.titleLabel,
                    this.contentPanel.getBounds().centerX(), this.titleLabel.getLayoutParams().height / 2);
            this.titleLabel.setVisibility(View.VISIBLE);
        }

        FrameParams.setViewFrame(this.subtitleLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.subtitleLabel, this.contentPanel.getBounds().width)));
        FrameParams.centerViewAt(this.subtitleLabel,
                this.contentPanel.getBounds().centerX(), (this.titleLabel.getVisibility() == View.VISIBLE ?
                        FrameParams.frameOf(this.titleLabel).bottom() : 0) + this.subtitleLabel.getLayoutParams().height / 2);
        this.subtitleLabel.setVisibility(View.VISIBLE);

        // Prepares the phase timer per case. Cases 3 and 4 set it only for displayState 3 and
        // otherwise leave it unchanged. Cases 7 and 8 restart at round 1.
        switch (androidx.fragment.app.M_2.b(training.sets)){
            case 0:
                break;
            case 3:
            case 4:{
                if(exercise.displayState == 3){
                    this.phaseTime = 0d;
                }
                break;
            }
            case 5:
            case 6:{
                // phaseTotal keeps the starting length; a 45 second duration sets both to 45, and
                // a missing duration sets both to 0.
                this.phaseTotal = this.phaseTime = exercise.duration != null ? exercise.duration.toSeconds() : 0d;
                break;
            }
            case 7:
            case 8:{
                // Rounds restart at 1, and phaseTime comes from training.equipment in seconds, or
                // 0 when it is unset.
                this.rounds = 1;
                this.phaseTime = this.training.equipment != null ? this.training.equipment.toSeconds() : 0d;
                break;
            }
            case 9:
            case 10:{
                this.phaseTotal = this.phaseTime = exercise.duration != null ? exercise.duration.toSeconds() : 0d;
                break;
            }
        }
        // Sets 4 to 7 show the last and best earlier results in a unit chosen by the displayState
        // switch case. Case 1 gives repetitions, 2 duration and 3 distance; any other case shows
        // nothing.
        if(this.training.sets == 5 || this.training.sets == 4 || this.training.sets == 7 || this.training.sets == 6){
            MeasureUnit measure;
            switch (androidx.fragment.app.M_2.b(exercise.displayState)){
                default:
                    measure = MeasureUnit.unknown;
                    break;
                case 1:{
                    measure = MeasureUnit.repitition;
                    break;
                }
                case 2:{
                    measure = MeasureUnit.duration_pretty;
                    break;
                }
                case 3:{
                    measure = MeasureUnit.distance;
                    break;
                }
            }
            if(measure != MeasureUnit.unknown){
                SpannableStringBuilder sb = new SpannableStringBuilder();
                if(exercise.primaryMuscle != null){
                    SpannableString l = new SpannableString(getString(R.string.coach_training_run_result_last));
                    l.setSpan(new TypefaceStyleSpan(ThemeResources.labelTypeface), 0, l.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(l);
                    sb.append("\n");
                    sb.append(UnitFormatter.format(exercise.primaryMuscle.count, measure, this.training.type)).
                            append(", ").append(formatDate(this.getContext(), exercise.primaryMuscle.date));
                }
                if(exercise.tertiaryMuscle != null){
                    if(sb.length() > 0) {
                        // A quarter-size blank line separates the two blocks when both exist.
                        SpannableString l = new SpannableString("\n \n");
                        l.setSpan(new RelativeSizeSpan(0.25f), 0, l.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.append(l);
                    }
                    SpannableString l = new SpannableString(getString(R.string.coach_training_run_result_best));
                    l.setSpan(new TypefaceStyleSpan(ThemeResources.labelTypeface), 0, l.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(l);
                    sb.append("\n");
                    sb.append(UnitFormatter.format(exercise.tertiaryMuscle.count, measure, this.training.type)).
                            append(", ").append(formatDate(this.getContext(), exercise.tertiaryMuscle.date));
                }
                // The result label is placed one gap below the subtitle.
                if(sb.length() > 0){
                    this.resultLabel.setText(sb);
                    FrameParams.setViewFrame(this.resultLabel, new FrameParams(Point2.origin(), FramedView.measureSize(this.resultLabel, this.contentPanel.getBounds().width)));
                    FrameParams.centerViewAt(this.resultLabel,
                            this.contentPanel.getBounds().width / 2, FrameParams.frameOf(this.subtitleLabel).bottom() +
                                    ThemeResources.spacing8 + this.resultLabel.getLayoutParams().height / 2);
                    this.resultLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds after showing, so the player becomes visible with the page.
     */
    @Override
    public final void show() {
        super.show();
        this.showFeedbackStep(2);
    }

    /**
     * Rebuilds after the base unload.
     */
    @Override
    public final void unload() {
        super.unload();
        this.showFeedbackStep(2);
    }

    /**
     * Returns the index of the record to preview, or null. It is null for sets 3, single-record
     * runs, a non-favorite current record with sets 13 and 14, and any state but beginTraining and
     * running. At beginTraining it is the current index; while running it is the next one. Past
     * the last record it equals the count, meaning completion, except that sets 8 and 9 wrap to 0.
     * Example: 4 records, running at index 3, gives 4, or 0 for sets 8.
     */
    @Override
    public Integer getPreviewExerciseIndex(){
        if(this.training.sets == 3 || this.training.records.size() <= 1){
            return null;
        }
        else if((this.training.sets == 13 || this.training.sets==14)
                && !this.training.records.get(this.exerciseIndex).favorite){
            return null;
        }
        else if(this.state != RunState.beginTraining && this.state != RunState.running){
            return null;
        }
        int total = this.exerciseIndex + (this.state == RunState.beginTraining ? 0 : 1);
        if(total == this.training.records.size()){
            if(this.training.sets == 9 || this.training.sets == 8){
                total = 0;
            }
        }
        return total;
    }
    /**
     * Ticks are cancelled and restarted only when resuming, and validateAndNavigate(true) runs in
     * both cases.
     */
    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
        this.cancelTicks();
        if(!paused){
            this.scheduleTick();
        }
        this.validateAndNavigate(true);
    }

    /**
     * Moving from running to running advances the run instead of setting the state; any other
     * change just stores the state. Both paths then stamp the start or end date, clear the rest
     * timer and some phase timers, and rebuild with phase 1.
     */
    public void setState(RunState state) {
        if(state == RunState.running && this.state == RunState.running){
            // Sets 3 stays on one exercise and goes to endExercise. At the last record, sets 8 and
            // 9 start the next round at index 0 and keep running, while others end. Otherwise the
            // index moves on by one.
            if(this.training.sets == 3){
                this.state = RunState.endExercise;
            }
            else if(this.exerciseIndex == this.training.records.size() - 1){
                if(this.training.sets == 9 || this.training.sets == 8){
                    this.rounds += 1;
                    this.exerciseIndex = 0;
                }
                else{
                    this.state = RunState.endTraining;
                }
            }
            else{
                this.exerciseIndex++;
            }
            // For sets 4, 5, 13 and 14, a record now at exerciseIndex with displayState 3 gets a
            // dated count. The value is phaseTime for sets 4 and 5, or restTime for a favorite
            // with 13 and 14, cut to whole seconds, so 42.7 gives 42.
            if(this.training.sets == 4 || this.training.sets == 5 || this.training.sets == 13 || this.training.sets == 14){
                ContainerCoachExercise exercise = this.training.records.get(this.exerciseIndex);
                if(exercise.displayState == 3){
                    final Double finalValue = this.training.sets == 4 || this.training.sets == 5? this.phaseTime :
                            exercise.favorite ? this.restTime : null;
                    if(finalValue != null){
                        exercise.secondaryMuscle = new DatedCount(new Date(), finalValue.intValue());
                    }
                }
            }
            if(this.training.sets == 8 || this.training.sets == 9){
                // For sets 8 and 9, a displayState 3 record after the very first one opens its
                // intro through a recursive setState, which does the stamping and rebuild itself.
                if((this.rounds > 1 || this.exerciseIndex > 0) && this.training.records.get(this.exerciseIndex).displayState ==
                        3){
                    this.setState(RunState.beginExercise);
                    return;
                }
            }
            else if(this.training.sets == 13 || this.training.sets == 14){
                ContainerCoachExercise e = this.training.records.get(this.exerciseIndex);
                ContainerCoachExercise before = this.exerciseIndex > 0 ? this.training.records.get(this.exerciseIndex - 1) : null;
                if(!e.favorite){
                    // an exercise starts with its intro the first time it appears, or when it is of type 3
                    // and follows a non-favorite exercise
                    int i = 0;
                    // i stops at the first earlier record with the same exerciseId, so i equal to
                    // exerciseIndex means this is the exercise's first appearance.
                    while (i < this.exerciseIndex && this.training.records.get(i).exerciseId.intValue() != e.exerciseId.intValue()){
                        i++;
                    }
                    if(i == this.exerciseIndex || (e.displayState == 3 && before != null && !before.favorite)){
                        this.setState(RunState.beginExercise);
                        return;
                    }
                }
            }
        }
        else{
            this.state = state;
        }

        if(this.state == RunState.running){
            // startDate is set only the first time running begins, and endDate only the first time
            // the run ends.
            if(this.training.startDate == null){
                this.training.startDate = new Date();
            }
        }
        else if(this.state == RunState.endTraining){
            if(this.training.endDate == null){
                this.training.endDate = new Date();
            }
            if(this.training.sets == 8 || this.training.sets == 9){
                for(ContainerCoachExercise e : this.training.records){
                    // Sets 8 and 9 store the completed rounds, rounds - 1, on every record; ending
                    // during round 4 stores 3.
                    e.secondaryMuscle = new DatedCount(new Date(), this.rounds - 1);
                }
            }
        }
        // restTime is always cleared, but phaseTime only for sets 1, 10, 11, 13 and 14, so other
        // sets keep one phase timer across steps.
        this.restTime = null;
        if(this.training.sets == 10 || this.training.sets == 11||this.training.sets == 1){
            this.phaseTime = null;
        }
        if(this.training.sets == 13 || this.training.sets == 14){
            this.phaseTime = null;
        }
        this.showFeedbackStep(1);
        this.onUpdate();
    }

}
