/*
 * Test-run variant of the coach training view. It reports progress by exercise group and adds an
 * "again" button. At the end of each exercise it splits the start button's area into a failed
 * button and a completed button. Completed advances exerciseIndex or ends the training through
 * setState, while failed pauses and notifies the training's onStart3 callback. initListeners must
 * run before showEndExercise, because it creates the againButton, repeatButton and nextButton that
 * showEndExercise positions.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;

import app.model.TrainingSession;
import app.util.Strings;
import app.state.RunState;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.ViewSpec;

import java.util.ArrayList;
import java.util.Locale;

public final class CoachRunTestView extends CoachTrainingView {

    // Button to repeat the training
    public ButtonView againButton;


    @Override
    public final void updateInfo(int value) {
        super.updateInfo(value);

        // In the begin, end and feedback states no progress is shown, and the label keeps whatever
        // super.updateInfo set.
        if (state == RunState.beginTraining
                || state == RunState.endTraining || state == RunState.feedback)
        {
            return;
        }
        // Update info to show progress
        ArrayList exerciseGroups = new ArrayList<>();
        for (Object item : training.records) {
            // Every record is cast to ContainerCoachExercise, so any other element type throws
            // ClassCastException.
            ContainerCoachExercise e = (ContainerCoachExercise) item;
            if (!exerciseGroups.contains(e.group))
                exerciseGroups.add(e.group);
        }
        infoLabel.setText(String.format(Locale.getDefault(), Strings.get(R.string.coach_training_run_test_progress)
                , exerciseGroups.indexOf(((ContainerCoachExercise) training.records.get(exerciseIndex)).group) + 1
                , exerciseGroups.size()));
        infoLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public final void initListeners() {
        super.initListeners();

        // END STATE
        ViewSpec  againSpec = new ViewSpec();
        againSpec.parent = contentPanel;
        againSpec.shape = ShapeKind.circle;
        againSpec.alignment= IconName.arrowLeft;
        againSpec.text = Strings.get(R.string.coach_training_run_test_button_again);
        againButton = addButton(againSpec);

        // These reassign the inherited nextButton and repeatButton fields with action buttons
        // labelled completed and failed.
        nextButton = createActionButton(R.string.coach_training_run_test_button_completed);
        repeatButton = createActionButton(R.string.coach_training_run_test_button_failed);
    }

    @Override
    public final void showEndExercise(int r, ContainerCoachExercise exercise) {
        // Calls the parent's showExerciseScreen directly with playSound true, so this class's
        // start-button changes are not applied here.
        super.showExerciseScreen(r, exercise, true);

        // Position buttons

        // Show again button?
        againButton.setVisibility(toggleVideo(true) ? View.VISIBLE : View.GONE);
        // Position again button
        int x = contentPanel.getBounds().centerX();
        // The again button is anchored below the subtitle when it is visible, otherwise below the
        // title.
        FrameParams f = subtitleLabel.getVisibility() != View.VISIBLE
                ? FrameParams.frameOf(titleLabel) : FrameParams.frameOf(subtitleLabel);
        // y is the button's centre, so half its height is added to put its top edge two spacing
        // units below the label.
        int y = f.bottom() + ThemeResources.spacing * 2 + againButton.getLayoutParams().height / 2;
        if (againButton != null) {
            FrameParams.centerViewAt(againButton, x, y);
        }
        // Position failed button
        repeatButton.setFrame(new FrameParams(startButton.getFrame().leftMargin
                , startButton.getFrame().topMargin, startButton.getBounds().width / 2, startButton.getBounds().height));
        repeatButton.setVisibility(View.VISIBLE);

        // Position completed button next to it
        nextButton.setFrame(repeatButton.getFrame().offset(repeatButton.getFrame().width + 1, 0));
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showTrainingStart(int r, ContainerCoachExercise exercise) {
        // Check if training has only one exercise ...
        // ... and it is shorter than 15 seconds or has a fractional number of seconds
        if (training.records.size() == 1
                && exercise.duration != null
                && (exercise.duration.millis < 15000
                    || exercise.duration.toSeconds() % 1 != 0))
        {
            showTenths = true;
        }
        super.showTrainingStart(r, exercise);
    }

    @Override
    public final void showExerciseScreen(int r, ContainerCoachExercise exercise, boolean playSound) {
        super.showExerciseScreen(r, exercise, playSound);
        // When sound is played, the start button is left exactly as the parent set it.
        if (playSound)
            return;

        // Hide start button
        if (startButton.getVisibility() == View.VISIBLE && phaseTotal != null && phaseTotal < 60) {
            startButton.setVisibility(View.GONE);
        }
        // Change button title
        if (startButton.getVisibility() == View.VISIBLE) {
            startButton.setTitle(R.string.coach_training_run_test_button_continue);
        }
    }

    @Override
    public final void onViewClick(View view) {
        // The parent handles the click first, then the test-specific buttons are checked.
        super.onViewClick(view);
        if (view == againButton) {
            toggleVideo(false);
        } else if (view == nextButton) {
            // Next exercise or end training
            if (exerciseIndex == training.records.size() - 1) {
                setState(RunState.endTraining);
            } else {
                exerciseIndex++;
                setState(RunState.beginExercise);
            }
        } else if (view == repeatButton) {
            // Failed: pause and notify
            setPaused(true);
            FramedView.notifyCallback(training.onStart3, null);
        }
    }


    public CoachRunTestView(TrainingSession session, FrameParams frame, Context context) {
        super(session, frame, context);
    }
}
