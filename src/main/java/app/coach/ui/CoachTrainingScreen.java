package app.coach.ui;

import android.content.Context;
import android.view.View;

import actions.Action;
import callbacks.RequestCallback;
import runstate.RunState;
import resources.Strings;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import model.DialogReply;
import app.model.ProfileDraft;
import app.widget.FrameParams;
import exercises.ExerciseUtils;
import app.fitness.codes.WorkoutCodes;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerExercise;

import java.util.Date;
import java.util.Locale;

public abstract class CoachTrainingScreen extends CollapsibleView
implements RequestCallback {

	public CoachTrainingScreen(Context context, FrameParams frameLayout,
			Object param) {
		super(context, frameLayout, param);
	}
	
	@Override
	public void onData(Object param) {
		super.onData(param);
		// A fresh cancel action per data load; onCommandResult reacts only to the action stored
		// here, and only while its owner is trainingRun.
		trainingRun.onCancel2 = new Action(this, trainingRun);
	}
	
	@Override
	public void resetState() {
		// Clearing the owner makes onCommandResult ignore this action after a reset, even if it is
		// still delivered.
		Action action = trainingRun.onCancel2;
		action.listener = null;
		action.payload = null;
		action.owner = null;
		super.resetState();
	}
	
	@Override
	public void setPaused(boolean paused) {
		super.setPaused(paused);
		validateAndNavigate(true);
	}
	
	@Override
	public final void validateAndNavigate(boolean onlyValidate) {
		// Guards the exercises.get(exerciseIndex) that createDefaultParams relies on; an
		// out-of-range index silently does nothing.
		if (exerciseIndex >= 0 && exerciseIndex < trainingRun.exercises.size()) {
			super.validateAndNavigate(onlyValidate);
		}
	}
	
	public Integer previousState;
	public Boolean previousResting;
	/**
	 * True only if the view and every ancestor up to a direct child of this screen are VISIBLE.
	 * False for null, or if the chain leaves the tree without reaching this screen. The screen's
	 * own visibility is not checked.
	 */
	public final boolean isShownInTree(View view) {
		if (view == null) {
			return false;
		}
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view.getParent() == this) {
			return true;
		}
		if (view.getParent() instanceof View) {
			return isShownInTree((View) view.getParent());
		}
		return false;
	}
	
	@Override
	public final ProfileDraft createDefaultParams() {
		ContainerCoachExercise exercise
			= (ContainerCoachExercise) trainingRun.exercises.get(exerciseIndex);
		ProfileDraft retVal = new ProfileDraft();
		retVal.screenType = 2;
		retVal.runState = runState;
		// Signal a change of the run state or of the rest phase
		if (previousState != null && previousState != runState.code
		 || previousResting != null && previousResting != exercise.favorite) {
			// Example: previous code 4 and now running while resting gives start false and stop
			// true. Running after any other code gives start true. Leaving code 4 for a
			// non-running state gives stop true. On the first call both previous values are null,
			// so no signal is set.
			retVal.startSignal
				= runState == RunState.running
				&& previousState != 4;
			retVal.startSignal
				= retVal.startSignal
				|| runState == RunState.running
				&& previousState == 4
				&& !exercise.favorite;
			retVal.stopSignal
				= runState != RunState.running
				&& previousState == 4;
			retVal.stopSignal
				= retVal.stopSignal
				|| runState == RunState.running
				&& previousState == 4
				&& exercise.favorite;
		}
		// Recorded before the early countdown return, so the next call compares against this call.
		previousState = runState.code;
		previousResting = exercise.favorite;
		if (runState == RunState.endTraining
			|| runState == RunState.feedback) {
			retVal.screenType = 3;
			retVal.infoText = Strings.getString(R.string.coach_training_run_done);
			retVal.title = Strings.getString(R.string.coach_training_run_done_watch);
		} else {
			retVal.paused = paused;
			if (runState == RunState.beginTraining) {
				retVal.infoText = trainingRun.name;
				retVal.title = trainingRun.headline;
			} else if (runState == RunState.countdown) {
				retVal.timerValue = countdownValue;
				if (!paused) {
					// Epoch seconds as a double, e.g. 1500 ms becomes 1.5.
					retVal.timerStartedAt = new Date().getTime() / 1000.0;
				}
				// The countdown is dispatched and returned early, so it gets no title, buttons or
				// subtitle.
				trainingRun.dispatcher.dispatch(retVal, false);
				return retVal;
			} else if (exerciseTime != null) {
				retVal.timerValue = exerciseTime;
				retVal.timerUnit = MeasureUnit.seconds;
				CollapsibleView view = (ScheduleTask) this;
				if (!view.paused
					&& view.runState == RunState.running) {
					retVal.timerProgress = isTrainingActive();
					retVal.timerStartedAt = new Date().getTime() / 1000.0;
				}
			} else if (targetDuration != null 
					&& trainingRun.trainingType != 8
					&& trainingRun.trainingType != 9
					&& trainingRun.trainingType != 12) {
				retVal.timerValue = targetDuration;
				retVal.timerUnit = MeasureUnit.duration;
				if (isWarmupActive()) {
					retVal.timerProgress = isTestActive();
					retVal.timerStartedAt = new Date().getTime() / 1000.0;
				}
			} else {
				if (this.isShownInTree(infoLabel)) {
					retVal.infoText = infoLabel.getText() != null
						? infoLabel.getText().toString() : null;
				} else if (trainingRun.trainingType == 13
						|| trainingRun.trainingType == 14) {
					String txt = ExerciseUtils.formatGoal(exercise, trainingRun.unitSystem);
					if (txt != null) {
						retVal.infoText = String.format(Locale.getDefault(),
								Strings.getString(R.string.coach_training_info_goal),
								txt);
					}
				}
				// A blank or whitespace-only info text falls back to note2.
				if (retVal.infoText == null || retVal.infoText.trim().length() == 0) {
					if (exercise.note2 != null) {
						retVal.infoText = exercise.note2;
					}
				}
			}
			if (retVal.title == null || retVal.title.isEmpty()) {
				retVal.title
					= exercise.favorite
						? (Strings.getString(R.string.coach_training_run_rest)
						.toUpperCase() + "!")
						: exercise.name;
			}
			if (isShownInTree(detailLabel)
				&& detailLabel.getText() != null) {
				retVal.detailText = detailLabel.getText().toString();
			}
			if (isShownInTree(firstButton)
				&& firstButton.getLabelTitle().getText() != null) {
				// Listener indexes 0, 1 and 2 identify the first, second and third button.
				retVal.firstButtonTitle = firstButton.getLabelTitle().getText().toString();
				retVal.firstButtonListener
					= new ButtonClickListener(
						this, 0);
			}
			if (isShownInTree(secondButton)
				&& secondButton.getLabelTitle().getText() != null) {
				retVal.secondButtonTitle = secondButton.getLabelTitle().getText().toString();
				retVal.secondButtonListener
					= new ButtonClickListener(
						this, 1);
			}
			if (isShownInTree(thirdButton)
				&& thirdButton.getLabelTitle().getText() != null) {
				retVal.thirdButtonTitle = thirdButton.getLabelTitle().getText().toString();
				retVal.thirdButtonListener
					= new ButtonClickListener(
						this, 2);
			}
			String subTitle = getSubtitle();
			// A subtitle from a subclass wins; types 8 and 9 otherwise get none.
			if (subTitle != null) {
				retVal.subtitle = subTitle;
			} else if (trainingRun.trainingType != 8
					&& trainingRun.trainingType != 9) {
				if (trainingRun.trainingType == 3) {
					retVal.subtitle = isShownInTree(valueLabel) && valueLabel.getText() != null
							? valueLabel.getText().toString() : null;
					if (exercise.displayState == 4
							&& exercise.exerciseUnit != null) {
						retVal.detailText = UnitFormatter.formatValue(
								exercise.exerciseUnit,
								trainingRun.unitSystem,
								null);
					}
				} else if (trainingRun.trainingType == 12) {
					// Overrides the title fallback above: no title while resting.
					retVal.title = exercise.favorite ? null : exercise.name;
					if (targetDuration != null) {
						retVal.secondaryTimerValue = targetDuration;
						retVal.secondaryTimerActive
							= !exercise.favorite;
						if (isWarmupActive()) {
							retVal.secondaryTimerStartedAt = new Date().getTime() / 1000.0;
						}
					}
					if (runState == RunState.endExercise) {
						retVal.detailText = null;
					}
				}
			} else {
				if (targetDuration != null) {
					retVal.secondaryTimerValue = targetDuration;
					if (isWarmupActive()) {
						retVal.secondaryTimerStartedAt = new Date().getTime() / 1000.0;
					}
				}
			}
			// While resting, announce the next exercise as "<next label>\n<name>: <value>" unless
			// detail text is already set.
			if (exercise.favorite && previewPanel != null) {
				if (retVal.detailText == null || retVal.detailText.isEmpty()) {
					final Integer preview = getPreviewExerciseIndex();
					final String UNIT_SEPARATOR = ": ";
					if (preview != null) {
						ContainerExercise next
							= trainingRun.exercises.get(preview);
						if (next.name != null) {
							retVal.detailText = Strings.getString(R.string.coach_training_run_next)
								+ "\n" + next.name;
						}
						String text = null;
						// Types 13 and 14 get no value suffix.
						if (trainingRun.trainingType
								!= 13
							&& trainingRun.trainingType
								!= 14) {
							if (next.exerciseInfo != null) {
								text = UnitFormatter.formatValue(
										next.exerciseInfo, trainingRun.unitSystem,
										null);
							} else if (next.exerciseType != null) {
								text = UnitFormatter.formatValue(
										next.exerciseType, trainingRun.unitSystem,
										MeasureUnit.seconds);
							}
							if (text != null) {
								if (retVal.detailText != null && !retVal.detailText.isEmpty()) {
									retVal.detailText = WorkoutCodes.concatStrings(
											new StringBuilder(),
											retVal.detailText,
											UNIT_SEPARATOR);
								}
								retVal.detailText = WorkoutCodes.concatStrings(
											new StringBuilder(),
											retVal.detailText,
											text);
							}
						}
					}
				}
			}
			if (runState == RunState.running
				&& exercise.name != null) {
				retVal.runningExerciseName = exercise.name;
			}
		}
		return retVal;
	}
	
	public String getSubtitle() {
		return null;
	}

	@Override
	public final boolean onCommandResult(Action action, Object result,
		boolean anotherAction) {
		// Only the screen's own cancel action is handled. Once closed it returns false, otherwise
		// always true. When paused without a dialog it does nothing.
		if (action.owner == trainingRun
			&& action == trainingRun.onCancel2) {
			if (closed) {
				return false;
			}
			if (paused) {
				if (activeDialog != null) {
					if (!anotherAction) {
						// A paused cancel answers the open dialog with reply 1 unless another
						// action follows.
						onDialog(activeDialog, new DialogReply("", false,
							Integer.valueOf(1)));
					}
					return true;
				}
			} else {
				if (!anotherAction) {
					// While running, cancel acts like a click on the content.
					onViewClick(content);
				}
			}
		}
		return true;
	}
}
