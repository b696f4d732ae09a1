/*
 * Drives the screen for one coach training run, built as absolutely framed Android views over a
 * run container. onData takes the run, fires its per-run and per-record callbacks, records
 * baseline flags and holds a partial wake lock. resetState releases the lock and fires the paired
 * callbacks. initListeners builds the view tree: top bar, timer, video area, feedback form, value
 * slider, a "next" preview, and a collapsible panel of icon buttons. Clicks go through
 * onViewClick, which hands dialogs to the run's onStop action; their choices return through
 * onDialog. onUpdate re-derives icons, button enablement and the heart-rate label. Subclasses
 * supply playback, step and lifecycle behaviour through the abstract methods.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import app.core.Action;
import app.model.DatedCount;
import app.model.DialogListener;
import app.model.Message;
import app.model.Observable;
import app.state.RunState;
import app.training.AppConfig;
import app.training.MeasureUnit;
import app.training.ScreenId;
import app.training.StatusSource;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import graphics.ColorUtils;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Slider;
import app.widget.OptionSlider;
import app.widget.StarRating;
import app.widget.TextParams;
import app.widget.VideoPlayerView;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;
import app.widget.ViewTransition;
import app.widget.ShapeKind;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerCoachInfo;
import de.belrilia.android.valueObjects.ContainerCoachTrainingRun;
import de.belrilia.android.valueObjects.DialogExercise;
import de.belrilia.android.valueObjects.DialogInput;
import de.belrilia.android.valueObjects.DialogText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class CoachTrainingRunView extends FormPageView implements DialogListener, StatusSource {
	/**
	 * Set in onData. resetState, onUpdate and the click, dialog and slider handlers dereference it
	 * without a null check, so onData must have run before any of them.
	 */
	public ContainerCoachTrainingRun trainingRun;
	/** The same run as trainingRun, under the name the run screens read it by; set together in onData. */
	public ContainerCoachTrainingRun training;
	public TextView timeView;
	public TextView timeSubtitle;
	public TextView heartRateLabel;
	public FramedView controlBar;
	public VideoPlayerView videoPlayer;
	public VideoPreviewView introVideo;
	public TextView countdownLabel;
	public TextView feedbackValue;
	public TextView feedbackUnit;
	public TextView feedbackLabel;
	public TextView feedbackNumber;
	public TextView feedbackSuffix;
	public TextView feedbackStart;
	public TextView feedbackIcon;
	public TextView sliderLabel;
	/**
	 * Five-option picker built in initListeners. onOptionSelected stores the chosen option's list
	 * index in trainingRun.heartRate.
	 */
	public OptionSlider exhaustingOptions;
	public TextView sliderHint;
	/**
	 * Five-value star rating. onRatingChanged stores the rating in trainingRun.distance and opens
	 * feedback step 4 on the first rating only.
	 */
	public StarRating distanceSlider;
	public TextView distanceLabel;
	public FramedView sliderPanel;
	public FramedView nextPanel;
	public FramedView previewFrame;
	public VideoPreviewView videoPreview;
	public TextView feedbackEnd;
	public ButtonView emptyButton;
	
	/**
	 * Called from onUpdate with true, where its result decides whether the backward button is
	 * enabled. Called from the backward-button click with false, where its result is ignored.
	 */
	public abstract boolean toggleVideo(boolean withSound);
	public abstract boolean isWarmupActive();
	public abstract boolean isTestActive();
	public abstract void acquireWakeLock();
	public abstract void finishTraining();
	/**
	 * Called with 3 after the video button toggles info.archived, and with 4 when the first star
	 * rating is given.
	 */
	public abstract void showFeedbackStep(int exercise);
	public abstract boolean isTrainingActive();
	public abstract void resetRunState();

	/**
	 * True while info.favorite differs from the volumeMuted baseline. Toggling the volume button
	 * twice brings it back to false. setHidden clears it only after onNext succeeds.
	 */
	public boolean volumeChanged;
	/**
	 * Same rule as volumeChanged, but comparing info.archived against the videoMuted baseline.
	 */
	public boolean videoChanged;
	/**
	 * Baseline copy of info.favorite, taken in onData and again in setHidden after a successful
	 * refresh.
	 */
	public boolean volumeMuted;
	public boolean videoMuted;
	public ButtonView menuButton;
	public FramedView expandPanel;
	public ButtonView expandButton;
	/**
	 * Guard shared by showPanel and hidePanel, so each of them is a no-op when the panel is
	 * already in the requested state.
	 */
	public boolean panelExpanded;
	public FramedView topBar;
	/**
	 * Not assigned by the code here. onUpdate treats null the same as "not visible" when it
	 * decides whether forward is enabled.
	 */
	public ButtonView errorOverlay;
	public ButtonView blockingPanel;
	public FramedView contentPanel;
	public ButtonView pauseButton;
	public ButtonView volumeButton;
	public ButtonView forwardButton;
	public ButtonView startButton;
	public ButtonView infoButton;
	public ButtonView videoButton;
	public ButtonView backwardButton;
	public FramedView feedbackForm;
	public TextView descriptionLabel;
	public TextView previewTitle;
	public TextView pauseSolidButton;
	public TextView stopButton;
	public RunState state;
	public Slider valueSlider;
	/**
	 * Multiplied by 5 for each accelerate choice and set back to 1 by the reset choice. For
	 * example, 1 becomes 5 and then 25. The pause dialog labels its accelerate choice with this
	 * value times 5.
	 */
	public double timerMultiplier;
	/**
	 * Index of the current record in trainingRun.records. onValueChanged ignores slider values
	 * while it is out of range.
	 */
	public int exerciseIndex;
	public boolean isPausedByUser;
	public Double heartRateMax;
	public Double heartRateAverage;
	public Double heartRateMin;
	public Double recoveryHeartRate;
	public Double restHeartRate;
	public Double activityHeartRate;
	public Double stressHeartRate;
	/**
	 * The pause dialog or the cancel-confirmation dialog currently open. onDialog acts only on
	 * this exact instance and clears it. show() resumes the run only while it is null.
	 */
	public DialogText activeDialog;

	/**
	 * Written only through setPaused. hasLoadedVisibleChild uses it to decide whether to open the
	 * pause dialog or answer an open one.
	 */
	public boolean paused;
	/**
	 * Acquired in onData without a timeout, so it is held until resetState releases it.
	 */
	public PowerManager.WakeLock wakeLock;
	public FramedView tintOverlay;
	public FramedView footerShade;

	public CoachTrainingRunView(Context context, FrameParams params, Object object) {
		super(context, params, object);
	}

	@Override
	public final boolean hasScrollContent() {
		return false;
	}

	@Override
	public void resetState() {
		// After the lock is released the reference is set to null, so a second resetState call
		// skips the release.
		if (this.wakeLock != null) {
			this.wakeLock.release();
			this.wakeLock = null;
		}

		// The unload callbacks mirror the load callbacks in onData: first the run info, then each
		// record in list order.
		FramedView.notifyCallback(this.trainingRun.info.onResume, true);

		// Records with a null callback are skipped here, whereas the run-level callback above goes
		// through notifyCallback.
		for (ContainerCoachExercise exercise : this.trainingRun.records) {
			if (exercise.onResume != null)
				exercise.onResume.execute();
		}

		// The super call comes last, after the wake lock and callbacks are handled.
		super.resetState();
	}

	/**
	 * Collapses the button panel. When animated, the height shrinks to 0 over 300 ms and the panel
	 * is set to GONE only in endAction, so its buttons stay drawn while they shrink. When not
	 * animated, it is set to GONE at once.
	 */
	public final void hidePanel(boolean animated) {
		if (!this.panelExpanded)
			return;

		// The flag is cleared before the animation starts, so a repeated call made during the
		// animation returns early.
		this.panelExpanded = false;

		if (!animated) {
			this.expandPanel.setVisibility(View.GONE);
		}
		else {
			ViewTransition viewTransition = new ViewTransition();
			viewTransition.duration = 300;
			viewTransition.interpolator = new AccelerateDecelerateInterpolator();
			viewTransition.recordView(this.expandPanel);
			viewTransition.endAction = () -> this.expandPanel.setVisibility(View.GONE);
			viewTransition.animate(() -> {
				FrameParams panelFrame = this.expandPanel.getFrame();
				panelFrame.height = 0;
				this.expandPanel.setFrame(panelFrame);
			});
		}
	}

	@Override
	public void onData(Object newData) {
		super.onData(newData);

		// Throws ClassCastException if the data is not a ContainerCoachTrainingRun.
		this.trainingRun = (ContainerCoachTrainingRun) newData;
		this.training = this.trainingRun;
		FramedView.notifyCallback(this.trainingRun.info.onPause, true);

		for (ContainerCoachExercise exercise : this.trainingRun.records) {
			if (exercise.onPause != null)
				exercise.onPause.execute();
		}

		ContainerCoachInfo info = this.trainingRun.info;
		// These baselines are compared against the current flags in the volume and video click
		// handlers. setHidden only stores them (onNext) when the flags have drifted from them.
		this.volumeMuted = info.favorite;
		this.videoMuted = info.archived;

		// A partial wake lock keeps the CPU running while the screen may turn off. It is tagged
		// "trainerapp:training".
		PowerManager pm = getContext().getSystemService(PowerManager.class);
		this.wakeLock = pm.newWakeLock((PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK), "trainerapp:training");
		this.wakeLock.acquire();
	}

	@Override
	public void markLoaded() {
		super.markLoaded();
		this.hidePanel(false);
		this.exhaustingOptions.markLoaded();
	}

	@Override
	public final void onDialog(DialogText dialog, Message choice) {
		if (dialog == this.activeDialog) {
			// onDismiss is notified only when the dialog has no resultAction. resultAction is
			// notified in either case.
			if (dialog.resultAction == null)
				FramedView.notifyCallback(dialog.onDismiss, null);

			FramedView.notifyCallback(dialog.resultAction, true);
			this.activeDialog = null;
			// The run is resumed before the choice is examined. The payload-0 branch below pauses
			// it again.
			this.setPaused(false);

			// These strings match the payloads that the test-only choices in onViewClick attach to
			// the pause dialog.
			if ("b0c1f994-99d8-4911-8e23-c50b017eca1a".equals(choice.payload)) { // Accelerate
				this.timerMultiplier *= 5.0;
			}
			else if ("8f663065-d7df-45a7-9815-d53a79bd2052".equals(choice.payload)) { // Reset
				this.timerMultiplier = 1;
			}
			else if ("060e5ae8-693f-4824-8094-5057c7097491".equals(choice.payload)) { // Complete
				if (this.trainingRun.videoAction != null)
					this.trainingRun.videoAction.execute();
			}
			else if (choice.payload instanceof Integer && (Integer) choice.payload == 0) {
				this.setPaused(true);

				// Fork: prompt for confirmation or skip straight to cancel
				if (this.state == RunState.beginTraining || dialog.tag != null) {
					this.trainingRun.onStart.execute();
				}
				else {
					int titleResourceId;
					int textResourceId;
					int confirmButtonResourceId;
					int cancelButtonResourceId;
					// Ordinal of the run's lap type
					switch (androidx.fragment.app.M_2.b(this.trainingRun.laps)) {
						case 2:
							titleResourceId = R.string.coach_training_run_dialog_cancel_title_warmup;
							textResourceId = R.string.coach_training_run_dialog_cancel_text_warmup;
							confirmButtonResourceId = R.string.coach_training_run_dialog_cancel_button_confirm_warmup;
							cancelButtonResourceId = R.string.coach_training_run_dialog_cancel_button_cancel_warmup;
							break;
						case 1:
							titleResourceId = R.string.coach_training_run_dialog_cancel_title_test;
							textResourceId = R.string.coach_training_run_dialog_cancel_text_test;
							confirmButtonResourceId = R.string.coach_training_run_dialog_cancel_button_confirm_test;
							cancelButtonResourceId = R.string.coach_training_run_dialog_cancel_button_cancel_test;
							break;
						case 0:
							titleResourceId = R.string.coach_training_run_dialog_cancel_title;
							textResourceId = R.string.coach_training_run_dialog_cancel_text;
							confirmButtonResourceId = R.string.coach_training_run_dialog_cancel_button_confirm;
							cancelButtonResourceId = R.string.coach_training_run_dialog_cancel_button_cancel;
							break;
						default:
							titleResourceId = 0;
							textResourceId = 0;
							confirmButtonResourceId = 0;
							cancelButtonResourceId = 0;
							break;
					}

					String title = Strings.get(titleResourceId);
					String content = Strings.get(textResourceId);
					String confirmButtonTitle = Strings.get(confirmButtonResourceId);
					// Confirm carries payload 0, so choosing it re-enters this branch with the tag
					// set and runs onStart.
					Message button1 = new Message(confirmButtonTitle, false, 0);
					String cancelButtonTitle = Strings.get(cancelButtonResourceId);
					// Cancel carries payload 1. It matches no branch above, so it only leaves the
					// run resumed.
					Message button2 = new Message(cancelButtonTitle, true, 1);
					Message[] choices = new Message[] { button1, button2 };
					this.activeDialog = new DialogText(title, content, choices, this);
					this.activeDialog.tag = 1;
					// Handed to the run's onStop action, the same path every dialog in this class
					// takes to be shown.
					this.trainingRun.onStop.perform(this.activeDialog, false);
				}
			}
		}
		else if (dialog == this.activeInputDialog) {
			if (choice.payload instanceof Integer && (Integer) choice.payload == 1) // Save
				this.trainingRun.notes2 = this.activeInputDialog.value;

			// onDismiss is performed without a null check, then the reference is cleared so later
			// choices for this dialog are ignored.
			this.activeInputDialog.onDismiss.perform(true, false);
			this.activeInputDialog = null;
		}
	}

	@Override
	public final void onStateChanged(Observable source, String property, Object oldValue, Object newValue) {
		super.onStateChanged(source, property, oldValue, newValue);

		if (source == this.trainingRun && property.equals("heartRate")) {
			this.onUpdate();
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
		
		// Title bar
		this.topBar = new FramedView(getContext(), null, null);
		this.addView(this.topBar);
		// The top bar starts below the top inset, or at least one spacing unit down. Its theme
		// height is divided by scaleFactor.
		this.topBar.setFrameBounds(0, Math.max(ThemeResources.topInset, ThemeResources.spacing), getBounds().width, (int) (ThemeResources.topBarHeight / ThemeResources.scaleFactor));

		// Pause
		ViewSpec pauseButtonParameters = new ViewSpec();
		pauseButtonParameters.parent = this.topBar;
		pauseButtonParameters.shape = ShapeKind.icon;
		pauseButtonParameters.icon = IconName.pause;
		pauseButtonParameters.iconSize = ThemeResources.iconSize;
		pauseButtonParameters.marginTop = pauseButtonParameters.marginStart = ThemeResources.spacing;
		this.pauseButton = addBadge(pauseButtonParameters);
		// Centred horizontally at padding plus two spacing units plus half the button width from
		// the left edge. The menu button below mirrors this from the right edge.
		this.pauseButton.moveCenter(defaultPadding() + 2 * ThemeResources.spacing + this.pauseButton.getFrame().width / 2, this.topBar.getBounds().centerY());


		// Menu
		ViewSpec menuButtonParameters = new ViewSpec();
		menuButtonParameters.parent = this.topBar;
		menuButtonParameters.shape = ShapeKind.icon;
		menuButtonParameters.icon = IconName.bars;
		menuButtonParameters.iconSize = ThemeResources.iconSize;
		menuButtonParameters.marginTop = menuButtonParameters.marginStart = ThemeResources.spacing;
		this.menuButton = addBadge(menuButtonParameters);
		this.menuButton.moveCenter(this.topBar.getBounds().width - defaultPadding() - 2 * ThemeResources.spacing - this.menuButton.getFrame().width / 2, this.topBar.getBounds().centerY());

		// Timer
		TextParams timeParams = new TextParams();
		timeParams.text = "MEASURE";
		timeParams.typeface = ThemeResources.boldTypeface;
		timeParams.textSize = ThemeResources.spToPx(63) * ThemeResources.scaleFactor;
		timeParams.gravity = Gravity.CENTER;
		timeParams.textColor = ThemeResources.colorWhite;
		this.timeView = createTextView(this, timeParams);
		// Frame height is the negated font ascent plus the descent: exactly one line of glyph
		// height at this text size.
		FrameParams.setViewFrame(this.timeView, new FrameParams(0, this.topBar.getFrame().bottom(), getBounds().width, (int) (-this.timeView.getPaint().getFontMetrics().ascent + this.timeView.getPaint().getFontMetrics().descent)));

		// Video area
		this.controlBar = new FramedView(getContext(), null, null);
		// Inserted at the timer's child index, so the video area is drawn beneath the timer.
		this.addView(this.controlBar, indexOfChild(this.timeView));
		// The top sits at the timer's vertical centre. On form factor 1 the width is 1.8 times the
		// page width; otherwise it matches the page width.
		FrameParams controlBarFrame = new FrameParams(0, FrameParams.frameOf(this.timeView).centerY(),
			(AppConfig.formFactor == 1 ? (int) (getBounds().width * 1.8) : getBounds().width),
			0);
		controlBarFrame.height = (int) (controlBarFrame.width * ThemeResources.aspectRatio16By9);
		// A negative margin centres the wider bar. For example, a page width of 1000 gives a bar
		// width of 1800 and a left margin of (1000 − 1800) / 2 = −400.
		controlBarFrame.leftMargin = (getBounds().width - controlBarFrame.width) / 2;
		this.controlBar.setFrame(controlBarFrame);
		// White at alpha 51 out of 255, about 20 %.
		this.controlBar.setBackgroundColor(ColorUtils.withAlphaValue(ThemeResources.colorWhite, 51));

		// Video overlay
		FramedView videoOverlayFrame = new FramedView(getContext(), null, null);
		videoOverlayFrame.setFrameBounds(0, 0, this.controlBar.getBounds().width, ThemeResources.dpToPx(50));
		// A 50 dp gradient from the dark background colour to transparent along the top edge. The
		// next overlay mirrors it at the bottom edge.
		videoOverlayFrame.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { ThemeResources.colorBackgroundDark , 0 }));
		this.controlBar.addView(videoOverlayFrame);

		FramedView videoOverlayFrame2 = new FramedView(getContext(), null, null);
		videoOverlayFrame2.setFrameBounds(0,
			this.controlBar.getBounds().height - ThemeResources.dpToPx(50),
			this.controlBar.getBounds().width, ThemeResources.dpToPx(50));
		videoOverlayFrame2.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { ThemeResources.colorBackgroundDark , 0 }));
		this.controlBar.addView(videoOverlayFrame2);


		// Timer subtitle
		TextParams labelParams = new TextParams();
		labelParams.text = "MEASURE";
		labelParams.textSize = ThemeResources.titleTextSize;
		labelParams.gravity = Gravity.CENTER;
		labelParams.textColor = ThemeResources.colorWhite;
		this.timeSubtitle = createTextView(this, labelParams);
		// The subtitle's top is the timer's top minus the subtitle's own height, so it sits
		// directly above the timer.
		FrameParams.setViewFrame(this.timeSubtitle, new FrameParams(0, FrameParams.frameOf(this.timeView).topMargin - this.timeSubtitle.getLayoutParams().height, getBounds().width, this.timeSubtitle.getLayoutParams().height));

		this.tintOverlay = new FramedView(getContext(), null, null);
		this.addView(this.tintOverlay);
		// The dark background colour at 80 % alpha.
		this.tintOverlay.setBackgroundColor(ThemeResources.withAlpha(ThemeResources.colorBackgroundDark, 0.8f));

		this.contentPanel = new FramedView(getContext(), null, null);
		this.addView(this.contentPanel);

		// Feedback header shade
		this.footerShade = new FramedView(getContext(), null, null);
		this.addView(this.footerShade);
		this.footerShade.setFrameBounds(0, 0, this.controlBar.getBounds().width, ThemeResources.spacing * 2);
		// Only a shade: touches go through it to the feedback form that it lies over.
		this.footerShade.setClickable(false);
		// The gradient starts from the tint overlay's colour, read back by casting its background.
		// setBackgroundColor above leaves a ColorDrawable there.
		this.footerShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { ((ColorDrawable) this.tintOverlay.getBackground()).getColor() , 0 }));

		// Feedback title
		TextParams feedbackTitleParams = new TextParams();
		feedbackTitleParams.text =  "MEASURE";
		feedbackTitleParams.textSize = ThemeResources.spToPx(170) * ThemeResources.scaleFactor;
		feedbackTitleParams.gravity = Gravity.CENTER;
		feedbackTitleParams.textColor = ThemeResources.colorWhite;
		this.countdownLabel = createTextView(this.contentPanel, feedbackTitleParams);
		// Starts with zero width and a one-line glyph height computed the same way as the timer's.
		FrameParams.setViewFrame(this.countdownLabel, new FrameParams(0, 0, 0, (int) (-this.countdownLabel.getPaint().getFontMetrics().ascent + this.countdownLabel.getPaint().getFontMetrics().descent)));

		// Feedback value
		TextParams feedbackValueParams = new TextParams();
		feedbackValueParams.text =  "MEASURE";
		feedbackValueParams.typeface = ThemeResources.boldTypeface;
		feedbackValueParams.textSize = ThemeResources.spToPx(63) * ThemeResources.scaleFactor;
		feedbackValueParams.gravity = Gravity.CENTER;
		feedbackValueParams.textColor = ThemeResources.colorWhite;
		this.feedbackValue = createTextView(this.contentPanel, feedbackValueParams);

		// Feedback unit
		TextParams feedbackUnitParams = new TextParams();
		feedbackUnitParams.text =  "MEASURE";
		feedbackUnitParams.typeface = ThemeResources.boldTypeface;
		feedbackUnitParams.textSize = ThemeResources.bodyTextSize;
		feedbackUnitParams.textColor = ThemeResources.colorWhite;
		feedbackUnitParams.gravity = Gravity.CENTER;
		this.feedbackUnit = createTextView(this.contentPanel, feedbackUnitParams);

		// Feedback label
		TextParams feedbackLabelParams = new TextParams();
		feedbackLabelParams.text =  "MEASURE";
		feedbackLabelParams.typeface = ThemeResources.boldTypeface;
		feedbackLabelParams.textSize = ThemeResources.spToPx(35) * ThemeResources.scaleFactor;
		feedbackLabelParams.gravity = Gravity.CENTER;
		feedbackLabelParams.textColor = ThemeResources.colorWhite;
		this.feedbackLabel = createTextView(this.contentPanel, feedbackLabelParams);

		// Feedback number
		TextParams feedbackNumberParams = new TextParams();
		feedbackNumberParams.text =  "MEASURE";
		feedbackNumberParams.gravity = Gravity.CENTER;
		feedbackNumberParams.textColor = ThemeResources.colorWhite;
		this.feedbackNumber = createTextView(this.contentPanel, feedbackNumberParams);

		// Feedback suffix
		TextParams feedbackSuffixParams = new TextParams();
		feedbackSuffixParams.text =  "MEASURE";
		feedbackSuffixParams.textSize = ThemeResources.bodyTextSize;
		feedbackSuffixParams.textColor = ThemeResources.colorWhite;
		feedbackSuffixParams.gravity = Gravity.CENTER;
		this.feedbackSuffix = createTextView(this.contentPanel, feedbackSuffixParams);

		TextParams feedbackStartParams = new TextParams();
		feedbackStartParams.textSize = ThemeResources.smallTextSize;
		feedbackStartParams.gravity = Gravity.CENTER;
		feedbackStartParams.textColor = ThemeResources.colorWhite;
		this.feedbackStart = createTextView(this.contentPanel, feedbackStartParams);

		// Feedback footer
		TextParams feedbackEndParams = new TextParams();
		feedbackEndParams.textSize = ThemeResources.smallTextSize;
		feedbackEndParams.gravity = Gravity.CENTER;
		feedbackEndParams.textColor = ThemeResources.colorWhite;
		this.feedbackEnd = createTextView(this.contentPanel, feedbackEndParams);

		this.emptyButton = createButton(this.contentPanel, ShapeKind.empty, null);

		this.feedbackForm = new FramedView(getContext(), null, null);
		this.contentPanel.addView(this.feedbackForm);

		TextParams hintLabelParams = new TextParams();
		hintLabelParams.text = Strings.get(R.string.coach_training_run_feedback_hint);
		hintLabelParams.typeface = ThemeResources.regularTypeface;
		hintLabelParams.textSize = ThemeResources.captionTextSize;
		hintLabelParams.gravity = Gravity.CENTER;
		hintLabelParams.textColor = ThemeResources.colorWhite;
		this.feedbackIcon = createTextView(this.feedbackForm, hintLabelParams);

		TextParams exhaustingParams = new TextParams();
		exhaustingParams.text = Strings.get(R.string.coach_training_run_feedback_exhausting);
		exhaustingParams.gravity = Gravity.CENTER;
		exhaustingParams.textColor = ThemeResources.colorWhite;
		this.sliderLabel = createTextView(this.feedbackForm, exhaustingParams);

		this.exhaustingOptions = new OptionSlider(getContext(), null, null);
		this.feedbackForm.addView(exhaustingOptions);
		// Five options. onOptionSelected turns the chosen one into its index, 0 to 4.
		this.exhaustingOptions.setOptions(Arrays.asList(
			Strings.get(R.string.coach_training_run_feedback_exhausting_option_1),
			Strings.get(R.string.coach_training_run_feedback_exhausting_option_2),
			Strings.get(R.string.coach_training_run_feedback_exhausting_option_3),
			Strings.get(R.string.coach_training_run_feedback_exhausting_option_4),
			Strings.get(R.string.coach_training_run_feedback_exhausting_option_5)
		));
		this.exhaustingOptions.setOptionsListener(this);

		TextParams rateParams = new TextParams();
		rateParams.text = Strings.get(R.string.coach_training_run_feedback_rate);
		rateParams.gravity = Gravity.CENTER;
		rateParams.textColor = ThemeResources.colorWhite;
		this.sliderHint = createTextView(this.feedbackForm, rateParams);

		StarRating starRatingView = new StarRating(getContext(), null, null);
		starRatingView.countValues = 5;
		this.distanceSlider = starRatingView;
		this.feedbackForm.addView(starRatingView);
		// The value count is set both on the field before adding the view and through the setter
		// after it.
		this.distanceSlider.setCountValues(5);
		this.distanceSlider.setRatingListener(this);

		TextParams rateDetailsParams = new TextParams();
		rateDetailsParams.text = Strings.get(R.string.coach_training_run_feedback_rate_details_text);
		rateDetailsParams.gravity = Gravity.CENTER;
		rateDetailsParams.textColor = ThemeResources.colorWhite;
		this.distanceLabel = createTextView(this.feedbackForm, rateDetailsParams);

		this.infoButton = createButton(this.feedbackForm, ShapeKind.textDefault, R.string.coach_training_run_feedback_rate_details_button);


		// Heart rate label
		TextParams heartRateLabelParams = new TextParams();
		heartRateLabelParams.text = "MEASURE\nMEASURE";
		heartRateLabelParams.textSize = ThemeResources.bodyTextSize;
		heartRateLabelParams.textColor = ThemeResources.colorWhite;
		this.heartRateLabel = createTextView(this, heartRateLabelParams);
		FrameParams.setViewFrame(this.heartRateLabel, new FrameParams(defaultPadding(), FrameParams.frameOf(this.timeView).topMargin + (this.timeView.getLayoutParams().height - this.heartRateLabel.getLayoutParams().height) / 2, getBounds().width - ThemeResources.horizontalPadding * 2, this.heartRateLabel.getLayoutParams().height));


		this.startButton = createActionButton(R.string.app_name);
		
		// Header
		this.sliderPanel = new FramedView(getContext(), null, null);
		this.addView(this.sliderPanel);
		// The slider panel takes the start button's frame, so the description and slider occupy
		// that area.
		this.sliderPanel.setFrame(this.startButton.getFrame());

		TextParams titleParams = new TextParams();
		titleParams.gravity = Gravity.CENTER;
		titleParams.textColor = ThemeResources.colorWhite;
		this.descriptionLabel = createTextView(this.sliderPanel, titleParams);
		
		// Slider
		this.valueSlider = addSlider(this.sliderPanel, 0, 100);
		
		int sideMargin = defaultPadding();

		this.nextPanel = new FramedView(getContext(), null, null);
		this.addView(this.nextPanel);
		this.nextPanel.setFrameBounds(0, 0, getBounds().width, 0);

		TextParams nextTextParams = new TextParams();
		nextTextParams.text = Strings.get(R.string.coach_training_run_next);
		nextTextParams.maxLines = 0;
		nextTextParams.textSize = ThemeResources.titleTextSize;
		nextTextParams.textColor = ThemeResources.colorWhite;
		TextView nextTextView = createTextView(this.nextPanel, nextTextParams);
		// Shifted right by the side margin to line up with the preview frame below it.
		FrameParams.setViewFrame(nextTextView, FrameParams.frameOf(nextTextView).offset(sideMargin, 0));

		this.previewFrame = new FramedView(getContext(), null, null);
		this.nextPanel.addView(this.previewFrame);
		this.previewFrame.setFrameBounds(sideMargin,
			FrameParams.frameOf(nextTextView).bottom(),
			(int) (ThemeResources.dpToPx(105) * ThemeResources.scaleFactor), (int) (ThemeResources.dpToPx(105) * ThemeResources.scaleFactor * ThemeResources.aspectRatio16By9));
		this.previewFrame.setBackgroundColor(0xff000000);

		ContainerBaseFile previewVideoFile = new ContainerBaseFile();
		this.videoPreview = new VideoPreviewView(previewVideoFile, false, getContext());
		this.previewFrame.addView(this.videoPreview);
		this.videoPreview.setFrame(this.previewFrame.getBounds());

		FramedView previewBorder = new FramedView(getContext(), null, null);
		this.previewFrame.addView(previewBorder);
		previewBorder.setFrame(this.previewFrame.getBounds());
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setStroke(ThemeResources.dpToPx(1), ThemeResources.colorWhite);
		previewBorder.setBackground(backgroundDrawable);

		TextParams countdownTextParams = new TextParams();
		countdownTextParams.typeface = ThemeResources.boldTypeface;
		countdownTextParams.textColor = ThemeResources.colorWhite;
		this.previewTitle = createTextView(this.nextPanel, countdownTextParams);

		TextParams pauseSolidParams = new TextParams();
		pauseSolidParams.text = IconTypefaces.glyphFor(IconName.pauseSolid);
		pauseSolidParams.typeface = IconTypefaces.typefaceFor(IconName.pauseSolid);
		pauseSolidParams.textSize = ThemeResources.iconSize;
		pauseSolidParams.textColor = ThemeResources.colorWhite;
		pauseSolidParams.gravity = Gravity.CENTER;
		this.pauseSolidButton = addTextView(this.previewFrame, pauseSolidParams);
		// Inset 1 dp inside the border view, so the 1 dp white stroke is not covered by the black
		// glyph background.
		FrameParams.setViewFrame(this.pauseSolidButton, previewBorder.getFrame().inset(ThemeResources.dpToPx(1), ThemeResources.dpToPx(1)));
		this.pauseSolidButton.setBackgroundColor(0xff000000);

		TextParams stopSolidParams = new TextParams();
		stopSolidParams.text = IconTypefaces.glyphFor(IconName.stop);
		stopSolidParams.typeface = IconTypefaces.typefaceFor(IconName.stop);
		stopSolidParams.textSize = ThemeResources.iconSize;
		stopSolidParams.textColor = ThemeResources.colorWhite;
		stopSolidParams.gravity = Gravity.CENTER;
		this.stopButton = addTextView(this.previewFrame, stopSolidParams);
		// Uses the same frame as the pause glyph. Being added later, it is drawn on top of it.
		FrameParams.setViewFrame(this.stopButton, FrameParams.frameOf(this.pauseSolidButton));
		this.stopButton.setBackgroundColor(0xff000000);

		// Next panel
		FrameParams nextPanelFrame = this.nextPanel.getFrame();
		// The panel's height runs down to the preview's bottom. The panel's bottom is then placed
		// two spacing units above the start button's top. For example, a start top of 1500, height
		// 300 and spacing 16 give a panel top of 1500 − 300 − 32 = 1168.
		nextPanelFrame.height = this.previewFrame.getFrame().bottom();
		nextPanelFrame.topMargin = this.startButton.getFrame().topMargin - nextPanelFrame.height;
		nextPanelFrame.topMargin -= ThemeResources.spacing * 2;
		this.nextPanel.setFrame(nextPanelFrame);

		this.expandPanel = new FramedView(getContext(), null, null);
		this.addView(this.expandPanel);
		// Clipping hides the buttons that fall outside the panel while its height animates between
		// 0 and full.
		this.expandPanel.setClipChildren(true);

		float buttonIconSize = ThemeResources.iconSizeSmall;
		int buttonMargin = ThemeResources.spacing / 2;

		// The buttons' stacking order in showPanel follows this add order: expand, volume, video,
		// forward, backward.
		ViewSpec expandParameters = new ViewSpec();
		expandParameters.parent = this.expandPanel;
		expandParameters.shape = ShapeKind.icon;
		expandParameters.icon = IconName.expand;
		expandParameters.iconSize = buttonIconSize;
		expandParameters.marginStart = buttonMargin;
		expandParameters.marginTop = buttonMargin;
		this.expandButton = addBadge(expandParameters);

		ViewSpec volumeParameters = new ViewSpec();
		volumeParameters.parent = this.expandPanel;
		volumeParameters.shape = ShapeKind.icon;
		volumeParameters.icon = IconName.volumeSlash;
		volumeParameters.iconSize = buttonIconSize;
		volumeParameters.marginStart = buttonMargin;
		volumeParameters.marginTop = buttonMargin;
		this.volumeButton = addBadge(volumeParameters);

		ViewSpec videoParameters = new ViewSpec();
		videoParameters.parent = this.expandPanel;
		videoParameters.shape = ShapeKind.icon;
		videoParameters.icon = IconName.videoSlash;
		videoParameters.iconSize = buttonIconSize;
		videoParameters.marginStart = buttonMargin;
		videoParameters.marginTop = buttonMargin;
		this.videoButton = addBadge(videoParameters);

		ViewSpec forwardParameters = new ViewSpec();
		forwardParameters.parent = this.expandPanel;
		forwardParameters.shape = ShapeKind.icon;
		forwardParameters.icon = IconName.forward;
		forwardParameters.iconSize = buttonIconSize;
		forwardParameters.marginStart = buttonMargin;
		forwardParameters.marginTop = buttonMargin;
		this.forwardButton = addBadge(forwardParameters);

		ViewSpec backwardParameters = new ViewSpec();
		backwardParameters.parent = this.expandPanel;
		backwardParameters.shape = ShapeKind.icon;
		backwardParameters.icon = IconName.backward;
		backwardParameters.iconSize = buttonIconSize;
		backwardParameters.marginStart = buttonMargin;
		backwardParameters.marginTop = buttonMargin;
		this.backwardButton = addBadge(backwardParameters);

		GradientDrawable panelBackground = new GradientDrawable();
		// The corner radius reuses the button margin. getCount also reports that margin.
		panelBackground.setCornerRadius(this.expandButton.getParameters().marginTop);
		panelBackground.setColor(ThemeResources.colorBackgroundDark);
		this.expandPanel.setBackground(panelBackground);
	}

	@Override
	public void show() {
		super.show();

		if (this.paused && this.activeDialog == null)
			this.setPaused(false);
	}

	@Override
	public void unload() {
		super.unload();
		this.exhaustingOptions.dragging = false;
	}

	@Override
	public final View createView(ScreenId measureKey) {
		switch (measureKey.ordinal()) {
			case 16: return this.expandButton;
			case 17: return this.volumeButton;
			case 18: return this.videoButton;
			case 19: return this.forwardButton;
			case 20: return this.backwardButton;
			default: return null;
		}
	}

	@Override
	public final int getCount(ScreenId ignoredHelpKey) {
		return this.expandButton.getParameters().marginTop;
	}

	/**
	 * Returns null here.
	 */
	public Integer getPreviewExerciseIndex() {
		return null;
	}

	@Override
	public final ScreenId[] getStatuses() {
		return new ScreenId[] { ScreenId.coach_2, ScreenId.coach_3, ScreenId.coach_4, ScreenId.coach_5, ScreenId.coach_6 };
	}

	@Override
	public final String getLabel(ScreenId measureKey) {
		if (!this.panelExpanded)
			this.showPanel();

		switch (measureKey.ordinal()) {
			case 16: return Strings.get(R.string.coach_training_run_help_1);
			case 17: return Strings.get(R.string.coach_training_run_help_2);
			case 18: return Strings.get(R.string.coach_training_run_help_3);
			case 19: return Strings.get(R.string.coach_training_run_help_4);
			case 20: return Strings.get(R.string.coach_training_run_help_5);
			default: return null;
		}
	}

	@Override
	public void onViewClick(View targetView) {
		super.onViewClick(targetView);

		if (targetView == this.pauseButton) {
			// Pauses before building the dialog. setPaused also collapses the panel.
			this.setPaused(true);

			int titleResourceId;
			int confirmButtonResourceId;
			int cancelButtonResourceId;
			String debugLabel;

			// Ordinal of the run's lap type
			switch (androidx.fragment.app.M_2.b(this.trainingRun.laps)) {
				case 2:
					titleResourceId = R.string.coach_training_run_dialog_paused_title_warmup;
					confirmButtonResourceId = R.string.coach_training_run_dialog_paused_button_continue_warmup;
					cancelButtonResourceId = R.string.coach_training_run_dialog_paused_button_cancel_warmup;
					debugLabel = "DEV: Complete warm-up";
					break;
				case 1:
					titleResourceId = R.string.coach_training_run_dialog_paused_title_test;
					confirmButtonResourceId = R.string.coach_training_run_dialog_paused_button_continue_test;
					cancelButtonResourceId = R.string.coach_training_run_dialog_paused_button_cancel_test;
					debugLabel = "DEV: Complete test";
					break;
				case 0:
					titleResourceId = R.string.coach_training_run_dialog_paused_title;
					confirmButtonResourceId = R.string.coach_training_run_dialog_paused_button_continue;
					cancelButtonResourceId = R.string.coach_training_run_dialog_paused_button_cancel;
					debugLabel = "DEV: Complete training";
					break;
				default:
					titleResourceId = 0;
					confirmButtonResourceId = 0;
					cancelButtonResourceId = 0;
					debugLabel = null;
					break;
			}

			String title = Strings.get(titleResourceId);
			String content = Strings.get(R.string.coach_training_run_dialog_paused_text);
			String cancelButtonTitle = Strings.get(cancelButtonResourceId);
			// The first button carries the cancel title and payload 0, which onDialog treats as a
			// cancel request. The continue button carries payload 1 and only resumes the run.
			Message button1 = new Message(cancelButtonTitle, false, 0);
			String confirmButtonTitle = Strings.get(confirmButtonResourceId);
			Message button2 = new Message(confirmButtonTitle, true, 1);
			Message[] choices = new Message[] { button1, button2 };
			this.activeDialog = new DialogText(title, content, choices, this);

			// Test builds append extra choices whose string payloads onDialog matches. For
			// example, a multiplier of 5 labels the accelerate choice "DEV: Timer to 25s".
			if (AppConfig.isTest) {
				List<Message> choiceList = new ArrayList<>(Arrays.asList(this.activeDialog.messages));
				String acceleratedTitle = String.format(Locale.getDefault(), "DEV: Timer to %.0fs", this.timerMultiplier * 5.0);
				choiceList.add(new Message(acceleratedTitle, false, "b0c1f994-99d8-4911-8e23-c50b017eca1a"));
				// The reset choice is offered only once the timer has been accelerated past 1.
				if (this.timerMultiplier > 1)
					choiceList.add(new Message("DEV: Timer to 1s", false, "8f663065-d7df-45a7-9815-d53a79bd2052"));
				choiceList.add(new Message(debugLabel, false, "060e5ae8-693f-4824-8094-5057c7097491"));
				this.activeDialog.messages = choiceList.toArray(new Message[0]);
			}

			this.trainingRun.onStop.perform(this.activeDialog, false);
		}
		else if (targetView == this.menuButton) {
			if (this.panelExpanded)
				this.hidePanel(true);
			else
				this.showPanel();

			// Returns before the final hidePanel call, which would otherwise close the panel that
			// showPanel just opened.
			return;
		}
		else if (targetView == this.expandButton || targetView == this.emptyButton) {
			ContainerCoachExercise exercise = this.trainingRun.records.get(this.exerciseIndex);
			
			// If the current record's favorite flag is set and a later record exists, the dialog
			// describes the next record. For example, index 2 of 5 uses record 3, while index 4 of
			// 5 stays on record 4.
			if (exercise.favorite && this.trainingRun.records.size() > this.exerciseIndex + 1)
				exercise = this.trainingRun.records.get(this.exerciseIndex + 1);
			
			// A record without an exercise id opens nothing, and the run is not paused.
			if (exercise.exerciseId == null)
				return;
			
			this.setPaused(true);
			
			// Dialog
			DialogExercise dialog = new DialogExercise(exercise.exerciseId);
			dialog.anchorView = targetView;
			dialog.unitSystem = this.trainingRun.type;
			// The dialog is locked only when it was opened from the empty button.
			dialog.locked = targetView == this.emptyButton;
			FramedView.notifyCallback(this.trainingRun.onStop, dialog);
		}
		else if (targetView == this.volumeButton) {
			this.trainingRun.info.favorite = !this.trainingRun.info.favorite;
			// The flag is set by comparing with the baseline, not by toggling, so two clicks bring
			// it back to false.
			this.volumeChanged = this.trainingRun.info.favorite != this.volumeMuted;
			this.onUpdate();
		}
		else if (targetView == this.videoButton) {
			this.trainingRun.info.archived = !this.trainingRun.info.archived;
			this.videoChanged = this.trainingRun.info.archived != this.videoMuted;
			this.onUpdate();
			this.showFeedbackStep(3);
		}
		else if (targetView == this.forwardButton) {
			// Returns early, keeping the panel as it is.
			this.finishTraining();
			return;
		}
		else if (targetView == this.backwardButton) {
			this.toggleVideo(false);
			this.onUpdate();
			// Refreshes the controls so the backward button's enabled state follows
			// toggleVideo(true) again. It returns early like forward.
			return;
		}
		else if (targetView == this.infoButton) {
			String title = Strings.get(R.string.coach_training_run_feedback_rate_dialog_title);
			String content = Strings.get(R.string.coach_training_run_feedback_rate_dialog_text);
			String cancelButtonTitle = Strings.get(R.string.cancel);
			Message button1 = new Message(cancelButtonTitle, false, 0);
			String confirmButtonTitle = Strings.get(R.string.coach_training_run_feedback_rate_dialog_button_save);
			Message button2 = new Message(confirmButtonTitle, true, 1);
			Message[] choices = new Message[] { button1, button2 };
			// Stored so that onDialog can recognise this dialog's answer.
			this.activeInputDialog = new DialogInput(title, content, choices, this);
			this.trainingRun.onStop.perform(this.activeInputDialog, false);
		}
		else if (targetView == this.startButton) {
			this.finishTraining();
		}

		this.hidePanel(true);
	}

	/**
	 * Opens the panel directly below the menu button. The frame is the menu button's frame shifted
	 * by the top bar's origin and the button's height, so it is in page coordinates.
	 */
	public final void showPanel() {
		if (this.panelExpanded)
			return;

		this.panelExpanded = true;

		this.expandPanel.setVisibility(View.VISIBLE);

		FrameParams panelFrame = this.menuButton.getFrame().offset(this.topBar.getFrame().leftMargin, this.topBar.getFrame().topMargin + this.menuButton.getFrame().height);
		panelFrame.height = 0;
		this.expandPanel.setFrame(panelFrame);
		int innerHeight = 0;

		// Stacks the visible buttons with one margin above and one below each. For example, with a
		// margin of 8 and buttons 40 high, the first spans 8 to 48 and the running height becomes
		// 56. The second spans 64 to 104 and the height becomes 112.
		for (int i = 0; i < this.expandPanel.getChildCount(); i++) {
			// Every child of the panel must be a ButtonView, or this cast throws.
			ButtonView button = (ButtonView) this.expandPanel.getChildAt(i);
			if (button.getVisibility() == View.GONE)
				continue;

			innerHeight += button.getParameters().marginTop;
			button.moveCenter(this.expandPanel.getBounds().centerX(), innerHeight + (button.getFrame().height / 2));
			innerHeight = button.getFrame().bottom();
			innerHeight += button.getParameters().marginTop;
		}

		ViewTransition viewTransition = new ViewTransition();
		viewTransition.duration = 300;
		viewTransition.interpolator = new AccelerateDecelerateInterpolator();
		viewTransition.recordView(this.expandPanel);
		// Copied into a final local because the lambda cannot capture the changing loop variable.
		int finalInnerHeight = innerHeight;
		viewTransition.animate(() -> {
			FrameParams expandedFrame = this.expandPanel.getFrame();
			expandedFrame.height = finalInnerHeight;
			this.expandPanel.setFrame(expandedFrame);
		});
	}

	@Override
	public void setHidden() {
		super.setHidden();
		// Collapses the panel with animation whenever the page is hidden.
		this.hidePanel(true);

		// Flags are cleared and the baselines re-taken only when onNext exists and returns
		// true. Otherwise the refresh is retried the next time the page is hidden.
		if (volumeChanged || videoChanged) {
			Action refreshAction = this.trainingRun.info.onNext;

			if (refreshAction != null && refreshAction.perform(null, false)) {
				volumeChanged = false;
				this.volumeMuted = this.trainingRun.info.favorite;
				videoChanged = false;
				this.videoMuted = this.trainingRun.info.archived;
			}
		}
	}

	@Override
	public final boolean hasLoadedVisibleChild() {
		if (!this.paused) {
			this.onViewClick(this.pauseButton);
			return true;
		}

		if (this.activeDialog != null) {
			for (Message choice : this.activeDialog.messages) {
				if ((int) choice.payload == 0) {
					this.onDialog(this.activeDialog, choice);
					break;
				}
			}

			return true;
		}

		return super.hasLoadedVisibleChild();
	}

	/**
	 * Only collapses the panel and stores the flag. The shown code does not stop any timer or
	 * playback here.
	 */
	public void setPaused(boolean paused) {
		this.hidePanel(true);
		this.paused = paused;
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();

		{
			// When info.favorite is true the slashed volume glyph is shown; when it is false the
			// plain one is shown. The video button below follows info.archived in the same way.
			if (this.trainingRun.info.favorite) {
				this.volumeButton.setTitle(IconTypefaces.glyphFor(IconName.volumeSlash));
			}
			else {
				this.volumeButton.setTitle(IconTypefaces.glyphFor(IconName.volume));
			}
		}

		{
			if (this.trainingRun.info.archived) {
				this.videoButton.setTitle(IconTypefaces.glyphFor(IconName.videoSlash));
			}
			else {
				this.videoButton.setTitle(IconTypefaces.glyphFor(IconName.video));
			}
		}

		{
			// Forward is enabled only while neither overlay is visible. The next step reads that
			// result back and also disables forward in the feedback and endTraining states.
			boolean enabled = (blockingPanel == null || blockingPanel.getVisibility() != View.VISIBLE) && (errorOverlay == null || errorOverlay.getVisibility() != View.VISIBLE);
			this.forwardButton.setEnabled(enabled);

			// Forward: disabled on feedback or end of training
			{
				boolean forwardEnabled = this.forwardButton.isEnabled() && this.state != RunState.feedback && this.state != RunState.endTraining;
				this.forwardButton.setEnabled(forwardEnabled);
			}

			// Backward
			{
				this.backwardButton.setEnabled(this.toggleVideo(true));
			}
		}
		
		// The label is blank in the feedback and endTraining states or when weight is null.
		// Otherwise spaces in the formatted text become newlines, so a value and its unit stack on
		// two lines.
		this.heartRateLabel.setText((this.state == RunState.endTraining || this.state == RunState.feedback || this.trainingRun.weight == null) ? null : UnitFormatter.format(this.trainingRun.weight, MeasureUnit.heartrate, this.trainingRun.type).replace(" ", "\n"));
	}

	@Override
	public final void onValueChanged(Slider slider, int value) {
		if (slider == this.valueSlider) {
			if (this.exerciseIndex < 0)
				return;
			
			if (this.exerciseIndex >= this.trainingRun.records.size())
				return;
			
			ContainerCoachExercise exercise = this.trainingRun.records.get(this.exerciseIndex);
			exercise.secondaryMuscle = new DatedCount(new Date(), value);
			
			// Non-matching records are skipped rather than ending the loop. For example, with
			// records [A, A favourite, B, A favourite] at index 0, records 1 and 3 get the value.
			for (int i = this.exerciseIndex + 1; i < this.trainingRun.records.size(); i++) {
				ContainerCoachExercise copyExercise = this.trainingRun.records.get(i);
				
				if (exercise.exerciseId == null || !exercise.exerciseId.equals(copyExercise.exerciseId) || !copyExercise.favorite)
					continue;
				
				copyExercise.secondaryMuscle = exercise.secondaryMuscle;
			}
		}
	}

	@Override
	public final String labelFor(Slider slider, int value) {
		if (slider == this.valueSlider)
			return UnitFormatter.format(value, (slider.getTag() instanceof MeasureUnit ? (MeasureUnit) slider.getTag() : MeasureUnit.unknown), this.trainingRun.type);

		return null;
	}

	@Override
	public final void onOptionSelected(OptionSlider slider, String value) {
		if (slider == this.exhaustingOptions) {
			this.trainingRun.heartRate = (value != null) ? Integer.valueOf(slider.getOptions().indexOf(value)) : null;
		}
	}

	@Override
	public final void onRatingChanged(StarRating view, Integer rating) {
		if (view == this.distanceSlider) {
			boolean firstRating = this.trainingRun.distance == null;
			this.trainingRun.distance = rating;

			if (firstRating)
				this.showFeedbackStep(4);
		}
	}

	/**
	 * The rate-details input dialog opened by the info button. onDialog saves its value to notes2
	 * on payload 1 and then clears this field.
	 */
	public DialogInput activeInputDialog;
}
