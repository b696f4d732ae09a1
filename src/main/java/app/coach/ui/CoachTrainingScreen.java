/*
 * Builds a snapshot of the running coach training as a ProfileDraft in createDefaultParams, for a
 * remote display whose replies can press the on-screen buttons. The snapshot is filled from the
 * run state, from the countdown, rest and phase timers, and from whatever labels and buttons are
 * shown in this screen's view tree. Between calls it keeps the last run state and rest flag, so it
 * can flag hidden or dirty when either changes. onData creates the run's cancel action, resetState
 * detaches it, and confirmChange handles it. validateAndNavigate is skipped entirely while
 * exerciseIndex lies outside the records.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.core.Action;
import app.state.RunState;
import app.util.Strings;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.model.Message;
import app.model.ProfileDraft;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.util.ExerciseUtils;
import app.fitness.codes.WorkoutCodes;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerExercise;

import java.util.Date;
import java.util.Locale;

public abstract class CoachTrainingScreen extends CoachTrainingRunView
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
		// Re-validates without navigating after every pause change; the override below drops the
		// call when no exercise is selected.
		validateAndNavigate(true);
	}
	
	@Override
	public final void validateAndNavigate(boolean onlyValidate) {
		// Before the first record (e.g. index -1) or past the last one, nothing is validated or
		// navigated.
		if (exerciseIndex >= 0 && exerciseIndex < trainingRun.records.size()) {
			super.validateAndNavigate(onlyValidate);
		}
	}
	
	/** Seconds left in the countdown before an exercise. */
	public Double countdown;
	/**
	 * Phase timer: it counts down, or up while isTestActive, and phaseTotal is the value it was
	 * seeded with. The previous values are kept from the last tick for the half-time cues.
	 */
	public Double phaseTime;
	public Double phaseTotal;
	public Double previousPhaseRemaining;
	/** Exercise timer: it counts down, or up while isTrainingActive; restTotal is its seed. */
	public Double restTime;
	public Double restTotal;
	public Double previousExerciseRemaining;
	public Integer previousState;
	public Boolean previousResting;
	/** With startButton, the buttons a watch reply presses (ButtonClickListener index 1 and 2). */
	public ButtonView repeatButton;
	public ButtonView nextButton;
	/** While true, watch replies press no button. */
	public boolean inputLocked;
	public TextView infoLabel;
	public TextView detailLabel;
	public TextView valueLabel;
	/**
	 * True only if the view and every ancestor up to this screen are VISIBLE; a visible label
	 * inside a GONE container, or a view under another root, gives false.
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
		// Requires exerciseIndex to point at a ContainerCoachExercise record; no range check is
		// made here.
		ContainerCoachExercise exercise
			= (ContainerCoachExercise) trainingRun.records.get(exerciseIndex);
		ProfileDraft retVal = new ProfileDraft();
		retVal.mode = 2;
		retVal.kind = state;
		// Signal a change of the run state or of the rest phase
		if (previousState != null && previousState != state.code
		 || previousResting != null && previousResting != exercise.favorite) {
			retVal.hidden
				= state == RunState.running
				&& previousState != 4;
			retVal.hidden
				= retVal.hidden
				|| state == RunState.running
				&& previousState == 4
				&& !exercise.favorite;
			retVal.dirty
				= state != RunState.running
				&& previousState == 4;
			retVal.dirty
				= retVal.dirty
				|| state == RunState.running
				&& previousState == 4
				&& exercise.favorite;
		}
		// Stored after the comparison so the next snapshot compares against this one.
		previousState = state.code;
		previousResting = exercise.favorite;
		// Finished runs send only mode 3 and the done texts, with no timers, labels or buttons.
		if (state == RunState.endTraining
			|| state == RunState.feedback) {
			retVal.mode = 3;
			retVal.address = Strings.get(R.string.coach_training_run_done);
			retVal.notes = Strings.get(R.string.coach_training_run_done_watch);
		} else {
			retVal.locked = paused;
			if (state == RunState.beginTraining) {
				retVal.address = trainingRun.name;
				retVal.notes = trainingRun.title;
			} else if (state == RunState.countdown) {
				// longitude carries the current time in epoch seconds (milliseconds / 1000.0) and
				// is left out while paused.
				retVal.latitude = countdown;
				if (!paused) {
					retVal.longitude = new Date().getTime() / 1000.0;
				}
				// Returns early, so countdown snapshots get no notes, labels or buttons.
				trainingRun.onReady.perform(retVal, false);
				return retVal;
			} else if (restTime != null) {
				retVal.latitude = restTime;
				retVal.unit = MeasureUnit.seconds;
				CoachTrainingRunView view = (CoachTrainingRunScreen) this;
				if (!view.paused
					&& view.state == RunState.running) {
					retVal.active = isTrainingActive();
					retVal.longitude = new Date().getTime() / 1000.0;
				}
			} else if (phaseTime != null 
					&& trainingRun.sets != 8
					&& trainingRun.sets != 9
					&& trainingRun.sets != 12) {
				retVal.latitude = phaseTime;
				retVal.unit = MeasureUnit.duration;
				if (isWarmupActive()) {
					retVal.active = isTestActive();
					retVal.longitude = new Date().getTime() / 1000.0;
				}
			} else {
				// Text falls back in order: visible info label, the goal text for sets 13 and 14,
				// then note2 if the result is null or only whitespace.
				if (this.isShownInTree(infoLabel)) {
					retVal.address = infoLabel.getText() != null
						? infoLabel.getText().toString() : null;
				} else if (trainingRun.sets == 13
						|| trainingRun.sets == 14) {
					String txt = ExerciseUtils.formatGoal(exercise, trainingRun.type);
					if (txt != null) {
						retVal.address = String.format(Locale.getDefault(),
								Strings.get(R.string.coach_training_info_goal),
								txt);
					}
				}
				if (retVal.address == null || retVal.address.trim().length() == 0) {
					if (exercise.note2 != null) {
						retVal.address = exercise.note2;
					}
				}
			}
			// beginTraining has already set notes to the run title; otherwise resting shows the
			// rest word uppercased with "!", else the exercise title.
			if (retVal.notes == null || retVal.notes.isEmpty()) {
				retVal.notes
					= exercise.favorite
						? (Strings.get(R.string.coach_training_run_rest)
						.toUpperCase() + "!")
						: exercise.title;
			}
			if (isShownInTree(detailLabel)
				&& detailLabel.getText() != null) {
				retVal.code = detailLabel.getText().toString();
			}
			// Each visible button with label text sends its title plus a listener carrying its
			// index: 0 start, 1 repeat, 2 next.
			if (isShownInTree(startButton)
				&& startButton.getLabelTitle().getText() != null) {
				retVal.city = startButton.getLabelTitle().getText().toString();
				retVal.onSaved
					= new ButtonClickListener(
						this, 0);
			}
			if (isShownInTree(repeatButton)
				&& repeatButton.getLabelTitle().getText() != null) {
				retVal.country = repeatButton.getLabelTitle().getText().toString();
				retVal.onFailed
					= new ButtonClickListener(
						this, 1);
			}
			if (isShownInTree(nextButton)
				&& nextButton.getLabelTitle().getText() != null) {
				retVal.zip = nextButton.getLabelTitle().getText().toString();
				retVal.onCancel
					= new ButtonClickListener(
						this, 2);
			}
			// A non-null subtitle from a subclass fills phone and skips the sets-specific handling
			// below.
			String subTitle = getSubtitle();
			if (subTitle != null) {
				retVal.phone = subTitle;
			} else if (trainingRun.sets != 8
					&& trainingRun.sets != 9) {
				// Sets 3 takes phone from the value label, and in displayState 4 replaces code
				// with the formatted exercise unit.
				if (trainingRun.sets == 3) {
					retVal.phone = isShownInTree(valueLabel) && valueLabel.getText() != null
							? valueLabel.getText().toString() : null;
					if (exercise.displayState == 4
							&& exercise.exerciseUnit != null) {
						retVal.code = UnitFormatter.formatValue(
								exercise.exerciseUnit,
								trainingRun.type,
								null);
					}
				} else if (trainingRun.sets == 12) {
					// Sets 12 clears notes during rest, sends phaseTime as weight, marks verified
					// outside rest, and clears code at endExercise.
					retVal.notes = exercise.favorite ? null : exercise.title;
					if (phaseTime != null) {
						retVal.weight = phaseTime;
						retVal.verified
							= !exercise.favorite;
						if (isWarmupActive()) {
							retVal.height = new Date().getTime() / 1000.0;
						}
					}
					if (state == RunState.endExercise) {
						retVal.code = null;
					}
				}
			} else {
				// Sets 8 and 9 send phaseTime as weight, with a timestamp in height while the
				// warmup timer runs.
				if (phaseTime != null) {
					retVal.weight = phaseTime;
					if (isWarmupActive()) {
						retVal.height = new Date().getTime() / 1000.0;
					}
				}
			}
			// During rest, if code is still empty, previews the next exercise as "next
			// word\nname", then ": " and its formatted info or duration; the separator is added
			// only when code is already non-empty.
			if (exercise.favorite && nextPanel != null) {
				if (retVal.code == null || retVal.code.isEmpty()) {
					final Integer preview = getPreviewExerciseIndex();
					final String UNIT_SEPARATOR = ": ";
					if (preview != null) {
						ContainerExercise next
							= trainingRun.records.get(preview);
						if (next.name != null) {
							retVal.code = Strings.get(R.string.coach_training_run_next)
								+ "\n" + next.name;
						}
						String text = null;
						if (trainingRun.sets
								!= 13
							&& trainingRun.sets
								!= 14) {
							// exerciseInfo is preferred; duration is formatted as seconds.
							if (next.exerciseInfo != null) {
								text = UnitFormatter.formatValue(
										next.exerciseInfo, trainingRun.type,
										null);
							} else if (next.duration != null) {
								text = UnitFormatter.formatValue(
										next.duration, trainingRun.type,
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
			if (state == RunState.running
				&& exercise.title != null) {
				retVal.alias = exercise.title;
			}
		}
		return retVal;
	}
	
	/**
	 * Default has no subtitle; subclasses override it to supply phone.
	 */
	public String getSubtitle() {
		return null;
	}

	@Override
	public final boolean confirmChange(Action action, Object result,
		boolean validateOnly) {
		// Other actions fall through to true untouched. A selected screen refuses; paused with a
		// dialog answers it with value 1; paused without one accepts silently; running pauses.
		// validateOnly only reports the answer.
		if (action.owner == trainingRun
			&& action == trainingRun.onCancel2) {
			if (isSelected) {
				return false;
			}
			if (paused) {
				if (activeDialog != null) {
					if (!validateOnly) {
						onDialog(activeDialog, new Message("", false,
							Integer.valueOf(1)));
					}
					return true;
				}
			} else {
				if (!validateOnly) {
					// While running, cancel acts like a click on the pause button.
					onViewClick(pauseButton);
				}
			}
		}
		return true;
	}
}
