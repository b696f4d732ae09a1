/*
 * Runs the on-screen part of a coach training session: it turns the countdown, phase clock and
 * rest clock into label text, fills three stacked text panels for each exercise according to
 * training.sets, and builds the completion screen. Clock values (countdown, phaseTime/phaseTotal,
 * restTime/restTotal) and the run state come from the superclass and are shared by every method
 * here. showExerciseScreen seeds a clock only when none is running and then calls updateTimer to
 * draw it. Every sound goes through playCue, which drops repeats of the last level played.
 * initListeners must run before the panels are used.
 */
package app.coach.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.util.Strings;
import app.model.TrainingSession;
import app.state.RunState;
import app.training.AudioFocusMode;
import app.training.MeasureUnit;
import app.training.PlaybackTask;
import app.training.SoundPlayer;
import app.training.SoundRequest;
import app.training.UnitFormatter;
import app.ui.theme.ThemeResources;
import app.util.ExerciseUtils;
import app.util.TextFormatter;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;

import java.util.Locale;

public class CoachTrainingView extends CoachTrainingRunScreen {
    // cue level that is currently playing (0 = none)
    public int lastCueLevel;
    // timer shows tenths of a second (a single exercise shorter than 15 s or with a fraction)
    public boolean showTenths;
    // no cues while true
    public boolean audioMuted;
    // the three stacked text panels of the content panel
    public TextView primaryText;
    public TextView secondaryText;
    public TextView tertiaryText;

    /**
     * The three panels stay null here; they are created in initListeners.
     */
    public CoachTrainingView(TrainingSession training, FrameParams params, Context context) {
        super(context, params, training);

        state = RunState.beginTraining;
        showTenths = false;
        timerMultiplier = 1f;
        exerciseIndex = 0;
        rounds = 0;
        lastCueLevel = 0;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Creation order sets the stacking order that showExerciseScreen uses when laying out
        // panels top to bottom.
        primaryText = addContentLabel(ThemeResources.largeTextSize);
        secondaryText = addContentLabel(ThemeResources.bodyTextSize);
        tertiaryText = addContentLabel(ThemeResources.bodyTextSize);
    }

    @Override
    public final void updateCountdown() {
        // Rounds up to whole seconds, so 4.2 s remaining shows "5".
        if (countdown != null)
            countdownLabel.setText(String.format(Locale.getDefault(), "%.0f", Math.ceil(countdown)));

        // play count-down cues
        if (countdown == null || countdown > 5f)
            return;

        // Each one-second band maps to one cue level. Example: 3.5 s falls in (3, 4] and requests
        // level 5 with replace; later ticks in that band are dropped by playCue because the level
        // repeats. Zero or below requests level 7.
        if (countdown > 4f)
            playCue(6, false); // countdown start
        else if (countdown > 3f)
            playCue(5, true);
        else if (countdown > 2f)
            playCue(4, true);
        else if (countdown > 1f)
            playCue(3, true);
        else if (countdown > 0f)
            playCue(2, true);
        else
            playCue(7, false); // countdown end
    }

    @Override
    public final void updateTimer() {
        SpannableString showTime;

        if (phaseTime != null) {
            // Splits seconds into minutes and remainder, e.g. 125.4 gives min 2 and sec 5.4.
            double min = Math.floor(phaseTime / 60);
            double sec = phaseTime - 60 * min;

            if (showTenths) {
                // Gives e.g. "02:05.4". The span shrinks only the last character, the tenths
                // digit, to 75%. Seconds that would round to 60.0 carry into the minutes.
                if (sec >= 59.95) {
                    min += 1.0;
                    sec = 0;
                }
                String s = String.format(Locale.getDefault(), "%1$02.0f:%2$04.1f", min, sec);
                showTime = new SpannableString(s);
                showTime.setSpan(new RelativeSizeSpan(0.75f), showTime.length() - 1, showTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Whole seconds are floored while a test is active and rounded up otherwise.
                // Rounding up can reach 60, e.g. 119.3 gives 1 and 60, which the carry below turns
                // into "02:00".
                if (isTestActive())
                    sec = Math.floor(sec);
                else
                    sec = Math.ceil(sec);

                if (sec == 60) {
                    min += 1.0;
                    sec = 0;
                }
                String s = String.format(Locale.getDefault(), "%1$02.0f:%2$02.0f", min, sec);
                showTime = new SpannableString(s);
            }
            timeView.setText(showTime);
        }

        if (restTime != null) {
            // The rest clock is floored while training is active and rounded up otherwise, then
            // written to primaryText in seconds for the training type.
            double sec = restTime;
            if (isTrainingActive())
                sec = Math.floor(sec);
            else
                sec = Math.ceil(sec);

            primaryText.setText(UnitFormatter.format(sec, MeasureUnit.seconds, training.type));
        }

        // play cues
        if (phaseTime != null && isTimedPhase() && !isTestActive()) {
            // These cues require a running state, training.sets other than 8 or 9 (isTimedPhase)
            // and no active test. The last three seconds request levels 4, 3 and 2; only the first
            // does not replace.
            if (phaseTime <= 3) {
                if (phaseTime > 2)
                    playCue(4, false);
                else if (phaseTime > 1)
                    playCue(3, true);
                else if (phaseTime > 0)
                    playCue(2, true);
            } else {
                // The half-time cue needs a phase of at least 10 s and fires on the tick that
                // crosses 50 %. Example: total 20, previous 10.2 (0.51), now 9.9 (0.495) gives
                // level 12.
                if (phaseTotal != null && Math.ceil(phaseTotal) >= 10)
                    if (previousPhaseRemaining != null && previousPhaseRemaining / phaseTotal > 0.5 && phaseTime / phaseTotal <= 0.5)
                        playCue(12, false); // round time half passed
            }
        }

        // Rest cues below are played only while running.
        if (state != RunState.running)
            return;

        // "3-2-1" during rest
        if (restTime != null && !isTrainingActive()) {
            // Same 3-2-1 and half-time logic as the phase clock, applied to the rest clock
            // whenever training is not active.
            if (restTime <= 3) {
                if (restTime > 2)
                    playCue(4, false);
                else if (restTime > 1)
                    playCue(3, true);
                else if (restTime > 0)
                    playCue(2, true);
            } else {
                if (restTotal != null && Math.ceil(restTotal) >= 10)
                    if (previousExerciseRemaining != null && previousExerciseRemaining / restTotal > 0.5 && restTime / restTotal <= 0.5)
                        playCue(12, false); // rest time half passed
            }
        }
    }

    /**
     * Panel text, seeded clocks and button visibility all depend on training.sets and
     * exercise.favorite. Sounds play only when breakTime is 1 and resetView is false.
     */
    @Override
    public void showExerciseScreen(int breakTime, ContainerCoachExercise exercise, boolean resetView) {
        // show the appropriate panels
        primaryText.setText(!exercise.favorite ? null : (Strings.get(R.string.coach_training_run_rest).toUpperCase() + "!"));
        secondaryText.setText(null);
        tertiaryText.setText(!exercise.favorite ? exercise.title : null);

        String text;

        switch (training.sets) {
            case 12:
                if (!exercise.favorite)
                    primaryText.setText(UnitFormatter.formatValue(exercise.goal, training.type, null));
                break;

            case 10:
            case 11:
                // The clock is seeded only when phaseTime is null, so showing the screen again
                // keeps the remaining time; total and remaining start equal. These cases read
                // exercise.duration without a null check.
                if (phaseTime == null)
                    phaseTotal = phaseTime = exercise.duration.toSeconds();
                break;

            case 13:
            case 14:
                if (exercise.favorite) {
                    if (phaseTime == null)
                        phaseTotal = phaseTime = exercise.duration.toSeconds();

                    updateTimer();
                } else {
                    text = exercise.note2;

                    // When a goal can be formatted, it is added on a new line below note2 through
                    // the goal format string.
                    String wodGoal = ExerciseUtils.formatGoal(exercise, training.type);
                    if (wodGoal != null)
                        text = TextFormatter.join("\n", text, String.format(Locale.getDefault(), Strings.get(R.string.coach_training_info_goal), wodGoal));

                    secondaryText.setText(text);

                    // The clock or the "go" text appears only while running. Before that, the
                    // primary panel keeps its earlier text.
                    if (state == RunState.running) {
                        if (exercise.displayState == 3) {
                            // A timed (kind 3) exercise starts the rest clock at 0 when none is
                            // running.
                            if (restTime == null)
                                restTime = restTotal = 0.0;

                            updateTimer();
                        } else
                            primaryText.setText(R.string.coach_training_run_go);
                    }
                }
                break;

            // Like 13/14, but with no goal line and no rest clock for non-favorite exercises.
            case 6:
            case 7:
            case 4:
            case 5:
                if (exercise.favorite) {
                    if (phaseTime == null)
                        phaseTotal = phaseTime = exercise.duration.toSeconds();

                    updateTimer();
                } else {
                    secondaryText.setText(exercise.note2);

                    if (state == RunState.running)
                        primaryText.setText(R.string.coach_training_run_go);
                }
                break;

            // Only exercises with a duration start a clock. Timed ones (kind 3) use the rest clock
            // and clear the primary text. Others show goal, else secondaryGoal, and use the phase
            // clock.
            default:
                // Without a duration, no clock starts and these texts stay as set.
                primaryText.setText(exercise.note2);
                tertiaryText.setText(exercise.title);

                if (exercise.duration != null) {
                    if (exercise.displayState == 3) {
                        primaryText.setText(null);

                        if (restTime == null)
                            restTime = restTotal = exercise.duration.toSeconds();
                    } else {
                        if (exercise.goal != null)
                            primaryText.setText(UnitFormatter.formatValue(exercise.goal, training.type, null));
                        else if (exercise.secondaryGoal != null)
                            primaryText.setText(UnitFormatter.formatValue(exercise.secondaryGoal, training.type, null));

                        if (phaseTime == null)
                            phaseTotal = phaseTime = exercise.duration.toSeconds();
                    }

                    updateTimer();
                }
        }

        // lay out used panels starting from top
        TextView[] panels = new TextView[] {primaryText, secondaryText, tertiaryText};
        int nextTop = 0;
        for (int i = 0; i < 3; i++) {
            TextView panel = panels[i];

            if (panel.getText() != null && panel.getText().length() > 0) {
                FrameParams frame = new FrameParams(0, nextTop, contentPanel.getBounds().width, FramedView.measureSize(panel, contentPanel.getBounds().width).height);

                FrameParams.setViewFrame(panel, frame);
                panel.setVisibility(View.VISIBLE);

                nextTop = FrameParams.frameOf(panel).bottom();
            }
        }

        // in case of i.e. rest exercise, hide toolbar
        if (!resetView) {
            // Sets 13/14 hide the button for favorites and show it otherwise. Other sets only ever
            // make it visible here, and only when no rest clock exists, the exercise is not a
            // favorite and sets is not 6 or 7.
            startButton.setTitle(Strings.get(R.string.coach_training_run_continue));

            if (training.sets == 13 || training.sets == 14)
                startButton.setVisibility(exercise.favorite ? View.GONE : View.VISIBLE);
            else
                if (restTime == null && !exercise.favorite && training.sets != 6 && training.sets != 7)
                    startButton.setVisibility(View.VISIBLE);
        }

        // play sounds
        if (breakTime != 1)
            return;

        if (resetView)
            return;

        // Sets 10, 11 and 1 play level 8 for a favorite and level 7 otherwise. Sets 13/14 play
        // level 7 for non-favorites only.
        switch (training.sets) {
            case 10:
            case 11:
            case 1:
                if (exercise.favorite)
                    playCue(8, false);
                else
                    playCue(7, false); // new exercise started
                break;
        }

        if (training.sets == 13 || training.sets == 14)
            if (!exercise.favorite)
                playCue(7, false); // new exercise started
    }

    @Override
    public void showResultScreen(int breakTime, ContainerCoachExercise exercise) {
        // show result panel
        int messageID = 0;
        // Results 0, 1 and 2 choose the complete, test and warm-up button titles.
        switch (androidx.fragment.app.M_2.b(training.laps)) {
            case 0: messageID = R.string.coach_training_run_complete; break;
            case 1: messageID = R.string.coach_training_run_complete_test; break;
            case 2: messageID = R.string.coach_training_run_complete_warmup; break;
        }
        startButton.setTitle(Strings.get(messageID));
        startButton.setVisibility(View.VISIBLE);

        // show center text
        primaryText.setText(Strings.get(R.string.coach_training_run_done));

        // Measured at the origin, then centered horizontally; centering on half its own height
        // puts its top at 0.
        FrameParams.setViewFrame(primaryText, new FrameParams(Point2.origin(), FramedView.measureSize(primaryText, contentPanel.getBounds().width)));
        FrameParams.centerViewAt(primaryText, contentPanel.getBounds().centerX(), primaryText.getLayoutParams().height / 2);

        primaryText.setVisibility(View.VISIBLE);

        // show round count below
        if (training.sets == 8 || training.sets == 9) {
            // Shows rounds - 1: rounds 1 uses the "zero" text, 2 uses "one", and 5 formats "many"
            // with 4.
            switch (rounds - 1) {
                case 0:  tertiaryText.setText(Strings.get(R.string.coach_training_run_rounds_zero)); break;
                case 1:  tertiaryText.setText(Strings.get(R.string.coach_training_run_rounds_one)); break;
                default: tertiaryText.setText(String.format(Locale.getDefault(), Strings.get(R.string.coach_training_run_rounds_many), rounds - 1)); break;
            }

            tertiaryText.setTypeface(ThemeResources.regularTypeface);
            tertiaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ThemeResources.largeTextSize);

            FrameParams.setViewFrame(tertiaryText, new FrameParams(Point2.origin(), FramedView.measureSize(tertiaryText, contentPanel.getBounds().width)));
            // Centered horizontally, with its top at the primary label's bottom.
            FrameParams.centerViewAt(tertiaryText, contentPanel.getBounds().centerX(), FrameParams.frameOf(primaryText).bottom() + tertiaryText.getLayoutParams().height / 2);

            tertiaryText.setVisibility(View.VISIBLE);
        }

        // play sounds
        if (breakTime != 1)
            return;

        // The completion cue (level 10) is skipped for sets 3.
        if (training.sets != 3)
            playCue(10, false);
    }

    /**
     * False when not running and for sets 8 and 9. All other sets count as timed, which enables
     * the phase-clock cues.
     */
    public boolean isTimedPhase() {
        if (state != RunState.running)
            return false;
        else
            switch (training.sets) {
                case 8:
                case 9: return false;
                default: return true;
            }
    }

    /**
     * Any new level first clears lastCueLevel, so a cue stopped by the checks below is not
     * recorded and is tried again on the next tick. Submission goes to SoundPlayer.executor and
     * the method does not wait for playback.
     */
    public final void playCue(int forLevel, boolean replace) {
        // already playing this level of cues?
        if (forLevel == lastCueLevel)
            return;

        lastCueLevel = 0;

        // sounds enabled?
        if (!training.info.favorite)
            return;

        // no cues while the timer runs faster than real time
        if (timerMultiplier > 1)
            return;

        // if audio is muted do not play any cues
        if (audioMuted)
            return;

        // which sound type?
        AudioFocusMode mode = AudioFocusMode.duckOthers;

        // The focus mode comes from this switch: results 1-5 use info.kind, 6-7 use info.category,
        // 11 uses mixOthers when info.visible is set and unknown otherwise, and all others keep
        // duckOthers.
        switch (androidx.fragment.app.M_2.b(forLevel)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: mode = training.info.kind; break;

            case 11: mode = training.info.visible ? AudioFocusMode.mixOthers : AudioFocusMode.unknown; break;

            case 6:
            case 7: mode = training.info.category; break;
        }

        // play sound?
        if (mode == AudioFocusMode.unknown)
            return;

        // Recorded only once a sound is really submitted.
        lastCueLevel = forLevel;

        SoundPlayer player = SoundPlayer.INSTANCE;
        SoundRequest request = new SoundRequest(forLevel);
        request.mode = mode;
        request.replace = replace;
        SoundPlayer.executor.submit(new PlaybackTask(player, request, 0));
    }
}
