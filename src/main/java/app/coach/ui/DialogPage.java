/*
 * Drives one page in two forms picked by the constructor's variant value: 0 asks for a mail
 * confirmation code, and 1 shows a completed-test summary. Each override branches on the variant,
 * and all but afterTextChanged call the superclass first. onData casts the data into container;
 * initListeners builds the views from it; afterTextChanged, onStateChanged and onUpdate keep the
 * code, its error label and the button's enabled state in step; onViewClick runs the container's
 * submit or start callback. The test layout reads container fields, so it depends on onData having
 * stored the container first.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerPin;
import de.belrilia.android.valueObjects.ContainerSettingsMailConfirm;
import de.belrilia.android.valueObjects.ContainerTestCompleted;
import app.fitness.codes.WorkoutCodes;
import app.model.TrainingSession;
import app.model.Observable;
import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.util.ExerciseUtils;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.InfosListener;
import app.widget.PinItem;
import app.widget.PinPager;
import app.widget.ShapeKind;
import app.widget.TextParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself with the pin pager through setInfosListener(this).
 */
public final class DialogPage extends FormPageView implements InfosListener {
	// Values of variant
	private static final int	SETTINGS_MAIL_CONFIRM		= 0;
	/**
	 * Only these two values are named; any other value takes the test-completed branch in onData,
	 * initListeners and onViewClick, but the plain branch in layoutContent and onCreated.
	 */
	private static final int	TEST_COMPLETED				= 1;
	
	/**
	 * Holds the code field (an ErrorEditText) in the mail form and the PinPager in the test form;
	 * stays null in the test form when there are no pins.
	 */
	public View					inputView;
	/**
	 * In the mail form this is the hidden label under the code field that onUpdate fills with the
	 * error; in the test form it is the info text placed above the button.
	 */
	public TextView				messageView;
	public ButtonView			button;
	/**
	 * Declared as TrainingSession but holds one of the two container types, so every use casts it
	 * to the type for the current variant.
	 */
	public TrainingSession		container;
	public final int			variant;

	public DialogPage(Context context, FrameParams bounds, Object data,
			int variant) {
		// Set before the super call, so the value is in place if the superclass constructor calls
		// any overridden method.
		this.variant = variant;
		super(context, bounds, data);
	}

	@Override
	public void layoutContent() {
		switch (variant) {
		case TEST_COMPLETED:
			super.layoutContent();

			// messageView is null until initListeners has run. The scroll view ends one grid step
			// above the info text, e.g. text top 900, spacing8 20 and scroll top 100 give
			// height 780.
			if (messageView != null) {
				FrameLayout.LayoutParams scrollParams = FrameParams.frameOf(scrollView);
				int bottom = FrameParams.frameOf(messageView).topMargin - ThemeResources.spacing8;
				scrollParams.height = bottom - scrollParams.topMargin;
				scrollView.setLayoutParams(scrollParams);
			}
			break;
		default:
			super.layoutContent();
			break;
		}
	}

	@Override
	public final void onData(Object data) {
		switch (variant) {
		case SETTINGS_MAIL_CONFIRM:
			super.onData(data);

			// A data object of the other container type fails here with a ClassCastException.
			container = (ContainerSettingsMailConfirm) data;
			break;
		default:
			super.onData(data);

			container = (ContainerTestCompleted) data;
			break;
		}
	}

	@Override
	public final void initListeners() {
		switch (variant) {
		case SETTINGS_MAIL_CONFIRM: {
			super.initListeners();

			TextView titleTextView = createLabel(contentView, Strings.get(R.string.settings_mail_confirm_title), ThemeResources.spacing8);
			
			TextParams textParams = new TextParams();
			
			textParams.text = Strings.get(R.string.settings_mail_confirm_text);
			textParams.top = FrameParams.frameOf(titleTextView).bottom() + ThemeResources.spacing8;
			textParams.typeface = ThemeResources.lightTypeface;
			textParams.color = ThemeResources.colorWhite;
			
			TextView textView = createTextView(contentView, textParams);

			inputView = createInputField(contentView, R.string.settings_mail_confirm_code);
			inputView.setLayoutParams(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(textView).bottom(), FrameParams.frameOf(inputView), 0));
			ExerciseUtils.applyInputType((ErrorEditText) inputView, 1);

			button = createButton(contentView, ShapeKind.rounded, R.string.settings_mail_confirm_confirm);
			button.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf((ErrorEditText) inputView).bottom(), button.getFrame(), 0));

			// onUpdate later writes the container's error into this label.
			messageView = createHiddenLabel((ErrorEditText) inputView);
			break;
		}
		default: {
			super.initListeners();

			TextView titleTextView = createLabel(contentView, Strings.get(R.string.test_completed_congrats), ThemeResources.spacing8);
			FrameLayout.LayoutParams params = FrameParams.frameOf(titleTextView);
			
			// Centres the title horizontally, e.g. a centreX of 540 and a width of 400 give a left
			// margin of 340.
			params.leftMargin = contentView.getBounds().centerX() - params.width / 2;
			titleTextView.setLayoutParams(params);
			titleTextView.setGravity(Gravity.CENTER);
			
			TextParams textParams = new TextParams();
			// A null test name is replaced by an empty string so the format never prints "null".
			textParams.text = String.format(Locale.getDefault(), Strings.get(R.string.test_completed_test), ((ContainerTestCompleted) container).testName == null ? "" : ((ContainerTestCompleted) container).testName);
			textParams.top = FrameParams.frameOf(titleTextView).bottom() + ThemeResources.spacing8;
			textParams.typeface = ThemeResources.lightTypeface;
			textParams.gravity = Gravity.CENTER;
			textParams.color = ThemeResources.colorWhite;
			
			// y tracks the bottom edge of the last view added; each later block adds spacing,
			// places its view at y and then moves y to that view's bottom.
			int y = FrameParams.frameOf(createTextView(contentView, textParams)).bottom();

			// The comparison line appears only when both values are present and gender is
			// non-zero; gender 1 picks the male wording and any other non-zero value the female
			// wording.
			if (((ContainerTestCompleted) container).compareValue != null && ((ContainerTestCompleted) container).resultValue != null && ((ContainerTestCompleted) container).gender != 0) {
				y += ThemeResources.spacing8;

				DecimalFormat decimalFormat = new DecimalFormat();

				decimalFormat.setMinimumIntegerDigits(1);
				// With these limits 0.5 prints as 0.5 rather than .5, and 12.3456 prints as 12.35.
				decimalFormat.setMaximumFractionDigits(2);

				String messageFormat = Strings.get(((ContainerTestCompleted) container).gender == 1 ? R.string.test_completed_accomplish_gender_males : R.string.test_completed_accomplish_gender_females);
				// The gendered phrase fetched above becomes the fourth format argument, after the
				// result name (empty if null) and the two formatted numbers.
				messageFormat = String.format(Locale.getDefault(), Strings.get(R.string.test_completed_accomplish), ((ContainerTestCompleted) container).resultName != null ? ((ContainerTestCompleted) container).resultName : "", decimalFormat.format(((ContainerTestCompleted) container).resultValue), decimalFormat.format(((ContainerTestCompleted) container).compareValue), messageFormat);

				TextParams textParams2 = new TextParams();
				
				textParams2.text = messageFormat;
				textParams2.top = y;
				textParams2.typeface = ThemeResources.lightTypeface;
				textParams2.gravity = Gravity.CENTER;
				textParams2.color = ThemeResources.colorWhiteAlpha60;
				
				y =	FrameParams.frameOf(createTextView(contentView, textParams2)).bottom();
			}

			if (((ContainerTestCompleted) container).pins != null && ((ContainerTestCompleted) container).pins.size() > 0) {
				// Pins get twice the usual gap above them.
				y += ThemeResources.spacing8 * 2;

				ArrayList<PinItem> pins = new ArrayList<PinItem>();

				for (ContainerPin containerPin : ((ContainerTestCompleted) container).pins) {
					PinItem pin = new PinItem();
					pin.label = containerPin.title;
					pin.iconName = containerPin.icon;
					pin.pin = containerPin;
					// An id of -1 (the point entry) is tinted in the accent colour.
					pin.selected = containerPin.sessionId.intValue() == -1;
					pins.add(pin);
				}

				// The pager spans the full content width starting at y; y is then taken from the
				// pager's own frame.
				inputView = new PinPager(getContext(), new FrameParams(0, y, contentView.getBounds().width, 0), pins);

				contentView.addView(inputView);
				((PinPager) inputView).setInfosListener(this);
				y = ((PinPager) inputView).getFrame().bottom();
			}
			
			if (((ContainerTestCompleted) container).periodTitle != null) {
				y += ThemeResources.spacing8 * 2;

				FramedView periodGroup = new FramedView(getContext(), null, null);
			
				contentView.addView(periodGroup);

				// The group starts with height 0 and is resized below once its children exist.
				periodGroup.setFrameBounds(ThemeResources.spacing16, y, contentView.getBounds().width - ThemeResources.spacing16 * 2, 0);

				TextParams textParams3 = new TextParams();
				
				textParams3.text = ((ContainerTestCompleted) container).periodTitle;
				textParams3.top = ThemeResources.spacing8;
				textParams3.horizontalMargin = 0;
				textParams3.typeface = ThemeResources.italicTypeface;
				textParams3.gravity = Gravity.CENTER;
				textParams3.color = ThemeResources.colorWhiteAlpha60;
				
				TextView periodTitleView = createTextView(periodGroup, textParams3);
				
				if (((ContainerTestCompleted) container).periodText != null) {
					TextParams textParams2 = new TextParams();
					
					textParams2.text = ((ContainerTestCompleted) container).periodText;
					textParams2.top = FrameParams.frameOf(periodTitleView).bottom() + ThemeResources.spacing8;
					textParams2.horizontalMargin = 0;
					textParams2.typeface = ThemeResources.lightTypeface;
					textParams2.textSize = ThemeResources.textSize14;
					textParams2.gravity = Gravity.CENTER;
					textParams2.color = ThemeResources.colorWhiteAlpha60;
					
					createTextView(periodGroup, textParams2);
				}
					
				FrameParams periodGroupFrame = FrameParams.frameOf(periodGroup);

				// The last child is the period text when present, otherwise the title; e.g. a last
				// child bottom of 140 plus spacing8 of 20 gives a group height of 160.
				periodGroupFrame.height = FrameParams.frameOf(periodGroup.getChildAt(periodGroup.getChildCount() - 1)).bottom();
				periodGroupFrame.height += ThemeResources.spacing8;

				periodGroup.setFrame(periodGroupFrame);

				// Dividers are added only after the final height is set.
				FramedView.addDividers(getContext(), periodGroup, true, true);
			}
			
			button = createActionButton(R.string.test_completed_complete);
			
			TextParams textParams3 = new TextParams();
			
			textParams3.text = Strings.get(R.string.test_completed_info);
			textParams3.horizontalMargin = defaultPadding();
			textParams3.textSize = ThemeResources.textSize10;
			textParams3.gravity = Gravity.CENTER;
			textParams3.color = ThemeResources.colorWhite;
			
			// Added to the page itself rather than contentView, which lets layoutContent shorten
			// the scroll view so it ends above this text.
			messageView = addTextView(this, textParams3);
			
			// Place the info text right above the button
			FrameParams messageFrame = FrameParams.fromView(messageView).offset(FrameParams.frameOf(messageView).leftMargin, button.getFrame().topMargin - ThemeResources.spacing8 - messageView.getLayoutParams().height);
			
			// The top passed in is the button top minus spacing8 minus the text height, e.g. 1500
			// − 20 − 60 = 1420, while the left margin stays as it was.
			FrameParams.setViewFrame(messageView, messageFrame);
			break;
		}
		}
	}

	@Override
	public void onCreated() {
		switch (variant) {
		case TEST_COMPLETED:
			super.onCreated();

			// The test-completed page hides the back button.
			backButton.setVisibility(View.GONE);
			break;
		default:
			super.onCreated();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		switch (variant) {
		case SETTINGS_MAIL_CONFIRM:
			// Edits are stored only while the code field holds focus.
			if (focusedEditText == ((ErrorEditText) inputView)) {
				((ContainerSettingsMailConfirm) container).code = s.toString();
				((ContainerSettingsMailConfirm) container).error = null;
				((ContainerSettingsMailConfirm) container).notifyChange(null, null, "error");
				// If the "error" notification reaches onStateChanged on this page, onUpdate runs
				// there too, so one edit can refresh the views twice.
				onUpdate();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate() {
		switch (variant) {
		case SETTINGS_MAIL_CONFIRM:
			super.onUpdate();

			((ErrorEditText) inputView).setErroneous(((ContainerSettingsMailConfirm) container).error != null);
			setLabelText(messageView, ((ContainerSettingsMailConfirm) container).error);
			// The button's enabled state comes from the submit callback's perform(null, true)
			// result.
			button.setEnabled(((ContainerSettingsMailConfirm) container).submitCallback.perform(null, true));
			break;
		default:
			super.onUpdate();
			break;
		}
	}

	@Override
	public final void onViewClick(View view) {
		switch (variant) {
		case SETTINGS_MAIL_CONFIRM:
			super.onViewClick(view);

			// Only the confirm button triggers the submit callback.
			if (view == button) {
				((ContainerSettingsMailConfirm) container).submitCallback.execute();
			}
			break;
		default:
			super.onViewClick(view);

			// Only the complete button runs the container's onStart callback.
			if (view == button) {
				((ContainerTestCompleted) container).onStart.execute();
			}
			break;
		}
	}

	@Override
	public void onStateChanged(Observable sender, String key, Object oldValue, Object newValue) {
		switch (variant) {
		case SETTINGS_MAIL_CONFIRM:
			super.onStateChanged(sender, key, oldValue, newValue);

			// Only an "error" change on this page's own container refreshes the views; other
			// senders and keys are left to the superclass.
			if (sender == (ContainerSettingsMailConfirm) container && key.equals("error")) {
				onUpdate();
			}
			break;
		default:
			super.onStateChanged(sender, key, oldValue, newValue);
			break;
		}
	}
}
