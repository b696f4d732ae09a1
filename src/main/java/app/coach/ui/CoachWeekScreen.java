/*
 * Shows one coaching week as a column of day cards, with a download icon in the navigation item
 * and a complete button after the last card. Each card holds a video preview, a dark shade, a
 * white border, the day and training titles, a summed duration, a download percentage and two
 * overlay marks. onData stores the week and creates the per-day lists; initListeners builds the
 * cards so that index i of every per-day list belongs to week.days[i]. onUpdate refreshes texts
 * and mark visibility from each training's version, the day's progress and the durations.
 * onViewClick routes taps to the week's actions, and markLoaded and unload pair up preview loading
 * and the onReset listener.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import app.core.Action;
import app.model.ProfileDraft;
import app.model.Seconds;
import app.model.TrainingSession;
import app.util.Strings;
import app.training.MeasureUnit;
import app.training.ScreenId;
import app.training.StatusSource;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachDayBase;
import de.belrilia.android.valueObjects.ContainerCoachDayTrainings;
import de.belrilia.android.valueObjects.ContainerCoachTrainingBase;
import de.belrilia.android.valueObjects.ContainerCoachWeekDays;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class CoachWeekScreen extends TabbedScreen implements StatusSource {

    public ContainerCoachWeekDays week;

    /**
     * The six lists are parallel per day: entry i of each belongs to week.days.get(i), and
     * onUpdate relies on this when it reads them by index.
     */
    public ArrayList dayViews;
    public ArrayList dayTrainingViews;
    public ArrayList timeLabels;
    public ArrayList percentLabels;
    public ArrayList checkmarks;
    public ArrayList crossmarks;

    /**
     * Both tabs stay null when the week is completed, because initListeners only adds them in its
     * other branch.
     */
    public FramedView infoTab;
    public FramedView statisticsTab;

    public ButtonView downloadIcon;
    public ButtonView completeButton;

    @Override
    public final ProfileDraft createDefaultParams() {
        // Days and then their trainings are scanned in order. Params are returned for the first
        // training whose sets is not 1 and whose version is 1, and their save callback runs onStop
        // for that training's day. If no training matches, the superclass default is used.
        for (ContainerCoachDayBase day : (ArrayList<ContainerCoachDayBase>) this.week.days) {
            for (ContainerCoachTrainingBase training : (ArrayList<ContainerCoachTrainingBase>) day.items2) {
                if ((training.sets != 1) && (training.version == 1)) {
                    ProfileDraft params = new ProfileDraft();
                    params.mode = 3;
                    params.notes = Strings.get(R.string.tab_button_coach);
                    params.address = Strings.get(R.string.coach_week_tab_week);
                    params.city = day.title;
                    params.onSaved = () -> this.week.onStop.perform(day, false);
                    return params;
                }
            }
        }
        return super.createDefaultParams();
    }

    public CoachWeekScreen(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);
        this.week = (ContainerCoachWeekDays) data;
        this.dayViews = new ArrayList();
        this.dayTrainingViews = new ArrayList();
        this.timeLabels = new ArrayList();
        this.percentLabels = new ArrayList();
        this.checkmarks = new ArrayList();
        this.crossmarks = new ArrayList();
    }

    @Override
    public final void markLoaded() {
        super.markLoaded();
        // Loads every day preview and makes this screen the listener of onReset; unload reverses
        // both steps, so the two methods must stay paired.
        Iterator<View> it = this.dayTrainingViews.iterator();
        while (it.hasNext()) {
            View view = it.next();
            ((VideoPreviewView) view).markLoaded();
        }
        Action action = this.week.onReset;
        if (action != null) {
            action.listener = this;
        }
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        int border = defaultPadding();
        // borderSize is the 1 dp stroke of each card, and padding insets card text by SPACING plus
        // that stroke so the text clears the border.
        int borderSize = ThemeResources.dpToPx(1.0f);
        int padding = ThemeResources.SPACING + borderSize;
        ViewSpec downloadSpec = new ViewSpec();
        downloadSpec.shape = ShapeKind.icon;
        downloadSpec.alignment = IconName.download;
        downloadSpec.cornerRadius = ThemeResources.ICON_TEXT_SIZE;
        downloadSpec.marginStart = ThemeResources.SPACING;
        downloadSpec.marginTop = ThemeResources.SPACING;
        this.downloadIcon = createButton(downloadSpec);
        // The download icon becomes the navigation item's container, and createView returns the
        // same view.
        this.navigationItem.container = this.downloadIcon;
        this.navigationItem.height = ThemeResources.SPACING;
        this.navigationItem.tag = "icon_download";
        int topOffset = 0;
        // A completed week shows a test title and text above the cards and no tabs. Otherwise
        // three tabs are added with the week tab selected, and the cards start at y 0.
        if (this.week.completed) {
            int topOffset2 = FrameParams.frameOf(createLabel(this.contentView, Strings.get(R.string.coach_week_test_title), ThemeResources.SPACING)).bottom();
            TextParams testBodyParams = new TextParams();
            testBodyParams.text = Strings.get(R.string.coach_week_test_text) + "\n" + Strings.get(R.string.coach_teaser_text_6_1);
            testBodyParams.marginTop = ThemeResources.SPACING + topOffset2;
            testBodyParams.typeface = ThemeResources.lightTypeface;
            testBodyParams.color = ThemeResources.WHITE;
            // Cards start 2 * SPACING below the test text.
            topOffset = FrameParams.frameOf(createTextView(this.contentView, testBodyParams)).bottom() + ThemeResources.SPACING * 2;
        } else {
            FramedView week = addTab(Strings.get(R.string.coach_week_tab_week));
            this.infoTab = addTab(Strings.get(R.string.coach_week_tab_info));
            this.statisticsTab = addTab(Strings.get(R.string.coach_week_tab_statistics));
            selectTab(week);
        }
        int y = topOffset;
        for (int i = 0; i < this.week.days.size(); i++) {
            ContainerCoachDayTrainings tt = (ContainerCoachDayTrainings) this.week.days.get(i);
            if (i > 0) {
                y += ThemeResources.SPACING;
            }
            FramedView day = new FramedView(getContext(), null, null);
            this.contentView.addView(day);
            this.dayViews.add(day);
            // Each card spans the content width minus border on both sides and has a fixed height
            // of 125 dp scaled by HEIGHT_SCALE, converted to pixels.
            day.setFrameBounds(border, y, this.contentView.getBounds().width - (border * 2), ThemeResources.dpToPx((int) (ThemeResources.HEIGHT_SCALE * 125.0f)));
            // The card is the tap target handled in onViewClick; the shade and the border frame
            // added below are made non-clickable.
            day.setOnClickListener(this);
            VideoPreviewView player = new VideoPreviewView(tt, false, getContext());
            day.addView(player);
            this.dayTrainingViews.add(player);
            player.setFrame(day.getBounds());
            FramedView shader = new FramedView(getContext(), null, null);
            // Index 0 puts the 50% black shade behind the preview that was added just before it.
            day.addView(shader, 0);
            shader.setFrame(day.getBounds());
            shader.setBackgroundColor(ThemeResources.BLACK_ALPHA_50);
            shader.setClickable(false);
            FramedView frame = new FramedView(getContext(), null, null);
            day.addView(frame);
            frame.setFrame(day.getBounds());
            // A GradientDrawable with only a stroke set draws a 1 dp white outline over the card.
            GradientDrawable round = new GradientDrawable();
            round.setStroke(borderSize, ThemeResources.WHITE);
            frame.setBackground(round);
            frame.setClickable(false);
            // The title is offset so its bottom sits padding above the card's bottom edge.
            int text = day.getBounds().height - padding;
            TextParams titleParams = new TextParams();
            titleParams.text = tt.title;
            titleParams.marginStart = padding;
            titleParams.textSize = ThemeResources.TEXT_SIZE_TITLE;
            titleParams.color = ThemeResources.WHITE;
            View dayLabel = createTextView(day, titleParams);
            FrameParams.setViewFrame(dayLabel, FrameParams.frameOf(dayLabel).offset(0, text - dayLabel.getLayoutParams().height));
            int text2 = FrameParams.frameOf(dayLabel).topMargin;
            // Trainings are walked from last to first so that each label is placed directly above
            // the previous one, which leaves the first training topmost; trainings with sets equal
            // to 1 get no label.
            for (int j = tt.items2.size() - 1; j >= 0; j--) {
                ContainerCoachTrainingBase t = (ContainerCoachTrainingBase) tt.items2.get(j);
                if (t.sets != 1) {
                    TextParams trainingParams = new TextParams();
                    trainingParams.text = t.title;
                    trainingParams.marginStart = padding;
                    trainingParams.typeface = ThemeResources.lightTypeface;
                    trainingParams.textSize = ThemeResources.TEXT_SIZE_SMALL;
                    trainingParams.color = ThemeResources.WHITE_ALPHA_80;
                    View trainingLabel = createTextView(day, trainingParams);
                    FrameParams.setViewFrame(trainingLabel, FrameParams.frameOf(trainingLabel).offset(0, text2 - trainingLabel.getLayoutParams().height));
                    text2 = FrameParams.frameOf(trainingLabel).topMargin;
                }
            }
            TextParams clockParams = new TextParams();
            clockParams.text = IconTypefaces.glyphFor(IconName.clock);
            clockParams.typeface = IconTypefaces.typefaceFor(IconName.clock);
            clockParams.color = ThemeResources.WHITE;
            View clockIcon = addTextView(day, clockParams);
            TextParams timeParams = new TextParams();
            timeParams.text = "MEASUREMEASUREMEASURE";
            timeParams.marginStart = 0;
            timeParams.typeface = ThemeResources.lightTypeface;
            // Gravity 5 is Gravity.RIGHT, so the text is right-aligned within the label.
            timeParams.gravity = 5;
            timeParams.color = ThemeResources.WHITE;
            View timeLabel = createTextView(day, timeParams);
            this.timeLabels.add(timeLabel);
            // The time label sits padding below the card top and to the left of the clock icon,
            // with SPACING between the two and padding to the card's right edge.
            timeLabel.setLayoutParams(FrameParams.fromView(timeLabel).offset(((day.getBounds().width - timeLabel.getLayoutParams().width) - clockIcon.getLayoutParams().width) - padding - ThemeResources.SPACING, padding));
            FrameParams.centerViewAt(clockIcon, (day.getBounds().width - (clockIcon.getLayoutParams().width / 2)) - padding, FrameParams.centerOf(timeLabel).y);
            TextParams downloadParams = new TextParams();
            downloadParams.text = IconTypefaces.glyphFor(IconName.download);
            downloadParams.typeface = IconTypefaces.typefaceFor(IconName.download);
            downloadParams.color = ThemeResources.WHITE;
            View downloadIcon = addTextView(day, downloadParams);
            TextParams percentageParams = new TextParams();
            percentageParams.text = "100%";
            percentageParams.marginStart = 0;
            percentageParams.typeface = ThemeResources.lightTypeface;
            percentageParams.gravity = 5;
            percentageParams.color = ThemeResources.WHITE;
            View percentageLabel = createTextView(day, percentageParams);
            this.percentLabels.add(percentageLabel);
            FrameParams downloadFrame = FrameParams.fromView(percentageLabel);
            // The percent label goes one line lower, SPACING / 4 under the time label, to the left
            // of the download icon with 2 * SPACING of room on the right.
            int start = ((day.getBounds().width - percentageLabel.getLayoutParams().width) - downloadIcon.getLayoutParams().width) - ThemeResources.SPACING * 2;
            int top = FrameParams.frameOf(timeLabel).bottom() + ThemeResources.SPACING / 4;
            percentageLabel.setLayoutParams(downloadFrame.offset(start, top));
            FrameParams.centerViewAt(downloadIcon, (day.getBounds().width - (downloadIcon.getLayoutParams().width / 2)) - ThemeResources.SPACING, FrameParams.centerOf(percentageLabel).y);
            // Both labels are shifted so their right edges meet at the smaller of the two. Both
            // icons are then centred on the smaller icon centre x, which gives two aligned
            // columns.
            int end = Math.min(FrameParams.frameOf(timeLabel).right(), FrameParams.frameOf(percentageLabel).right());
            timeLabel.setLayoutParams(FrameParams.frameOf(timeLabel).offset(end - FrameParams.frameOf(timeLabel).right(), 0));
            percentageLabel.setLayoutParams(FrameParams.frameOf(percentageLabel).offset(end - FrameParams.frameOf(percentageLabel).right(), 0));
            int centerX = Math.min(FrameParams.centerOf(clockIcon).x, FrameParams.centerOf(downloadIcon).x);
            FrameParams.centerViewAt(clockIcon, centerX, FrameParams.centerOf(timeLabel).y);
            FrameParams.centerViewAt(downloadIcon, centerX, FrameParams.centerOf(downloadIcon).y);
            // A completed week hides the download row.
            if (this.week.completed) {
                downloadIcon.setVisibility(View.GONE);
                percentageLabel.setVisibility(View.GONE);
            }
            TextParams checkParams = new TextParams();
            checkParams.text = IconTypefaces.glyphFor(IconName.check);
            checkParams.typeface = IconTypefaces.typefaceFor(IconName.check);
            checkParams.textSize = ThemeResources.TEXT_SIZE_SYMBOL;
            // Gravity 17 is Gravity.CENTER; each mark fills the whole card and dims it with a 50%
            // black background.
            checkParams.gravity = 17;
            checkParams.color = ThemeResources.WHITE;
            View checkmark = FramedView.addText(getContext(), day, checkParams);
            this.checkmarks.add(checkmark);
            checkmark.setLayoutParams(day.getBounds());
            checkmark.setBackgroundColor(ThemeResources.BLACK_ALPHA_50);
            TextParams crossParams = new TextParams();
            crossParams.text = IconTypefaces.glyphFor(IconName.xmark);
            crossParams.typeface = IconTypefaces.typefaceFor(IconName.xmark);
            crossParams.textSize = ThemeResources.TEXT_SIZE_SYMBOL;
            crossParams.gravity = 17;
            crossParams.color = ThemeResources.WHITE;
            View cross = FramedView.addText(getContext(), day, crossParams);
            this.crossmarks.add(cross);
            cross.setLayoutParams(day.getBounds());
            cross.setBackgroundColor(ThemeResources.BLACK_ALPHA_50);
            // Each later card adds SPACING below this bottom edge.
            y = day.getFrame().bottom();
        }
        ButtonView complete = addButton(this.contentView, ShapeKind.rounded, R.string.coach_week_button_complete);
        this.completeButton = complete;
        // The complete button is offset down by the last card's bottom plus 2 * SPACING.
        complete.setFrame(this.completeButton.getFrame().offset(0, y + ThemeResources.SPACING * 2));
    }

    @Override
    public final int getCount(ScreenId status) {
        return ThemeResources.SPACING;
    }

    @Override
    public final View createView(ScreenId status) {
        return this.downloadIcon;
    }

    @Override
    public final void unload() {
        super.unload();
        Iterator<View> it = this.dayTrainingViews.iterator();
        while (it.hasNext()) {
            View view = it.next();
            ((VideoPreviewView) view).unload();
        }
        Action action = this.week.onReset;
        if (action != null) {
            action.listener = null;
        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        for (int i = 0; i < this.week.days.size(); i++) {
            ContainerCoachDayTrainings day = (ContainerCoachDayTrainings) this.week.days.get(i);
            // Only trainings whose sets is not 1 decide the marks. Version 1 clears both marks and
            // stops the scan, and version 2 shows the checkmark and hides the cross. Version 3
            // shows the cross only if no earlier training has set it either way. For example,
            // versions 3 then 2 give only the checkmark, 3 alone gives only the cross, and 3 then
            // 1 give neither.
            boolean selected = false;
            Boolean checked = null;
            for (ContainerCoachTrainingBase training : (ArrayList<ContainerCoachTrainingBase>) day.items2) {
                if (training.sets != 1) {
                    if (training.version == 1) {
                        selected = false;
                        checked = false;
                        break;
                    } else if (training.version == 2) {
                        selected = true;
                        checked = false;
                    } else if (training.version == 3 && checked == null) {
                        checked = true;
                    }
                }
            }
            ((View) this.checkmarks.get(i)).setVisibility(selected ? View.VISIBLE : View.GONE);
            View crossmark = (View) this.crossmarks.get(i);
            // 8 and 0 are View.GONE and View.VISIBLE.
            int i2 = 8;
            if (checked != null && checked.booleanValue()) {
                i2 = 0;
            }
            crossmark.setVisibility(i2);
            TextView percentageLabel = (TextView) this.percentLabels.get(i);
            // progress is a fraction, so 0.456 is shown as 46% with no decimals in the default
            // locale.
            percentageLabel.setText(String.format(Locale.getDefault(), "%.0f%%", Double.valueOf(day.progress * 100.0d)));
            Seconds seconds = Seconds.ZERO;
            // stays true only while every counted training is marked visible
            boolean heading = true;
            // Durations are summed over every training except those that have both sets 1 and
            // version 3; a null equipment duration adds nothing.
            for (ContainerCoachTrainingBase item : (ArrayList<ContainerCoachTrainingBase>) day.items2) {
                if ((item.sets != 1) || (item.version != 3)) {
                    Seconds duration = item.equipment;
                    if (duration != null) {
                        seconds = Seconds.ofMillis(seconds.millis + duration.millis);
                    }
                    if (heading && item.visible) {
                        continue;
                    }
                    heading = false;
                }
            }
            TextView timeLabel = (TextView) this.timeLabels.get(i);
            timeLabel.setText(UnitFormatter.approximate(UnitFormatter.formatValue(seconds, this.week.type, MeasureUnit.minutes), heading));
        }
        // Each control is shown only when its action exists and perform(null, true) returns true.
        this.downloadIcon.setVisibility(this.week.onReset != null && this.week.onReset.perform(null, true) ? View.VISIBLE : View.GONE);
        this.completeButton.setVisibility(this.week.onSelect != null && this.week.onSelect.perform(null, true) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final String getLabel(ScreenId status) {
        return Strings.get(R.string.coach_week_tutorial_1);
    }

    @Override
    public final ScreenId [] getStatuses() {
        // coach_1 is the only status, so getLabel, getCount and createView are answered for it
        // alone.
        return new ScreenId [] { ScreenId.coach_1 };
    }

    @Override
    public final String getDescription() {
        return Strings.get(R.string.tab_button_coach);
    }

    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);
        // Taps map to week actions: the info tab to onAdd, the statistics tab to onRemove, a card
        // to onStop with that day, the download icon to onReset and the complete button to
        // onSelect.
        View infoBadge = this.infoTab;
        if (view == infoBadge) {
            this.week.onAdd.execute();
        } else if (view == this.statisticsTab) {
            this.week.onRemove.execute();
        } else if (this.dayViews.contains(view)) {
            // A card's index in dayViews is its day's index in week.days.
            int index = this.dayViews.indexOf(view);
            TrainingSession day = (TrainingSession) this.week.days.get(index);
            this.week.onStop.perform(day, false);
        } else if (view == this.downloadIcon) {
            this.week.onReset.execute();
        } else if (view == this.completeButton) {
            this.week.onSelect.execute();
        }
    }
}
