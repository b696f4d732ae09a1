/*
 * Runs a repeated-attempt coach training over training.records. Each record's exerciseInfo value
 * rises by one per completed attempt, and once a failure is recorded it falls until it reaches
 * zero. Inside the running state, each record's favorite flag switches between the attempt, where
 * the failed and completed buttons are shown, and a timed step. The completed button also records
 * a dated count in secondaryMuscle. finishTraining advances the state machine on each step; when
 * the value runs out it moves to a rest phase (endExercise) before the next record. The rounds
 * counter and attemptResult are kept per exercise and reset on leaving rest or stepping back.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.DatedCount;
import app.model.IntBox;
import app.model.TrainingSession;
import app.state.RunState;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerExercise;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class PyramidTrainingScreen extends CoachTrainingView {
    /**
     * 1 while every attempt of the current exercise has succeeded, 2 once one has failed. The
     * failed button changes it, and onData, toggleVideo and leaving endExercise set it back to 1.
     */
    public int attemptResult;
    public TextView restView;
    public TextView roundsView;
    public ButtonView completedButton;
    public ButtonView failedButton;

    @Override
    public final boolean toggleVideo(final boolean forward) {
        // Going back is refused at the training start and at the first exercise's start. A forward
        // request returns true with no change here.
        if (this.state == RunState.beginTraining) {
            return false;
        } else if (this.state == RunState.beginExercise && this.exerciseIndex == 0) {
            return false;
        }
        if (!forward) {
            if (this.state == RunState.beginExercise || this.state == RunState.endExercise) {
                // In beginExercise or endExercise the index already points past the exercise being
                // redone, so it steps back one.
                --this.exerciseIndex;
            }
            // Every record from the current index to the end is reset to its starting values, so
            // the redone exercise and all later ones start fresh.
            for (int i = this.exerciseIndex; i < this.training.records.size(); ++i) {
                final ContainerCoachExercise ex = (ContainerCoachExercise) this.training.records.get(i);
                ex.secondaryMuscle = null;
                ex.exerciseInfo = IntBox.of(1);
                ex.favorite = false;
            }
            this.phaseTime = null;
            this.attemptResult = 1;
            this.rounds = 0;
            this.state = RunState.beginExercise;
            this.showFeedbackStep(1);
        }
        return true;
    }

    @Override
    public final void onData(final Object data) {
        super.onData(data);
        this.attemptResult = 1;
    }

    @Override
    public final ArrayList<RunState> getTickingStates() {
        final ArrayList<RunState> states = super.getTickingStates();
        // The base ticking states plus endExercise, so the rest phase is treated as ticking as
        // well.
        states.add(RunState.endExercise);
        return states;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        this.completedButton = this.createButton(R.string.coach_training_run_pyramid_button_completed);
        this.failedButton = this.createButton(R.string.coach_training_run_pyramid_button_failed);
        this.restView = this.addContentLabel(ThemeResources.largeTextSize);
        this.roundsView = this.addContentLabel(ThemeResources.bodyTextSize);
    }

    @Override
    public final void showExerciseStart(final int screenStep, final ContainerCoachExercise ex) {
        super.showExerciseStart(screenStep, ex);
        super.showExerciseScreen(screenStep, ex, true);
        this.startButton.setTitle(R.string.coach_training_run_start_exercise);
        this.startButton.setVisibility(VISIBLE);
    }

    @Override
    public final void showEndExercise(final int screenStep, final ContainerCoachExercise ex) {
        if (screenStep == 1) {
            this.playCue(8, false);
        }
        if (this.phaseTime == null) {
            // A rest phase with no time left from before starts at 120.0, and phaseTotal takes the
            // same value.
            this.phaseTime = 120.0;
            this.phaseTotal = this.phaseTime;
        }
        this.restView.setText(Strings.get(R.string.coach_training_run_rest).toUpperCase() + "!");
        FrameParams.setViewFrame(this.restView, new FrameParams(Point2.origin(),
            FramedView.measureSize(this.restView, this.contentPanel.getBounds().width)));
        TextView v = this.restView;
        int n = this.contentPanel.getBounds().centerX();
        final ViewGroup.LayoutParams restParams = this.restView.getLayoutParams();
        // Centering at half the label's own height puts its top at y 0 of the content panel.
        FrameParams.centerViewAt(v, n, restParams.height / 2);
        this.restView.setVisibility(VISIBLE);
        if (this.rounds > 0) {
            this.roundsView.setText(
                String.format(Locale.getDefault(), Strings.get(R.string.coach_training_run_pyramid_completed_rounds), this.rounds));
            FrameParams.setViewFrame(this.roundsView, new FrameParams(Point2.origin(),
                FramedView.measureSize(this.roundsView, this.contentPanel.getBounds().width)));
            v = this.roundsView;
            n = this.contentPanel.getBounds().centerX();
            final FrameParams rFrame = FrameParams.frameOf(this.restView);
            final int n2 = rFrame.bottom();
            final ViewGroup.LayoutParams roundsParams = this.roundsView.getLayoutParams();
            // The rounds label is centered just below the rest label's bottom.
            FrameParams.centerViewAt(v, n, n2 + roundsParams.height / 2);
            this.roundsView.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void showExerciseScreen(final int screenStep, final ContainerCoachExercise ex, final boolean preview) {
        super.showExerciseScreen(screenStep, ex, preview);
        if (preview) {
            return;
        }
        if (screenStep == 1) {
            if (ex.favorite) {
                this.playCue(8, false);
            } else {
                this.playCue(7, false);
            }
        }
        this.startButton.setVisibility(GONE);
        // In the timed step the start button is hidden and no answer buttons are shown.
        if (ex.favorite) {
            return;
        }
        // Split the start button's area into the "failed" and "completed" buttons.
        this.failedButton.setFrame(new FrameParams(
            this.startButton.getFrame().leftMargin, this.startButton.getFrame().topMargin,
            this.startButton.getBounds().width / 2, this.startButton.getBounds().height));
        this.failedButton.setVisibility(VISIBLE);
        // The completed button gets the failed button's frame moved right by its width plus 1. For
        // a 300-wide start button, failed covers the left 150 and completed starts 151 to the
        // right.
        this.completedButton.setFrame(this.failedButton.getFrame().offset(this.failedButton.getFrame().width + 1, 0));
        this.completedButton.setVisibility(VISIBLE);
    }

    @Override
    public final void showTrainingStart(final int screenStep, final ContainerCoachExercise ex) {
        super.showTrainingStart(screenStep, ex);
        // Each record's value starts at 1 when the training begins.
        for (final Object record : this.training.records) {
            ((ContainerCoachExercise) record).exerciseInfo = IntBox.of(1);
        }
    }

    @Override
    public final void showResultScreen(final int screenStep, final ContainerCoachExercise ex) {
        super.showResultScreen(screenStep, ex);
        if (this.rounds > 0) {
            this.roundsView.setText(
                String.format(Locale.getDefault(), Strings.get(R.string.coach_training_run_pyramid_completed_rounds), this.rounds));
            FrameParams.setViewFrame(this.roundsView, new FrameParams(Point2.origin(),
                FramedView.measureSize(this.roundsView, this.contentPanel.getBounds().width)));
            final TextView v = this.roundsView;
            final int n = this.contentPanel.getBounds().centerX();
            // Positioned under the rest label's current frame, as on the rest screen.
            final FrameParams rFrame = FrameParams.frameOf(this.restView);
            final int n2 = rFrame.bottom();
            final ViewGroup.LayoutParams roundsParams = this.roundsView.getLayoutParams();
            FrameParams.centerViewAt(v, n, n2 + roundsParams.height / 2);
            this.roundsView.setVisibility(VISIBLE);
        }
    }

    @Override
    public final boolean isTimedPhase() {
        if (this.state == RunState.endExercise) {
            return true;
        } else if (this.state == RunState.running) {
            // In running, the current record's favorite flag marks the timed step.
            return ((ContainerCoachExercise)this.training.records.get(this.exerciseIndex)).favorite;
        }
        return false;
    }

    @Override
    public Integer getPreviewExerciseIndex() {
        if (this.state == RunState.endTraining || this.state == RunState.feedback) {
            return null;
        }
        final ContainerCoachExercise exercise = (ContainerCoachExercise)this.training.records.get(this.exerciseIndex);
        // Returns an index only for the timed step of a running exercise.
        if (!exercise.favorite) {
            return null;
        }
        return this.exerciseIndex;
    }

    @Override
    public final void onViewClick(final View view) {
        super.onViewClick(view);
        if (view == this.completedButton) {
            final ContainerCoachExercise exercise = (ContainerCoachExercise) this.training.records.get(this.exerciseIndex);
            Date date = new Date();
            // A missing count item or a null count counts as 0. For example, null gives a new
            // count of 1 and 4 gives 5, stamped with the current time.
            DatedCount countItem = exercise.secondaryMuscle;
            int secondariesCount = 0;
            if (countItem != null) {
                final Integer n = countItem.count;
                if (n != null) {
                    secondariesCount = n;
                }
            }
            ++secondariesCount;
            exercise.secondaryMuscle = new DatedCount(date, secondariesCount);
            this.finishTraining();
        } else if (view == this.failedButton) {
            if (this.attemptResult == 1) {
                // Only the first failure changes the flag; it stays 2 until reset.
                this.attemptResult = 2;
            }
            final ContainerExercise exercise = (ContainerCoachExercise) this.training.records.get(this.exerciseIndex);
            // The value drops once here and again in finishTraining, since attemptResult is now 2.
            // A failure at 3 therefore leaves 1.
            exercise.exerciseInfo = IntBox.of(exercise.exerciseInfo.value - 1);
            this.finishTraining();
        }
    }

    @Override
    public final void finishTraining() {
        if (this.state == RunState.running) {
            final ContainerCoachExercise exercise = (ContainerCoachExercise)this.training.records.get(this.exerciseIndex);
            // Ending an attempt. A success while attemptResult is 1 adds a round and raises the
            // value by one, and any attempt after a failure lowers it by one.
            if (!exercise.favorite) {
                if (this.attemptResult == 1) {
                    ++this.rounds;
                }
                exercise.favorite = true;
                exercise.exerciseInfo = IntBox.of(
                    exercise.exerciseInfo.value + (this.attemptResult == 1 ? 1 : -1));
                this.phaseTotal = this.phaseTime = Math.max(this.phaseTime, 3.0);
                // Training continues with the timed step unless a failure has brought the value to
                // zero or below. Example: 1 → 2 → 3 on two successes, a failure leaves 1, and the
                // next attempt of either kind leaves 0, which ends the exercise.
                if (this.attemptResult != 2 || exercise.exerciseInfo.value > 0) {
                    this.showFeedbackStep(1);
                    return;
                }
                this.phaseTime = null;
                // With no further record the whole training ends; otherwise the next record starts
                // in its timed step and rest begins.
                if (this.exerciseIndex == this.training.records.size() - 1) {
                    this.setState(RunState.endTraining);
                    return;
                }
                ++this.exerciseIndex;
                ((ContainerCoachExercise) this.training.records.get(this.exerciseIndex)).favorite = true;
                this.setState(RunState.endExercise);
            } else {
                // Ending the timed step returns to the attempt with the phase time at zero.
                exercise.favorite = false;
                this.phaseTime = 0.0;
                this.showFeedbackStep(1);
            }
        } else if (this.state == RunState.countdown) {
            this.phaseTime = 0.0;
            this.setState(RunState.running);
        } else if (this.state == RunState.endExercise) {
            // Leaving rest starts the current exercise fresh. If rest time remains, a countdown
            // runs first; otherwise running starts directly.
            this.attemptResult = 1;
            this.rounds = 0;
            ((ContainerCoachExercise) this.training.records.get(this.exerciseIndex)).favorite = false;
            if (this.phaseTime != null && this.phaseTime > 0.0) {
                this.phaseTime = null;
                this.setState(RunState.countdown);
                return;
            }
            this.phaseTime = 0.0;
            this.setState(RunState.running);
        } else {
            super.finishTraining();
        }
    }

    public PyramidTrainingScreen(final TrainingSession session, final FrameParams frame, final Context parentContext) {
        super(session, frame, parentContext);
    }
}
