package app.coach.ui;

import android.content.Context;
import android.view.View;

import app.core.Action;
import app.state.RunState;
import app.util.Strings;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import model.DialogReply;
import app.model.ProfileDraft;
import app.widget.FrameParams;
import app.util.ExerciseUtils;
import app.fitness.codes.WorkoutCodes;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerExercise;

import java.util.Date;
import java.util.Locale;

public abstract class CoachTrainingScreen extends CollapsibleView
implements Action.Handler {

	public CoachTrainingScreen(Context context, FrameParams frameLayout,
			Object param) {
		super(context, frameLayout, param);
	}
	
	@Override
	public void onData(Object param) {
		super.onData(param);
		// A fresh cancel action per data load; confirmChange reacts only to the action stored
		// here, and only while its owner is trainingRun.
		trainingRun.onCancel2 = new Action(this, trainingRun);
	}
	
	@Override
	public void resetState() {
		// Clearing the owner makes confirmChange ignore this action after a reset, even if it is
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
		retVal.mode = 2;
		retVal.kind = runState;
		// Signal a change of the run state or of the rest phase
		if (previousState != null && previousState != runState.code
		 || previousResting != null && previousResting != exercise.favorite) {
			// Example: previous code 4 and now running while resting gives start false and stop
			// true. Running after any other code gives start true. Leaving code 4 for a
			// non-running state gives stop true. On the first call both previous values are null,
			// so no signal is set.
			retVal.hidden
				= runState == RunState.running
				&& previousState != 4;
			retVal.hidden
				= retVal.hidden
				|| runState == RunState.running
				&& previousState == 4
				&& !exercise.favorite;
			retVal.dirty
				= runState != RunState.running
				&& previousState == 4;
			retVal.dirty
				= retVal.dirty
				|| runState == RunState.running
				&& previousState == 4
				&& exercise.favorite;
		}
		// Recorded before the early countdown return, so the next call compares against this call.
		previousState = runState.code;
		previousResting = exercise.favorite;
		if (runState == RunState.endTraining
			|| runState == RunState.feedback) {
			retVal.mode = 3;
			retVal.address = Strings.get(R.string.coach_training_run_done);
			retVal.notes = Strings.get(R.string.coach_training_run_done_watch);
		} else {
			retVal.locked = paused;
			if (runState == RunState.beginTraining) {
				retVal.address = trainingRun.name;
				retVal.notes = trainingRun.headline;
			} else if (runState == RunState.countdown) {
				retVal.latitude = countdownValue;
				if (!paused) {
					// Epoch seconds as a double, e.g. 1500 ms becomes 1.5.
					retVal.longitude = new Date().getTime() / 1000.0;
				}
				// The countdown is dispatched and returned early, so it gets no title, buttons or
				// subtitle.
				trainingRun.dispatcher.dispatch(retVal, false);
				return retVal;
			} else if (exerciseTime != null) {
				retVal.latitude = exerciseTime;
				retVal.unit = MeasureUnit.seconds;
				CollapsibleView view = (ScheduleTask) this;
				if (!view.paused
					&& view.runState == RunState.running) {
					retVal.active = isTrainingActive();
					retVal.longitude = new Date().getTime() / 1000.0;
				}
			} else if (targetDuration != null 
					&& trainingRun.trainingType != 8
					&& trainingRun.trainingType != 9
					&& trainingRun.trainingType != 12) {
				retVal.latitude = targetDuration;
				retVal.unit = MeasureUnit.duration;
				if (isWarmupActive()) {
					retVal.active = isTestActive();
					retVal.longitude = new Date().getTime() / 1000.0;
				}
			} else {
				if (this.isShownInTree(infoLabel)) {
					retVal.address = infoLabel.getText() != null
						? infoLabel.getText().toString() : null;
				} else if (trainingRun.trainingType == 13
						|| trainingRun.trainingType == 14) {
					String txt = ExerciseUtils.formatGoal(exercise, trainingRun.unitSystem);
					if (txt != null) {
						retVal.address = String.format(Locale.getDefault(),
								Strings.get(R.string.coach_training_info_goal),
								txt);
					}
				}
				// A blank or whitespace-only info text falls back to note2.
				if (retVal.address == null || retVal.address.trim().length() == 0) {
					if (exercise.note2 != null) {
						retVal.address = exercise.note2;
					}
				}
			}
			if (retVal.notes == null || retVal.notes.isEmpty()) {
				retVal.notes
					= exercise.favorite
						? (Strings.get(R.string.coach_training_run_rest)
						.toUpperCase() + "!")
						: exercise.name;
			}
			if (isShownInTree(detailLabel)
				&& detailLabel.getText() != null) {
				retVal.code = detailLabel.getText().toString();
			}
			if (isShownInTree(firstButton)
				&& firstButton.getLabelTitle().getText() != null) {
				// Listener indexes 0, 1 and 2 identify the first, second and third button.
				retVal.city = firstButton.getLabelTitle().getText().toString();
				retVal.onSaved
					= new ButtonClickListener(
						this, 0);
			}
			if (isShownInTree(secondButton)
				&& secondButton.getLabelTitle().getText() != null) {
				retVal.country = secondButton.getLabelTitle().getText().toString();
				retVal.onFailed
					= new ButtonClickListener(
						this, 1);
			}
			if (isShownInTree(thirdButton)
				&& thirdButton.getLabelTitle().getText() != null) {
				retVal.zip = thirdButton.getLabelTitle().getText().toString();
				retVal.onCancel
					= new ButtonClickListener(
						this, 2);
			}
			String subTitle = getSubtitle();
			// A subtitle from a subclass wins; types 8 and 9 otherwise get none.
			if (subTitle != null) {
				retVal.phone = subTitle;
			} else if (trainingRun.trainingType != 8
					&& trainingRun.trainingType != 9) {
				if (trainingRun.trainingType == 3) {
					retVal.phone = isShownInTree(valueLabel) && valueLabel.getText() != null
							? valueLabel.getText().toString() : null;
					if (exercise.displayState == 4
							&& exercise.exerciseUnit != null) {
						retVal.code = UnitFormatter.formatValue(
								exercise.exerciseUnit,
								trainingRun.unitSystem,
								null);
					}
				} else if (trainingRun.trainingType == 12) {
					// Overrides the title fallback above: no title while resting.
					retVal.notes = exercise.favorite ? null : exercise.name;
					if (targetDuration != null) {
						retVal.weight = targetDuration;
						retVal.verified
							= !exercise.favorite;
						if (isWarmupActive()) {
							retVal.height = new Date().getTime() / 1000.0;
						}
					}
					if (runState == RunState.endExercise) {
						retVal.code = null;
					}
				}
			} else {
				if (targetDuration != null) {
					retVal.weight = targetDuration;
					if (isWarmupActive()) {
						retVal.height = new Date().getTime() / 1000.0;
					}
				}
			}
			// While resting, announce the next exercise as "<next label>\n<name>: <value>" unless
			// detail text is already set.
			if (exercise.favorite && previewPanel != null) {
				if (retVal.code == null || retVal.code.isEmpty()) {
					final Integer preview = getPreviewExerciseIndex();
					final String UNIT_SEPARATOR = ": ";
					if (preview != null) {
						ContainerExercise next
							= trainingRun.exercises.get(preview);
						if (next.name != null) {
							retVal.code = Strings.get(R.string.coach_training_run_next)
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
							} else if (next.duration != null) {
								text = UnitFormatter.formatValue(
										next.duration, trainingRun.unitSystem,
										MeasureUnit.seconds);
							}
							if (text != null) {
								if (retVal.code != null && !retVal.code.isEmpty()) {
									retVal.code = WorkoutCodes.concatStrings(
											new StringBuilder(),
											retVal.code,
											UNIT_SEPARATOR);
								}
								retVal.code = WorkoutCodes.concatStrings(
											new StringBuilder(),
											retVal.code,
											text);
							}
						}
					}
				}
			}
			if (runState == RunState.running
				&& exercise.name != null) {
				retVal.alias = exercise.name;
			}
		}
		return retVal;
	}
	
	public String getSubtitle() {
		return null;
	}

	@Override
	public final boolean confirmChange(Action action, Object result,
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
