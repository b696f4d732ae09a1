/*
 * Builds and refreshes a coach-day screen. It has a day title with a total-time label, a
 * description, wrapped note badges, and one row per training. A row is either a warmup row with a
 * switch (sets == 1) or a video-preview row with duration, download percentage, check/xmark
 * overlays and a warning badge. initListeners creates every view from trainingDay into the
 * collections that onData allocates, so onData must run first. markLoaded places the views, and
 * onUpdate resyncs their text and visibility from the training state. The switch handler changes
 * the warmup's version and re-lays out with animation, and clicks are routed to the day's actions
 * or to tutorial overlays.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.api.MultiTask;
import app.model.Emphasis;
import app.model.OptionalCount;
import app.model.ProfileDraft;
import app.model.Seconds;
import app.model.TrainingSession;
import app.util.Strings;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.BarState;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.TutorialOverlay;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;
import app.widget.ViewTransition;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachDayTrainings;
import de.belrilia.android.valueObjects.ContainerCoachTrainingBase;
import de.belrilia.android.valueObjects.ContainerExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class CoachDayPage extends FormPageView {

	public ContainerCoachDayTrainings trainingDay;
	/**
	 * One row view per entry of trainingDay.items2, appended in the same order, so list index i
	 * always matches item index i.
	 */
	public ArrayList rowViews;
	public TextView titleView;
	public TextView descriptionView;
	/**
	 * Badges created from the deduplicated note labels, in label order; stays null when no
	 * training has a usable label.
	 */
	public ArrayList labelViews;

	/**
	 * Keyed by item index and filled only for non-warmup rows, as are percentViews and xmarkViews,
	 * so warmup indices are absent from these maps.
	 */
	public HashMap trainingViews;
	public HashMap percentViews;
	/**
	 * Both row kinds append exactly one check view, so this list is indexed like items2 and
	 * onUpdate reads it with get(i).
	 */
	public ArrayList checkViews;
	public HashMap xmarkViews;
	/**
	 * Each badge carries its row index as an Integer tag, which onUpdate and onViewClick use to
	 * find the row.
	 */
	public ArrayList exclamationIcons;

	public ButtonView downloadButton;
	public ButtonView startButton;
	public ButtonView completeButton;
	/**
	 * Created only for rows with sets == 1; if several such rows exist, the field keeps the last
	 * one's switch.
	 */
	public SwitchCompat switchView;

	public CoachDayPage(Context context, FrameParams params, Object obj) {
		super(context, params, obj);
	}

	@Override
	public final ProfileDraft createDefaultParams() {

		// A draft is only built while the start button is offered; otherwise the base class
		// decides.
		if (this.startButton.getVisibility() != View.VISIBLE)
			return super.createDefaultParams();

		ProfileDraft params = new ProfileDraft();
		params.mode = 3;
		// Falls back to the coach tab label when the day has no title; address takes the
		// total-time text that onUpdate writes into titleView.
		params.notes = trainingDay.title != null ? trainingDay.title : Strings.get(R.string.tab_button_coach);
		params.address = titleView.getText() != null ? titleView.getText().toString() : null;
		params.city = startButton.getLabelTitle() != null && startButton.getLabelTitle().getText() != null ? startButton.getLabelTitle().getText().toString() : null;
		params.onSaved = new MultiTask(1, this);

		return params;
	}

	public final void layoutRows(boolean autoLayout, boolean inWarmup) {

		if (autoLayout) {
			ViewTransition transition = new ViewTransition();
			transition.duration = 500;
			transition.interpolator = new AccelerateDecelerateInterpolator();

			if (this.labelViews != null)
				for (Object obj : this.labelViews)
					if (obj instanceof View)
						transition.recordView((View)obj);

			for (Object obj : this.rowViews)
				if (obj instanceof View)
					transition.recordView((View)obj);

			transition.animate(new TokenFetchTask(this, inWarmup));
		} else {

			// Running layout cursor; if every badge is hidden it stays one spacing below the
			// description.
			int y = FrameParams.frameOf(descriptionView).bottom() + ThemeResources.spacing8;

			// Hide labels that only belong to the disabled warmup and wrap the others into rows

			if (labelViews != null && labelViews.isEmpty() == false) {

				boolean menu = false;
				ContainerCoachTrainingBase warmup = null;

				// The first item with sets == 1 is taken as the warmup; rows with any other sets
				// value are exercise rows.
				for (Object obj : trainingDay.items2) {

					ContainerCoachTrainingBase training = (ContainerCoachTrainingBase)obj;

					if (training.sets != 1)
						continue; // exercise row

					warmup = training;
					break;
				}

				// When menu is true every badge stays visible. That happens while laying out for
				// the warmup, or when the warmup is not disabled (version 3 marks it disabled).
				if (inWarmup || (warmup != null && warmup.version != 3))
					menu = true;

				// Collects note ids found only on the warmup, which get hidden. Example: warmup
				// notes {4, 7}, another row's notes {7}; the set ends as {4}, so only the badge
				// tagged 4 goes transparent. Untagged badges never match.
				HashSet showLabels = new HashSet();

				if (menu == false) {
					for (Object obj : warmup.notes)
						showLabels.add(((OptionalCount)obj).id);

					for (Object obj : trainingDay.items2) {

						ContainerCoachTrainingBase training = (ContainerCoachTrainingBase)obj;

						if (training == warmup)
							continue;

						for (Object obj2 : training.notes)
							showLabels.remove(((OptionalCount)obj2).id);
					}
				}

				int left = this.defaultPadding();
				// Badge gap is half the base spacing, used both between badges in a line and
				// between wrapped lines.
				int g = ThemeResources.spacing8 / 2;
				int x = left;
				int rowY = y;

				for (Object obj : labelViews) {

					FramedView labelView = (FramedView)obj;

					labelView.setAlpha((float)(showLabels.contains(labelView.getTag()) ? 0 : 1));

					if (labelView.getAlpha() == 0)
						continue;

					// Wraps to a new line when the badge's right edge would pass the content width
					// minus the right padding, which equals the left padding.
					if (labelView.getFrame().width + x > this.contentView.getBounds().width - left) {
						rowY += labelView.getFrame().height + g;
						x = left;
					}

					labelView.setFrame(labelView.getBounds().offset(x, rowY));

					x = labelView.getFrame().right() + g;
					// After each placed badge, y points just below it, so the rows loop starts
					// under the last visible badge line.
					y = labelView.getFrame().bottom() + g;
				}
			}

			for (int i = 0; i < this.rowViews.size(); i++) {

				FramedView view = (FramedView)this.rowViews.get(i);
				// Rows are separated by one spacing; the first row sits directly at the cursor.
				if (i > 0) y += ThemeResources.spacing8;

				// Keeps each row's horizontal margin and only moves it to the new y.
				view.setFrame(view.getBounds().offset(view.getFrame().leftMargin, y));
				y = view.getFrame().bottom();
			}

			this.layoutContent();
		}
	}

	@Override
	public final void onData(Object dataLoad) {
		super.onData(dataLoad);

		// Throws ClassCastException for any payload other than a day container. Also resets every
		// view collection, so views from an earlier load are no longer tracked.
		this.trainingDay = (ContainerCoachDayTrainings)dataLoad;
		this.rowViews = new ArrayList();

		this.trainingViews = new HashMap();
		this.percentViews = new HashMap();
		this.checkViews = new ArrayList();
		this.xmarkViews = new HashMap();
		this.exclamationIcons = new ArrayList();
	}

	@Override
	public final void markLoaded() {
		super.markLoaded();

		for (Object obj : trainingDay.items2) {

			ContainerCoachTrainingBase trainingRow = (ContainerCoachTrainingBase)obj;

			// Only disabled warmup rows (sets 1, version 3) trigger the extra warmup-mode pass
			// below.
			if (trainingRow.sets != 1 || trainingRow.version != 3)
				continue;

			this.layoutRows(false, true);
		}

		// Always ends with a normal, non-animated pass, so its placement is what remains on
		// screen.
		this.layoutRows(false, false);

		for (Object obj : this.trainingViews.values())
			((VideoPreviewView)obj).markLoaded();

		// Registers this page as the reset action's listener; unload clears it again.
		if (trainingDay.onReset != null)
			trainingDay.onReset.listener = this;
	}

	@Override
	public final void initListeners() {
		super.initListeners();

		int x = this.defaultPadding();
		// Border stroke width of one dp; wPlain adds one spacing to it and serves as the inner
		// inset of every row element.
		int w = ThemeResources.dpToPx(1.0f);
		int wPlain = w + ThemeResources.spacing8;

		// Adding download button

		ViewSpec params = new ViewSpec();
		params.shape = ShapeKind.icon;
		params.alignment = IconName.download;
		params.cornerRadius = ThemeResources.gridColumnsB;
		params.marginTop = params.marginStart = ThemeResources.spacing8;
		this.downloadButton = this.addBadge(params);

		CellSpec item = this.navigationItem;
		// The navigation item hosts the download badge under the tag "icon_download".
		item.container = downloadButton;
		item.height = ThemeResources.spacing8;
		item.tag = "icon_download";

		// Adding start button

		this.startButton = this.addButton(R.string.coach_day_button_start);

		// Adding complete button

		this.completeButton = this.addButton(R.string.coach_day_button_complete);

		// Adding title label

		int y = ThemeResources.spacing8;

		// Completed days wrap their title in the test-title format string; otherwise the plain
		// title is shown.
		TextView dayTitle = this.addLabel(this.contentView, trainingDay.completed ? String.format(Locale.getDefault(), Strings.get(R.string.coach_day_title_test), trainingDay.title) : trainingDay.title, y);
		y = FrameParams.frameOf(dayTitle).bottom() + ThemeResources.spacing8;

		// Adding title measure view

		TextParams titleParams = new TextParams();
		// Placeholder text that onUpdate replaces with the summed training time.
		titleParams.text = "MEASURE";
		titleParams.typeface = ThemeResources.lightTypeface;
		titleParams.textColor = ThemeResources.colorWhite;
		this.titleView = this.createTextView(this.contentView, titleParams);

		// Places the time label right of the day title with their baselines aligned. Top = title
		// bottom − title descent − label height + label descent, so both text baselines end at the
		// same y.
		FrameParams frame = new FrameParams(FrameParams.frameOf(dayTitle).right() + ThemeResources.spacing8, (int)(FrameParams.frameOf(dayTitle).bottom() - (int)dayTitle.getPaint().getFontMetrics().descent - this.titleView.getLayoutParams().height + this.titleView.getPaint().getFontMetrics().descent), 0, this.titleView.getLayoutParams().height);
		// Stretches the label to the right padding of the content view.
		frame.width = this.contentView.getBounds().width - frame.leftMargin - x;
		FrameParams.setViewFrame(this.titleView, frame);

		// Adding description label

		TextParams descriptParams = new TextParams();
		descriptParams.text = Strings.get(R.string.coach_day_text);
		descriptParams.top = y;
		descriptParams.typeface = ThemeResources.lightTypeface;
		descriptParams.textColor = ThemeResources.colorWhite;
		this.descriptionView = this.createTextView(this.contentView, descriptParams);

		// Adding label names

		ArrayList<String> labels = new ArrayList<>();
		// Maps each localized label to the first note template that produced it, so labels shared
		// by several trainings yield one badge.
		HashMap hash = new HashMap();

		for (Object obj : trainingDay.items2) {

			ContainerCoachTrainingBase trainingRow = (ContainerCoachTrainingBase)obj;

			for (Object obj2 : trainingRow.notes) {

				OptionalCount logicalTemplate = (OptionalCount)obj2;
				// A null result drops the note; the label can differ by the day's unit type.
				String localizedLabel = UnitFormatter.replaceUnitTags(logicalTemplate.title, trainingDay.type);

				if (localizedLabel == null || hash.containsKey(localizedLabel))
					continue;

				hash.put(localizedLabel, logicalTemplate);
				labels.add(localizedLabel);
			}
		}

		if (labels.size() > 0) {

			labelViews = this.layoutBadges(this.contentView, labels, y, ThemeResources.colorGreyDark, null, null);

			for (int i = 0; i < labelViews.size(); i++) {

				View labelView = (View)labelViews.get(i);
				// Pairs badge i with labels.get(i), relying on badges being returned in label
				// order.
				OptionalCount logicalTemplate = (OptionalCount)hash.get(labels.get(i));

				// Only notes with a description get their id as tag and stay clickable; others
				// become non-clickable and are never hidden by layoutRows.
				if (logicalTemplate != null && logicalTemplate.description != null)
					labelView.setTag(logicalTemplate.id);
				else
					labelView.setClickable(false);
			}
		}

		// Adding training rows

		int tableH = (int)(ThemeResources.sizeScale * 125);

		for (int i = 0; i < trainingDay.items2.size(); i++) {

			ContainerCoachTrainingBase row = (ContainerCoachTrainingBase)trainingDay.items2.get(i);

			FramedView rowView = new FramedView(this.getContext(), null, null);
			this.contentView.addView(rowView);

			this.rowViews.add(rowView);
			rowView.setFrameBounds(x, 0, this.contentView.getBounds().width - x * 2, ThemeResources.dpToPx(tableH));
			rowView.setOnClickListener(this);

			// Content is stacked upward from the row's bottom, one inset above it.
			y = rowView.getBounds().height - wPlain;

			// Adding warmup/row title label

			TextParams titleParams2 = new TextParams();
			titleParams2.text = (row.title);
			titleParams2.left = wPlain;
			titleParams2.textSize = (ThemeResources.textSize20);
			titleParams2.textColor = (ThemeResources.colorWhite);
			View titleView2 = this.createTextView(rowView, titleParams2);
			FrameParams.setViewFrame(titleView2, FrameParams.frameOf(titleView2).offset(0, y - titleView2.getLayoutParams().height));

			// From here y is the title's top edge, so later texts are placed above the title.
			y = FrameParams.frameOf(titleView2).topMargin;

			// Warmup row: switch in the bottom-right corner, check icon top-right, explanatory
			// text above the title, then the row is shrunk to fit.
			if (row.sets == 1) {

				// Adding warmup configuration switch

				this.switchView = this.createSwitch(rowView);
				FrameParams.setViewFrame(this.switchView, FrameParams.fromView(this.switchView).offset(rowView.getBounds().width - this.switchView.getLayoutParams().width - wPlain, rowView.getBounds().height - this.switchView.getLayoutParams().height - wPlain));

				// Adding check icon

				TextParams checkParams = new TextParams();
				checkParams.text = (IconTypefaces.glyphFor(IconName.check));
				checkParams.typeface = (IconTypefaces.typefaceFor(IconName.check));
				checkParams.textSize = (ThemeResources.textSize38);
				checkParams.textColor = (ThemeResources.colorWhite);
				View checkView = FramedView.addText(this.getContext(), rowView, checkParams);

				this.checkViews.add(checkView);
				FrameParams.setViewFrame(checkView, FrameParams.fromView(checkView).offset(rowView.getBounds().width - checkView.getLayoutParams().width - wPlain, 0));

				// Adding warmup description text

				TextParams titleParams3 = new TextParams();
				titleParams3.text = (Strings.get(R.string.coach_day_warmup_text));
				// Text width ends one inset left of whichever is further left, the switch or the
				// check, so it never runs under them.
				titleParams3.frame = (new FrameParams(wPlain, 0, Math.min(FrameParams.frameOf(this.switchView).leftMargin, FrameParams.frameOf(checkView).leftMargin) - (wPlain * 2), 0));
				titleParams3.typeface = (ThemeResources.lightTypeface);
				titleParams3.textSize = (ThemeResources.textSize13);
				titleParams3.textColor = (ThemeResources.colorWhite);
				View infoView = this.addTextView(rowView, titleParams3);
				FrameParams.setViewFrame(infoView, FrameParams.frameOf(infoView).offset(0, y - infoView.getLayoutParams().height));
				// y becomes the unused space at the row's top: the higher of the info text and
				// switch tops, less one inset.
				y = Math.min(FrameParams.frameOf(infoView).topMargin, FrameParams.frameOf(this.switchView).topMargin) - wPlain;

				for (int j = 0; j < rowView.getChildCount(); j++) {

					View childView = rowView.getChildAt(j);
					// Shifts every child up by that space, and the next lines cut the same amount
					// from the height. Example: height 200, info top 60, switch top 120, inset 10
					// gives y = 50; the children move up 50 and the row ends 150 high.
					FrameParams.setViewFrame(childView, FrameParams.frameOf(childView).offset(0, -y));
				}

				FrameParams rowFrame = rowView.getFrame();
				rowFrame.height -= y;
				rowView.setFrame(rowFrame);
				// Re-centres the check vertically because the shrink moved it away from the
				// middle.
				FrameParams.centerViewAt(checkView, FrameParams.centerOf(checkView).x, rowView.getBounds().height / 2);
			}
			else {
				// Non-warmup row: full-size video preview, 50% black cover, one-dp white border,
				// with the title brought back above these layers.
				VideoPreviewView previewView = new VideoPreviewView(row, false, this.getContext());
				rowView.addView(previewView);

				this.trainingViews.put((int)i, previewView);
				previewView.setFrame(rowView.getBounds());

				// Adding black area

				FramedView coverView = new FramedView(this.getContext(), null, null);
				rowView.addView(coverView);

				coverView.setFrame(rowView.getBounds());
				coverView.setBackgroundColor(ThemeResources.colorBlackAlpha50);
				coverView.setClickable(false);

				// Adding white border

				FramedView borderView = new FramedView(this.getContext(), null, null);
				rowView.addView(borderView);

				borderView.setFrame(rowView.getBounds());

				GradientDrawable drawable = new GradientDrawable();
				drawable.setStroke(w, ThemeResources.colorWhite);
				borderView.setBackground(drawable);
				borderView.setClickable(false);

				// The title was added before the cover and border, so without this it would sit
				// beneath them.
				rowView.bringChildToFront(titleView2);

				// Adding emphases list above title

				ArrayList emphases = row.exercises;

				if (emphases.size() > 0) {

					ArrayList list = new ArrayList();

					for (Object obj2 : emphases) {

						Emphasis em = (Emphasis)obj2;
						list.add(em.name);

						// Sets types 3, 13 and 14 show only their first emphasis.
						if (row.sets == 3 || row.sets == 13 || row.sets == 14)
							break; // These training types show only the first emphasis
					}

					TextParams separatedParams = new TextParams();
					separatedParams.text = (TextUtils.join(" " + Strings.get(R.string.coach_day_emphases_separator) + " ", list));
					separatedParams.frame = (new FrameParams(wPlain, 0, rowView.getBounds().width - (wPlain * 2), 0));
					separatedParams.typeface = (ThemeResources.lightTypeface);
					separatedParams.textSize = (ThemeResources.textSize13);
					separatedParams.textColor = (ThemeResources.colorWhite);
					View emphasesView = this.addTextView(rowView, separatedParams);

					FrameParams.setViewFrame(emphasesView, FrameParams.frameOf(emphasesView).offset(0, y - emphasesView.getLayoutParams().height));
				}

				// Adding training duration

				TextParams clockParams = new TextParams();
				clockParams.text = (IconTypefaces.glyphFor(IconName.clock));
				clockParams.typeface = (IconTypefaces.typefaceFor(IconName.clock));
				clockParams.textColor = (ThemeResources.colorWhite);
				View clockView = this.addTextView(rowView, clockParams);
				TextParams timeLabelParams = new TextParams();
				// Duration is formatted in minutes for the day's unit type, and the row's visible
				// flag is passed on to approximate.
				timeLabelParams.text = (UnitFormatter.approximate(UnitFormatter.formatValue(row.equipment, trainingDay.type, MeasureUnit.minutes), row.visible));
				timeLabelParams.left = 0;
				timeLabelParams.typeface = (ThemeResources.lightTypeface);
				timeLabelParams.textColor = (ThemeResources.colorWhite);
				View timeLabel = this.createTextView(rowView, timeLabelParams);
				// Time label sits one inset below the row's top, left of the clock icon with one
				// spacing between.
				timeLabel.setLayoutParams(FrameParams.fromView(timeLabel).offset(rowView.getBounds().width - timeLabel.getLayoutParams().width - clockView.getLayoutParams().width - wPlain - ThemeResources.spacing8, wPlain));
				FrameParams.centerViewAt(clockView, rowView.getBounds().width - clockView.getLayoutParams().width / 2 - wPlain, FrameParams.centerOf(timeLabel).y);

				// Adding download percentage

				TextParams iconParams = new TextParams();
				iconParams.text = (IconTypefaces.glyphFor(IconName.download));
				iconParams.typeface = (IconTypefaces.typefaceFor(IconName.download));
				iconParams.textColor = (ThemeResources.colorWhite);
				View iconView = this.addTextView(rowView, iconParams);
				TextParams percentParams = new TextParams();
				percentParams.text = ("100%");
				percentParams.left = 0;
				percentParams.typeface = (ThemeResources.lightTypeface);
				percentParams.gravity = (5);
				percentParams.textColor = (ThemeResources.colorWhite);
				View percentView = this.createTextView(rowView, percentParams);
				this.percentViews.put((int)i, percentView);
				FrameParams percentFrame = FrameParams.fromView(percentView);
				int x2 = rowView.getBounds().width - percentView.getLayoutParams().width - iconView.getLayoutParams().width - wPlain - ThemeResources.spacing8;
				// The percentage line sits a quarter spacing below the time label.
				int y2 = FrameParams.frameOf(timeLabel).bottom() + ThemeResources.spacing8 / 4;
				percentView.setLayoutParams(percentFrame.offset(x2, y2));
				FrameParams.centerViewAt(iconView, rowView.getBounds().width - iconView.getLayoutParams().width / 2 - wPlain, FrameParams.centerOf(percentView).y);

				// Right-align the time and percentage labels and line up their icons

				int diffX = Math.min(FrameParams.frameOf(timeLabel).right(), FrameParams.frameOf(percentView).right());
				timeLabel.setLayoutParams(FrameParams.frameOf(timeLabel).offset(diffX - FrameParams.frameOf(timeLabel).right(), 0));
				percentView.setLayoutParams(FrameParams.frameOf(percentView).offset(diffX - FrameParams.frameOf(percentView).right(), 0));

				int diffX2 = Math.min(FrameParams.centerOf(clockView).x, FrameParams.centerOf(iconView).x);
				FrameParams.centerViewAt(clockView, diffX2, FrameParams.centerOf(timeLabel).y);
				FrameParams.centerViewAt(iconView, diffX2, FrameParams.centerOf(iconView).y);

				// A completed day has nothing to download, so the indicator is hidden.
				if (trainingDay.completed) {
					iconView.setVisibility(View.GONE);
					percentView.setVisibility(View.GONE);
				}

				// Adding center checkView

				TextParams centerCheckParams = new TextParams();
				centerCheckParams.text = (IconTypefaces.glyphFor(IconName.check));
				centerCheckParams.typeface = (IconTypefaces.typefaceFor(IconName.check));
				centerCheckParams.textSize = (ThemeResources.textSize80);
				centerCheckParams.gravity = (Gravity.CENTER);
				centerCheckParams.textColor = (ThemeResources.colorWhite);
				View checkView = FramedView.addText(this.getContext(), rowView, centerCheckParams);

				this.checkViews.add(checkView);
				// The check covers the whole row on a dimmed background; onUpdate shows it only
				// for version 2.
				checkView.setLayoutParams(rowView.getBounds());
				checkView.setBackgroundColor(ThemeResources.colorBlackAlpha50);

				// Adding center xmarkView

				TextParams xmarkParams = new TextParams();
				xmarkParams.text = (IconTypefaces.glyphFor(IconName.xmark));
				xmarkParams.typeface = (IconTypefaces.typefaceFor(IconName.xmark));
				xmarkParams.textSize = (ThemeResources.textSize80);
				xmarkParams.gravity = (Gravity.CENTER);
				xmarkParams.textColor = (ThemeResources.colorWhite);
				View xmarkView = FramedView.addText(this.getContext(), rowView, xmarkParams);

				this.xmarkViews.put((int)i, xmarkView);

				xmarkView.setLayoutParams(rowView.getBounds());
				xmarkView.setBackgroundColor(ThemeResources.colorBlackAlpha50);

				ViewSpec exclamationParams = new ViewSpec();
				exclamationParams.parent = rowView;
				exclamationParams.shape = ShapeKind.icon;
				exclamationParams.alignment = IconName.exclamationSquare;
				exclamationParams.color = ThemeResources.colorRed;
				exclamationParams.marginTop = exclamationParams.marginStart = ThemeResources.spacing8;
				ButtonView exclamationView = this.addBadge(exclamationParams);

				this.exclamationIcons.add(exclamationView);

				// Pin the icon to the bottom right corner of the row

				exclamationView.setFrame(exclamationView.getBounds().offset(rowView.getBounds().width - exclamationView.getFrame().width, rowView.getBounds().height - exclamationView.getFrame().height));
				// The row index lets onUpdate read the row's state and onViewClick find the row
				// view.
				exclamationView.setTag(Integer.valueOf(i));
			}
		}
	}

	@Override
	public final void unload() {
		super.unload();

		for (Object obj : this.trainingViews.values())
			((VideoPreviewView)obj).unload();

		if (trainingDay.onReset != null)
			trainingDay.onReset.listener = null;
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();
		Seconds sumSeconds = Seconds.ZERO;
		boolean allVisible = true;

		for (int i = 0; i < trainingDay.items2.size(); i++) {

			ContainerCoachTrainingBase row = (ContainerCoachTrainingBase)trainingDay.items2.get(i);

			// Total time counts every row with a duration except a disabled warmup (sets 1,
			// version 3).
			if (row.equipment != null && (row.sets != 1 || row.version != 3))
				sumSeconds = Seconds.ofMillis(sumSeconds.millis + row.equipment.millis);

			// Stays true only if every row is visible; later passed to approximate for the total.
			allVisible = allVisible && row.visible == true;

			((View)this.checkViews.get(i)).setVisibility(row.version == 2 ? View.VISIBLE : View.GONE);

			// Only non-warmup rows have an xmark, shown for version 3.
			if (this.xmarkViews.containsKey((Integer)i))
				((View)this.xmarkViews.get((Integer)i)).setVisibility(row.version == 3 ? View.VISIBLE : View.GONE);

			if (row.sets == 1 && this.switchView != null) {
				// The switch hides once the warmup has version 2 and reads "on" unless the warmup
				// is disabled (version 3).
				this.switchView.setVisibility(row.version != 2 ? View.VISIBLE : View.GONE);
				this.setCheckedSilently(this.switchView, row.version != 3);
			} else {
				TextView percentLabel = (TextView)this.percentViews.get((Integer)i);
				// Progress is a fraction; 0.456 gives 45.6, printed rounded as "46%".
				percentLabel.setText(String.format(Locale.getDefault(), "%.0f%%", row.progress * 100.0));
			}
		}

		for (Object obj : this.exclamationIcons) {

			View exclamationIcon = (View)obj;

			ContainerCoachTrainingBase coachRow = (ContainerCoachTrainingBase)trainingDay.items2.get((Integer)exclamationIcon.getTag());
			exclamationIcon.setVisibility(View.GONE);

			// The warning appears only for an unfinished row in version 1 that has at least one
			// completed record.
			if (coachRow.finished == false && coachRow.version == 1) {
				for (Object obj2 : coachRow.records) {
					ContainerExercise exercise = (ContainerExercise)obj2;

					if (exercise.completed) {
						exclamationIcon.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}

		// Writes the summed duration into the label created as "MEASURE".
		this.titleView.setText(UnitFormatter.approximate(UnitFormatter.formatValue(sumSeconds, trainingDay.type, MeasureUnit.minutes), allVisible));

		// Each action button is shown only when its action exists and perform(null, true) returns
		// true.
		this.startButton.setVisibility(trainingDay.onSelect != null && trainingDay.onSelect.perform(null, true) ? View.VISIBLE : View.GONE);

		if (this.startButton.getVisibility() == View.VISIBLE) {
			this.startButton.setTitle(Strings.get(R.string.coach_day_button_start));

			for (Object obj : trainingDay.items2) {

				ContainerCoachTrainingBase coachRow = (ContainerCoachTrainingBase) obj;

				// Java binds && before ||, so a row is skipped when it is a disabled warmup or not
				// version 1. The button then names the first row with version 1, or keeps the
				// generic title if none exists.
				if (coachRow.sets == 1 && coachRow.version == 3 || coachRow.version != 1)
					continue;

				this.startButton.setTitle(String.format(Locale.getDefault(), Strings.get(R.string.coach_day_button_start_training), coachRow.title != null ? coachRow.title : ""));
				break;
			}
		}

		this.downloadButton.setVisibility(trainingDay.onReset != null && trainingDay.onReset.perform(null, true) ? View.VISIBLE : View.GONE);
		this.completeButton.setVisibility(trainingDay.onRemove != null && trainingDay.onRemove.perform(null, true) ? View.VISIBLE : View.GONE);

		if (this.completeButton.getVisibility() == View.VISIBLE) {
			// Day number 2 shows the complete label; any other value shows the statistics label.
			this.completeButton.setTitle(Strings.get(trainingDay.dayNumber == 2 ? R.string.coach_day_button_complete : R.string.coach_day_button_statistics));
		}

		FrameParams frame = FrameParams.frameOf(this.scrollView);
		frame.height = this.getBounds().height;

		// The scroll area ends at the start button's top whenever either button is visible;
		// otherwise it uses the full height.
		if (this.startButton.getVisibility() == View.VISIBLE || this.completeButton.getVisibility() == View.VISIBLE)
			frame.height = this.startButton.getFrame().topMargin;

		// Converts the bottom edge into a height by subtracting the scroll view's own top.
		frame.height -= frame.topMargin;
		this.scrollView.setLayoutParams(frame);
	}

	@Override
	public final void onCheckedChanged(CompoundButton switchView, boolean isChecked) {

		// Only the warmup switch is handled; other switches fall through unchanged.
		if (switchView == this.switchView) {

			for (Object obj : trainingDay.items2) {

				ContainerCoachTrainingBase warmupRow = (ContainerCoachTrainingBase) obj;

				if (warmupRow.sets == 1) {
					// Flips only the first warmup: on gives version 1, off gives version 3
					// (disabled).
					warmupRow.version = isChecked ? 1 : 3;
					break;
				}
			}

			// onUpdate runs first so the total time and overlays match the new version. The
			// animated layout then shows or hides the warmup-only badges.
			this.onUpdate();
			this.layoutRows(true, false);
			this.validateAndNavigate(false);
		}
	}

	@Override
	public final String getDescription() {
		return Strings.get(R.string.tab_button_coach);
	}

	@Override
	public final void onViewClick(View view) {
		super.onViewClick(view);

		if (view == this.downloadButton) {
			// Each button's action is executed directly; these buttons are only visible when
			// onUpdate found the action non-null.
			trainingDay.onReset.execute();
		} else if (view == this.startButton) {
			trainingDay.onSelect.execute();
		} else if (view == this.completeButton) {
			trainingDay.onRemove.execute();
		} else if (this.labelViews != null && this.labelViews.contains(view)) {

			// Searches every row's notes for the id stored on the clicked badge and shows that
			// note's description anchored at the badge. The labeled break stops after the first
			// match.
			main:
			for (Object obj : trainingDay.items2) {

				ContainerCoachTrainingBase row = (ContainerCoachTrainingBase) obj;

				for (Object obj2 : row.notes) {

					OptionalCount logicalTemplate = (OptionalCount) obj2;

					if (logicalTemplate.id.intValue() != ((Integer) view.getTag()).intValue())
						continue;

					BarState state = new BarState();
					state.name = logicalTemplate.description;
					state.view = view;

					TutorialOverlay alert = new TutorialOverlay(this.getContext(), null, state);

					alert.show();
					break main;
				}
			}
		} else if (this.exclamationIcons.contains(view)) {
			// The badge's tag is its row index, and the overlay is anchored to that row.
			View rowView = (View)this.rowViews.get((Integer) view.getTag());

			BarState state = new BarState();
			state.name = Strings.get(R.string.exercise_blacklisted_coach_training);
			state.view = rowView;

			TutorialOverlay alert = new TutorialOverlay(this.getContext(), null, state);

			alert.show();
		} else if (this.rowViews.contains(view)) {

			// Row views share indices with items2, so the clicked row's position selects the
			// training passed to onStop.
			int row = this.rowViews.indexOf(view);

			TrainingSession trData = (TrainingSession) trainingDay.items2.get(row);
			trainingDay.onStop.perform(trData, false);
		}
	}
}
