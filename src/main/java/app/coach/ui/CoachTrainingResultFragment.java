/*
 * Builds a coach training result page and animates it. onData stores the result and replaces the
 * page's collections. initListeners lays out a headline, a summary, an option switch and one card
 * per distinct exercise, and each card has two progress bars. markLoaded saves each bar's computed
 * value and sets the bar to 0, and show restores the saved values and starts a sweep, so the bars
 * fill when the page appears. The switch writes into result.success, and clicks on Done or on a
 * card go to the result's callbacks.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.layout.FrameMath;
import app.model.DatedCount;
import app.training.AppConfig;
import app.ui.theme.ThemeResources;
import app.util.ExerciseUtils;
import app.util.Strings;
import app.util.TextFormatter;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ProgressBar2;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerCoachTrainingResult;
import de.belrilia.android.valueObjects.ContainerExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class CoachTrainingResultFragment extends FormPageView {
    @Override
    public final void onData(Object data) {
        super.onData(data);
        result = (ContainerCoachTrainingResult) data;
        // Each call creates new collections, so a repeated onData drops the rows, click mappings
        // and saved bar values of any earlier layout.
        exerciseRows = new ArrayList<>();
        exerciseByView = new HashMap<>();
        progressBars = new ArrayList<>();
        savedValues = new HashMap<>();
    }
    
    @Override
    public final void markLoaded() {
        super.markLoaded();
        // Reads completedSwitch, so it needs initListeners to have created the switch first.
        completedSwitch.setChecked(result.success);

        for (VideoPreviewView exerciseRow : exerciseRows){
            exerciseRow.markLoaded();
        }

        // Remembers the target ratio that initListeners gave each bar, then drops the bar to 0 so
        // show can sweep from empty up to the saved value.
        for (ProgressBar2 progressBar2 : progressBars){
            savedValues.put(progressBar2, progressBar2.getValueCurrent());
            progressBar2.setValueCurrent(0.0);
        }
    }

    @Override
    public final void initListeners() {
        super.initListeners();

        // The same padding serves as the gap between columns and as the margin at both outer
        // edges.
        int spaceWidth = defaultPadding();

        int recordsPerRow;
        // A formFactor of 1 gives a single column of cards; any other value gives two.
        if (AppConfig.formFactor == 1){
            recordsPerRow = 1;
        } else {
            recordsPerRow = 2;
        }

        // Two gaps plus one per column are removed before dividing; for example, width 1000,
        // padding 20 and two columns give (1000 - 20 * 3) / 2 = 470 per card.
        int columnWidth = (contentView.getBounds().width - spaceWidth * (recordsPerRow + 1)) / recordsPerRow;

        // The headline label is created, and the introduction starts spacing8 below its bottom;
        // each later block likewise starts from the previous block's bottom, stacking the page
        // top-down.
        int headlineTop = FrameParams.frameOf(createLabel(contentView, Strings.get(R.string.coach_training_result_headline), ThemeResources.spacing8)).bottom() + ThemeResources.spacing8;
        TextParams introductionParams = new TextParams();
        introductionParams.text = Strings.get(R.string.coach_training_result_text);
        introductionParams.top = headlineTop;
        introductionParams.typeface = ThemeResources.lightTypeface;
        introductionParams.color = ThemeResources.colorWhite;
        int introductionTop = FrameParams.frameOf(createTextView(contentView, introductionParams)).bottom();

        // one entry per exercise id, in the order of the records
        HashSet<Integer> seenExerciseIds = new HashSet<>();
        ArrayList<ContainerCoachExercise> orderedExercises = new ArrayList<>();
        // Records with a null exerciseId are skipped, and only the first record of each id is
        // kept; for example, ids 5, 7, 5 give the list [5, 7].
        for (ContainerExercise containerExercise : result.records){
            if (containerExercise.exerciseId != null && !seenExerciseIds.contains(containerExercise.exerciseId)){
                // Records are cast to ContainerCoachExercise here and in the scan below, so every
                // record with an id must be of that type.
                orderedExercises.add((ContainerCoachExercise) containerExercise);
                seenExerciseIds.add(containerExercise.exerciseId);
            }
        }

        // Volume maps hold the chosen record for each exercise, and ratio maps hold count divided
        // by the required score. A ratio is stored only when that score is positive.
        HashMap<ContainerCoachExercise, DatedCount> tertiaryVolumeMap = new HashMap<>();
        HashMap<ContainerCoachExercise, Double> tertiaryRatioMap = new HashMap<>();
        HashMap<ContainerCoachExercise, DatedCount> lastVolumeMap = new HashMap<>();
        HashMap<ContainerCoachExercise, Double> lastRatioMap = new HashMap<>();

        for (ContainerCoachExercise exercise : orderedExercises){
            // The tertiary record is taken from the first record of the exercise only, and it
            // feeds the lower "best" bar.
            DatedCount tertiaryRecord = exercise.tertiaryMuscle;
            DatedCount lastRecord = null;

            // highest count among all records of the same exercise
            for (ContainerCoachExercise currentExercise : result.records){
                // Records of other exercises or without a primaryMuscle are skipped. The
                // comparison is strict, so on a tie the earlier record stays.
                if (!exercise.exerciseId.equals(currentExercise.exerciseId)
                        || currentExercise.primaryMuscle == null){
                    continue;
                }

                if (lastRecord == null
                        || currentExercise.primaryMuscle.count > lastRecord.count){
                    lastRecord = currentExercise.primaryMuscle;
                }
            }

            double requiredScore;
            // Picks where the required score comes from: case 1 uses the exerciseInfo value, case
            // 2 the duration in seconds, and case 3 the exerciseUnit value. A missing source or
            // any other case gives 0.
            switch (androidx.fragment.app.M_2.b(exercise.displayState)) {
                case 1:
                    requiredScore = exercise.exerciseInfo == null ? 0.0 : exercise.exerciseInfo.value;
                    break;
                case 2:
                    requiredScore = exercise.duration == null ? 0.0 : exercise.duration.toSeconds();
                    break;
                case 3:
                    requiredScore = exercise.exerciseUnit == null ? 0.0 : exercise.exerciseUnit.value;
                    break;
                default:
                    requiredScore = 0.0;
                    break;
            }

            if (tertiaryRecord != null){
                tertiaryVolumeMap.put(exercise, tertiaryRecord);
                // Skipping a zero score avoids a division by zero; for example, a count of 12
                // against a required 10 stores a ratio of 1.2.
                if (requiredScore > 0.0){
                    tertiaryRatioMap.put(exercise, tertiaryRecord.count / requiredScore);
                }
            }

            if (lastRecord != null){
                lastVolumeMap.put(exercise, lastRecord);
                if (requiredScore > 0.0){
                    lastRatioMap.put(exercise, lastRecord.count / requiredScore);
                }
            }
        }

        // Completed holds only if every exercise has a stored last ratio of at least 1. An
        // exercise with no primary record or a zero required score makes it false, while an empty
        // list leaves it true.
        boolean completed = true;
        for (ContainerCoachExercise exercise : orderedExercises){
            if (!lastRatioMap.containsKey(exercise) || lastRatioMap.get(exercise) < 1.0){
                completed = false;
                break;
            }
        }

        // Sections are separated by a gap of two spacing8.
        int blockTitleTop = introductionTop + 2 * ThemeResources.spacing8;
        TextParams blockTitleParams = new TextParams();
        blockTitleParams.text = Strings.get(R.string.coach_training_result_summary_title);
        blockTitleParams.top = blockTitleTop;
        blockTitleParams.color = ThemeResources.colorWhite;
        int blockTitleBottom = FrameParams.frameOf(createTextView(contentView, blockTitleParams)).bottom();
        int blockTextTop = blockTitleBottom;
        TextParams blockTextParams = new TextParams();
        // The summary text depends only on the computed completed flag, not on result.success.
        blockTextParams.text = Strings.get(completed ? R.string.coach_training_result_summary_text_completed : R.string.coach_training_result_summary_text_failed);
        blockTextParams.top = blockTextTop;
        blockTextParams.typeface = ThemeResources.lightTypeface;
        blockTextParams.color = ThemeResources.colorWhite;
        int blockTextBottom = FrameParams.frameOf(createTextView(contentView, blockTextParams)).bottom();

        int optionsTitleTop = blockTextBottom + 2 * ThemeResources.spacing8;
        TextParams optionsTitleParams = new TextParams();
        optionsTitleParams.text = Strings.get(R.string.coach_training_result_option_title);
        optionsTitleParams.top = optionsTitleTop;
        optionsTitleParams.color = ThemeResources.colorWhite;
        int optionsTitleBottom = FrameParams.frameOf(createTextView(contentView, optionsTitleParams)).bottom();

        TextParams optionsTextParams = new TextParams();
        optionsTextParams.text = Strings.get(R.string.coach_training_result_option_text);
        optionsTextParams.typeface = ThemeResources.lightTypeface;
        optionsTextParams.color = ThemeResources.colorWhite;
        View optionsText = createTextView(contentView, optionsTextParams);

        completedSwitch = createSwitch(contentView);
        // The option row is as tall as the taller of the text and the switch, and both are
        // centered vertically in it.
        int distance = Math.max(optionsText.getLayoutParams().height, completedSwitch.getLayoutParams().height);

        // centerViewAt takes a center point, so adding half the width puts the text's left edge at
        // spaceWidth.
        int optionsTextX = spaceWidth + optionsText.getLayoutParams().width / 2;
        int optionsTextY = optionsTitleBottom + distance / 2;
        FrameParams.centerViewAt(optionsText, optionsTextX, optionsTextY);

        // Subtracting half the switch width puts its right edge at spaceWidth + columnWidth, in
        // line with the first column's right edge.
        int completedSwitchX = spaceWidth + columnWidth - completedSwitch.getLayoutParams().width / 2;
        int completedSwitchY = optionsTitleBottom + distance / 2;
        FrameParams.centerViewAt(completedSwitch, completedSwitchX, completedSwitchY);

        // bottom tracks the lowest detail box placed so far, which sets where the next row of
        // cards begins.
        int cardTop = optionsTitleBottom + distance;
        int cardLeft = spaceWidth;
        int bottom = cardTop;

        for (int i = 0; i < orderedExercises.size(); i++) {
            ContainerCoachExercise exercise = orderedExercises.get(i);

            // The first card of a row starts at the left margin, 2 * spacing8 below the tallest
            // card above it. Later cards move one column plus a gap to the right; with two
            // columns, i = 0 and i = 1 share a row and i = 2 starts a new one.
            if (i % recordsPerRow == 0) {
                cardLeft = spaceWidth;
                cardTop = bottom + (2 * ThemeResources.spacing8);
            } else {
                cardLeft = cardLeft + spaceWidth + columnWidth;
            }

            DatedCount tertiaryRecord = tertiaryVolumeMap.get(exercise);
            DatedCount lastRecord = lastVolumeMap.get(exercise);

            VideoPreviewView row = new VideoPreviewView(exercise, false, getContext());
            contentView.addView(row);
            exerciseRows.add(row);

            // The preview height is columnWidth times aspectRatio16By9.
            row.setFrameBounds(cardLeft, cardTop, columnWidth,
                    (int) (ThemeResources.aspectRatio16By9 * columnWidth));

            // The border overlay is added to this page view instead of contentView, is given a 1dp
            // white stroke and is marked not clickable.
            FramedView overlay = new FramedView(getContext(), null, null);
            addView(overlay);

            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setStroke(ThemeResources.dpToPx(1.0F), ThemeResources.colorWhite);
            overlay.setBackground(borderDrawable);
            overlay.setClickable(false);

            TextParams titleParams = new TextParams();
            titleParams.text = exercise.title;
            // The title is laid out inside the preview, inset horizontally. It is then moved to
            // the preview's lower left corner, spacing8 from both edges.
            titleParams.frame = row.getBounds().inset(ThemeResources.spacing8, 0);
            titleParams.textSize = ThemeResources.textSize20;
            titleParams.color = ThemeResources.colorWhite;
            View title = addTextView(contentView, titleParams);

            FrameParams params = FrameParams.fromView(title);
            FrameParams.setViewFrame(title, params.offset(row.getFrame().leftMargin + ThemeResources.spacing8,
                    row.getFrame().bottom() - ThemeResources.spacing8 - title.getLayoutParams().height));

            // An empty badge laid exactly over the preview serves as the card's click target. Its
            // entry in exerciseByView lets onViewClick find the exercise.
            ViewSpec spec = new ViewSpec();
            spec.parent = contentView;
            spec.shape = ShapeKind.empty;

            FramedView clickBlock = addBadge(spec);
            exerciseByView.put(clickBlock, exercise);
            clickBlock.setFrame(row.getFrame());

            // The detail box starts right under the preview with height 0; its real height is set
            // at the end of the loop, once its contents are placed.
            FramedView detailBox = new FramedView(getContext(), null, null);
            contentView.addView(detailBox);
            detailBox.setFrameBounds(cardLeft, row.getFrame().bottom(), columnWidth, 0);
            detailBox.setBackgroundColor(ThemeResources.colorBlack);

            ProgressBar2 activeProgress = new ProgressBar2(1.0, getContext());
            detailBox.addView(activeProgress);
            // Each bar is registered so markLoaded can save its value and show can restore it and
            // sweep.
            progressBars.add(activeProgress);

            int progressPadding = ThemeResources.spacing8;
            // The bar is inset spacing8 on the left and right, sits 2 * spacing8 below the box top
            // and is 8dp tall scaled by sizeScale.
            activeProgress.setFrameBounds(progressPadding, progressPadding * 2,
                    detailBox.getBounds().width - 2 * ThemeResources.spacing8,
                    (int) (ThemeResources.dpToPx(8.0F) * ThemeResources.sizeScale));
            activeProgress.setColorBackground(ThemeResources.colorWhiteAlpha20);
            activeProgress.setColorProgress(ThemeResources.colorAccent);

            // Shows the ratio of the highest primary count, unchanged even above 1 (for example
            // 1.2). An exercise with no stored ratio shows 0.
            activeProgress.setValueCurrent(lastRatioMap.containsKey(exercise) ? lastRatioMap.get(exercise) : 0.0);
            activeProgress.markLoaded();

            TextParams activeTextSpec = new TextParams();
            activeTextSpec.text = Strings.get(R.string.coach_training_result_last);
            activeTextSpec.textSize = ThemeResources.textSize13;
            activeTextSpec.color = ThemeResources.colorWhiteAlpha80;
            TextView activeText = createTextView(detailBox, activeTextSpec);

            FrameParams activeTextParams = FrameParams.fromView(activeText);
            FrameParams.setViewFrame(activeText, activeTextParams.offset(activeProgress.getFrame().leftMargin,
                    activeProgress.getFrame().bottom() + ThemeResources.spacing8 / 2));

            TextParams activeValueSpec = new TextParams();
            // The value reads either the count or the n/a text, followed by the unit label, which
            // orDefault replaces with "???" as a fallback.
            activeValueSpec.text = String.format(Locale.getDefault(), Strings.get(R.string.coach_training_result_value),
                    lastRecord != null ? Integer.toString(lastRecord.count) : Strings.get(R.string.coach_training_result_na),
                    TextFormatter.orDefault(ExerciseUtils.unitLabel(exercise, result.type), "???"));
            activeValueSpec.textSize = ThemeResources.textSize13;
            activeValueSpec.color = ThemeResources.colorAccent;
            View activeValue = createTextView(detailBox, activeValueSpec);

            FrameParams activeValueParams = FrameParams.fromView(activeValue);
            // Right-aligns the value spacing8 from the box's right edge, on the same top as its
            // label.
            FrameParams.setViewFrame(activeValue, activeValueParams.offset(detailBox.getFrame().width - ThemeResources.spacing8 - activeValue.getLayoutParams().width,
                    FrameParams.frameOf(activeText).topMargin));

            ProgressBar2 passiveProgress = new ProgressBar2(1.0, getContext());
            detailBox.addView(passiveProgress);
            progressBars.add(passiveProgress);

            // The second bar reuses the first bar's left edge and bounds and is stacked below the
            // "last" label through FrameMath.stackBelow.
            FrameParams activeBounds = activeProgress.getBounds();
            int passiveLeft = activeProgress.getFrame().leftMargin;
            int passiveTop = FrameParams.frameOf(activeText).bottom();
            passiveProgress.setFrame(FrameMath.stackBelow(ThemeResources.spacing8, 2, passiveTop, activeBounds, passiveLeft));
            passiveProgress.setColorBackground(ThemeResources.colorWhiteAlpha20);
            passiveProgress.setColorProgress(ThemeResources.colorAccent);

            // Shows the tertiary ratio, or 0 when the exercise has none.
            passiveProgress.setValueCurrent(tertiaryRatioMap.containsKey(exercise) ? tertiaryRatioMap.get(exercise) : 0.0);
            passiveProgress.markLoaded();

            TextParams passiveTextSpec = new TextParams();
            passiveTextSpec.text = Strings.get(R.string.coach_training_result_best);
            passiveTextSpec.textSize = ThemeResources.textSize13;
            passiveTextSpec.color = ThemeResources.colorWhiteAlpha80;
            TextView passiveText = createTextView(detailBox, passiveTextSpec);

            FrameParams passiveTextParams = FrameParams.fromView(passiveText);
            FrameParams.setViewFrame(passiveText, passiveTextParams.offset(activeProgress.getFrame().leftMargin,
                    passiveProgress.getFrame().bottom() + ThemeResources.spacing8 / 2));

            TextView passiveDate = null;
            // A date line is added only when a tertiary record exists, which changes where the box
            // ends below.
            if (tertiaryRecord != null) {
                TextParams passiveDateSpec = new TextParams();
                passiveDateSpec.text = TextFormatter.formatDate(getContext(), tertiaryRecord.date);
                passiveDateSpec.typeface = ThemeResources.lightTypeface;
                passiveDateSpec.textSize = ThemeResources.textSize13;
                passiveDateSpec.color = ThemeResources.colorWhiteAlpha80;
                passiveDate = createTextView(detailBox, passiveDateSpec);

                FrameParams params3 = FrameParams.fromView(passiveDate);
                FrameParams.setViewFrame(passiveDate, params3.offset(activeProgress.getFrame().leftMargin,
                        FrameParams.frameOf(passiveText).bottom()));
            }

            TextParams passiveValueSpec = new TextParams();
            passiveValueSpec.text = String.format(Locale.getDefault(), Strings.get(R.string.coach_training_result_value),
                    tertiaryRecord != null ? Integer.toString(tertiaryRecord.count) : Strings.get(R.string.coach_training_result_na),
                    TextFormatter.orDefault(ExerciseUtils.unitLabel(exercise, result.type), "???"));
            passiveValueSpec.textSize = ThemeResources.textSize13;
            passiveValueSpec.color = ThemeResources.colorAccent;
            View passiveValue = createTextView(detailBox, passiveValueSpec);

            FrameParams passiveValueParams = FrameParams.fromView(passiveValue);
            FrameParams.setViewFrame(passiveValue, passiveValueParams.offset(detailBox.getFrame().width - ThemeResources.spacing8 - passiveValue.getLayoutParams().width,
                    FrameParams.frameOf(passiveText).topMargin));

            FrameParams rowParams = detailBox.getFrame();
            // The box ends spacing8 below the date, or below the best label when there is no
            // date.
            rowParams.height = FrameParams.frameOf(passiveDate != null ? passiveDate : passiveText).bottom();
            rowParams.height += ThemeResources.spacing8;
            detailBox.setFrame(rowParams);
            // Taking the maximum makes the next row start below the taller card of the current
            // row.
            bottom = Math.max(bottom, detailBox.getFrame().bottom());
        }

        doneButton = createActionButton(R.string.coach_training_result_button_done);
    }
    
    @Override
    public final void show() {
        super.show();

        // A bar with no saved value, for example one created after markLoaded, sweeps from 0.
        for (ProgressBar2 bar : progressBars){
            bar.setValueCurrent(savedValues.containsKey(bar) ? savedValues.get(bar) : 0.0);
            bar.startSweep();
        }
    }
    
    @Override
    public final void unload() {
        super.unload();

        for (VideoPreviewView exerciseRow : exerciseRows){
            exerciseRow.unload();
        }
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only the completion switch writes to the result. The result object is changed in place,
        // so whoever holds it sees the choice.
        if (compoundButton == completedSwitch){
            result.success = checked;
        }
    }
    
    /**
     * The result page is laid out as a tab page, so defaultPadding keeps the plain side margin.
     */
    @Override
    public final boolean isTabbed() {
        return true;
    }

    @Override
    public final String getDescription() {
        return Strings.get(R.string.tab_button_coach);
    }
    
    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);

        // Done goes back (onStart). A card click reports the exercise mapped to its badge.
        if (view == doneButton) {
            // Done reports no payload.
            FramedView.notifyCallback(result.onStart, null);
        } else if (exerciseByView.containsKey(view)){
            ContainerCoachExercise selectedExercise = exerciseByView.get(view);
            FramedView.notifyCallback(result.onExerciseSelected, selectedExercise);
        }
    }
    
    /**
     * The fields below have no initializers, so values assigned by overridden methods during the
     * super constructor are not overwritten once it returns.
     */
    public CoachTrainingResultFragment(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    public HashMap<ProgressBar2, Double> savedValues;
    public ButtonView doneButton;
    public ContainerCoachTrainingResult result;
    public ArrayList<VideoPreviewView> exerciseRows;
    public HashMap<View, ContainerCoachExercise> exerciseByView;
    public SwitchCompat completedSwitch;
    public ArrayList<ProgressBar2> progressBars;
}
