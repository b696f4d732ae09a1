/*
 * Shows the statistics of a completed coaching week, taken from the ContainerCoachWeekCompleted
 * given to onData, with a title and texts built from it. onData has to run before onUpdate,
 * getTitle and clicks, since they all read weekCompleted. Two action buttons are created in
 * initListeners and shown only when their action exists and reports itself available; a click runs
 * that action.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import app.ui.theme.CoachBackgrounds;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.FrameParams;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachWeekCompleted;

import java.util.Locale;

public final class CoachWeekCompletedScreen extends StatisticsScreen {
	public ContainerCoachWeekCompleted weekCompleted;
	public ButtonView nextButton, completeButton;
	
	public CoachWeekCompletedScreen(Context context, FrameParams frameLayout,
		Object param) {
		super(context, frameLayout, param);
	}
	
	@Override
	public final void onData(Object param) {
		super.onData(param);
		weekCompleted = (ContainerCoachWeekCompleted) param;
		statistics = weekCompleted.statistics;
	}
	
	@Override
	public final void initListeners() {
		super.initListeners();
		// The background is picked by a fixed key.
		backgroundImageResId = CoachBackgrounds
			.pickImage(
				"fa7ba476");
		nextButton
			= createActionButton(R.string.coach_week_completed_button_next);
		completeButton
			= createActionButton(R.string.coach_week_completed_button_complete);
	}
	
	@Override
	public final void onUpdate() {
		super.onUpdate();
		// perform(null, true) serves as an availability check; a null or refusing action hides the
		// button with GONE.
		nextButton.setVisibility(
			weekCompleted.onSelect != null
				&& weekCompleted.onSelect.perform(null, true) ? VISIBLE : GONE);
		completeButton.setVisibility(
			weekCompleted.onDelete != null
				&& weekCompleted.onDelete.perform(null, true) ? VISIBLE : GONE);
	}

	@Override
	public final String getTitle() {
		// A missing start or end week is shown as -1; Locale.US keeps the digits in Western form.
		return String.format(Locale.US,
			Strings.get(R.string.coach_week_completed_statistics),
				weekCompleted.startWeek != null
					? weekCompleted.startWeek : -1,
				weekCompleted.endWeek != null
					? weekCompleted.endWeek : -1);
	}

	@Override
	public final String getSubtitle() {
		return Strings.get(R.string.coach_week_completed_text);
	}

	@Override
	public final String getDescription() {
		return Strings.get(R.string.coach_week_completed_title);
	}
	
	@Override
	public final void onViewClick(View view) {
		super.onViewClick(view);
		// The superclass click handling runs first; a hidden button cannot be clicked, so its
		// action was non-null at the last update.
		if (view == nextButton) {
			weekCompleted.onSelect.execute();
		} else if (view == completeButton) {
			weekCompleted.onDelete.execute();
		}
	}
}
