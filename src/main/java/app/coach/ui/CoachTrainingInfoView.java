/*
 * Builds a scrollable page that describes one coach training from the ContainerCoachTrainingInfo
 * passed as user data. onData resets the view collections, and initListeners then lays out views
 * top to bottom, keeping a running y: a header, deduplicated emphasis and count badges, an
 * optional label, exercise rows grouped into sections, and test sections that depend on callback
 * checks. Several views carry the index of their record in _trainingInfo.records as a tag, and
 * onUpdate and onViewClick use that tag to get back to the record. markLoaded places a status
 * label above the start button, and layoutContent then shortens the scroll view so it ends above
 * that label. onViewClick sends each tap to the matching callback on the training info or to a
 * tutorial overlay.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerCoachTrainingInfo;
import de.belrilia.android.valueObjects.ContainerExercise;

import app.api.MultiTask;
import app.fitness.codes.WorkoutCodes;
import app.model.Emphasis;
import app.model.OptionalCount;
import app.model.ProfileDraft;
import app.model.TrainingSession;
import app.util.Strings;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.util.ExerciseUtils;
import app.util.TextFormatter;
import app.widget.BarState;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.TutorialOverlay;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Coach training info view
**/
public final class CoachTrainingInfoView extends FormPageView {

    // training model
    public ContainerCoachTrainingInfo _trainingInfo;

    // data collections
    public ArrayList _infoItems;                                   // <Emphasis>
    /**
     * Thumbnail containers, one for each non-favorite record, each tagged with its record index;
     * marker clicks find their thumbnail by matching this tag.
     */
    public ArrayList _exerciseViews;                               // <FramedView>
    /**
     * Video previews inside the thumbnails; markLoaded and unload are passed on to each of them.
     */
    public ArrayList _exerciseCards;                               // <VideoPreviewView>
    /**
     * Emphasis badge views from layoutBadges; position i belongs to _infoItems entry i, and
     * onViewClick treats any view at or beyond _infoItems.size() as the expand control.
     */
    public ArrayList itemViews;                               // <View>
    /**
     * Warning badges on the thumbnails, tagged with a record index; onUpdate sets their
     * visibility.
     */
    public ArrayList _infoMarkers;                                 // <ButtonView>
    /**
     * Count badge views; those with a description are tagged with the count id that onViewClick
     * looks up.
     */
    public ArrayList linkViews;                               // <View>
    /**
     * Every view laid out below the emphasis badges; the expand click passes this list to
     * FramedView.animateIn with itemViews.
     */
    public ArrayList _trainingViews;                               // <View>

    // primary views

    public ButtonView startButton;                             // ButtonView
    /**
     * Created in markLoaded just above startButton; layoutContent ends the scroll view above its
     * top.
     */
    public TextView statusLabel;                                   // TextView
    /**
     * Holds the formatted duration; createDefaultParams copies its text.
     */
    public TextView durationLabel;                                 // TextView

    // completed views
    public ButtonView infoButton;                              // ButtonView
    public ButtonView testCompletedButton;                     // ButtonView
    /**
     * Icon button that becomes the navigation item container when onStop2 reports it can run;
     * tapping it executes onStop2.
     */
    public ButtonView testButton;                            // ButtonView

    // skipped views
    public ButtonView testSkippedButton;                       // ButtonView

    /**
     * All view building happens in the overridden lifecycle methods, not here.
     */
    public CoachTrainingInfoView(Context context, FrameParams frame, Object userData) {
        super(context, frame, userData);
    }

    /**
     * The user data must be a ContainerCoachTrainingInfo. The lists are created here because
     * initListeners and the click handler add to them and read them; itemViews and linkViews are
     * left null until badges exist.
     */
    @Override
    public final void onData(Object userData) {

        super.onData(userData);

        this._trainingInfo = ((ContainerCoachTrainingInfo)(userData));
        this._infoItems  = new ArrayList();
        this._exerciseViews  = new ArrayList();
        this._exerciseCards  = new ArrayList();
        this._infoMarkers = new ArrayList();
        this._trainingViews  = new ArrayList();
    }

    /**
     * Without a visible start button the superclass defaults are used. Otherwise the params carry
     * mode 3, the training title (or getDescription() when the title is null), the duration text
     * and the start button's label text, with a MultiTask(2, this) as the saved callback.
     */
    @Override
    public final ProfileDraft createDefaultParams() {

        if ((this.startButton == null) || (this.startButton.getVisibility() != View.VISIBLE))
            return super.createDefaultParams();

        ProfileDraft navigationParams = new ProfileDraft();
        navigationParams.mode = 3;
        navigationParams.notes = this._trainingInfo.title != null ? this._trainingInfo.title : this.getDescription();
        navigationParams.address = this.durationLabel != null && this.durationLabel.getText() != null ? this.durationLabel.getText().toString() : null;
        navigationParams.city = this.startButton.getLabelTitle() != null && this.startButton.getLabelTitle().getText() != null ? this.startButton.getLabelTitle().getText().toString() : null;
        navigationParams.onSaved = new MultiTask(2, this);
        return navigationParams;
    }

    /**
     * Any earlier status label is removed first, so repeated calls replace it rather than stacking
     * labels.
     */
    @Override
    public final void markLoaded() {

        super.markLoaded();

        if (this.statusLabel != null) {

            this.contentView.removeView(this.statusLabel);
            this.statusLabel = null;
        }

        // A status label is shown only when a start button exists and the version is 2 or 3.
        // Version 2 picks the warm-up completed text when sets is 1 and the general completed text
        // otherwise; version 3 picks the skipped text.
        if (this.startButton != null && (this._trainingInfo.version == 2 || this._trainingInfo.version == 3)) {

            String message = Strings.get(this._trainingInfo.version == 2 ? (this._trainingInfo.sets == 1 ? R.string.coach_training_info_completed_warmup : R.string.coach_training_info_completed) : R.string.coach_training_info_skipped);
            TextParams textParams = new TextParams();
            textParams.text = message;
            textParams.typeface = ThemeResources.boldTypeface;
            textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            textParams.color = ThemeResources.colorWhite;
            this.statusLabel = this.createTextView(this, textParams);
            FrameParams frameParams = FrameParams.frameOf(this.statusLabel);
            // The label's bottom ends gridSpacing above the start button's top: for a button top
            // of 800, a label height of 40 and a spacing of 16, the label top is 800 - 40 - 16 =
            // 744.
            frameParams = frameParams.offset(0, this.startButton.getFrame().topMargin - this.statusLabel.getLayoutParams().height - ThemeResources.gridSpacing);
            FrameParams.setViewFrame(this.statusLabel, frameParams);
            // Relayout is needed so layoutContent can shrink the scroll view to end above the new
            // label.
            this.layoutContent();
        }

        for (VideoPreviewView exerciseCard : (ArrayList<VideoPreviewView>) this._exerciseCards) {

            exerciseCard.markLoaded();
        }
    }

    /**
     * Every section below is placed from the running y, which is moved to the bottom of the last
     * view each section adds, so the order of the blocks is the vertical order on screen.
     */
    @Override
    public final void initListeners() {

        // super
        super.initListeners();

        // create info header views
        String header = TextFormatter.join(": ", new String[] { this._trainingInfo.title, this._trainingInfo.name });
        // The header is the title and the name joined with ": ".
        TextView titleLabel = this.createLabel(this.contentView, header, ThemeResources.gridSpacing);

        // The duration is formatted in minutes for the training type and then passed to
        // UnitFormatter.approximate with the visible field.
        if (this._trainingInfo.equipment != null) {

            TextParams textParams = new TextParams();
            textParams.text = UnitFormatter.approximate(UnitFormatter.formatValue(this._trainingInfo.equipment, this._trainingInfo.type, MeasureUnit.minutes), this._trainingInfo.visible);
            textParams.typeface = ThemeResources.lightTypeface;
            textParams.color = ThemeResources.colorWhite;
            this.durationLabel = this.createTextView(this.contentView, textParams);
            FrameParams frameParams = FrameParams.fromView(this.durationLabel);
            // The label sits gridSpacing right of the title, with its baseline aligned to the
            // title's: the title bottom minus the title descent gives the title baseline, and the
            // label's height is subtracted and its own descent added back so that its baseline
            // lands there.
            frameParams = frameParams.offset(FrameParams.frameOf(titleLabel).right() + ThemeResources.gridSpacing, (int)(FrameParams.frameOf(titleLabel).bottom() - (int)(titleLabel.getPaint().getFontMetrics().descent) - this.durationLabel.getLayoutParams().height + durationLabel.getPaint().getFontMetrics().descent));
            FrameParams.setViewFrame(this.durationLabel, frameParams);
        }

        // perform(null, true) is used as an availability check; the start button is created only
        // when the check returns true.
        if (this._trainingInfo.onStart2 != null && this._trainingInfo.onStart2.perform(null, true)) {

            this.startButton = this.createActionButton(R.string.coach_training_info_button_start);
            // For sets equal to 1 the generic start text is replaced by a formatted one that
            // includes the title, or an empty string when there is none.
            if (this._trainingInfo.sets == 1)
                this.startButton.setTitle(String.format(Locale.getDefault(), Strings.get(R.string.coach_day_button_start_training), this._trainingInfo.title != null ? this._trainingInfo.title : ""));
        }

        // create info labels
        int y = FrameParams.frameOf(titleLabel).bottom();
        // emphasisNames removes duplicates by name, while emphasisIncludes keeps the names in
        // first-seen order for the badge row.
        HashSet emphasisNames = new HashSet();
        ArrayList emphasisIncludes = new ArrayList();

        // When sets is 13 or 14, training-level exercises give no badges and only the record
        // emphases below are used.
        if ((this._trainingInfo.sets != 13) && (this._trainingInfo.sets != 14)) {

            for (Emphasis exercise : (ArrayList<Emphasis>) this._trainingInfo.exercises) {

                if (!emphasisNames.contains(exercise.name))
                {
                    this._infoItems.add(exercise);
                    emphasisNames.add(exercise.name);
                    emphasisIncludes.add(exercise.name);
                }
            }
        }

        // Record emphases are added after the training's own, skipping names already shown:
        // exercises A, B and record emphases B, C give badges A, B, C.
        for (ContainerCoachExercise record : (ArrayList<ContainerCoachExercise>) this._trainingInfo.records) {

            for (Emphasis complexItem : (ArrayList<Emphasis>) record.emphases) {

                if (emphasisNames.contains(complexItem.name))
                    continue;

                this._infoItems.add(complexItem);
                emphasisNames.add(complexItem.name);
                emphasisIncludes.add(complexItem.name);
            }
        }

        if (this._infoItems.size() > 0) {

            // The badge row starts gridSpacing below the header, and y then moves to the bottom of
            // the view that WorkoutCodes.getFromEnd(1, itemViews) returns.
            this.itemViews = this.layoutBadges(this.contentView, emphasisIncludes, y + ThemeResources.gridSpacing, Color.BLACK, 2, null);
            y = FrameParams.frameOf((View) WorkoutCodes.getFromEnd(1, this.itemViews)).bottom();
            // Only badges without tutorial text are made non-clickable; the loop stops at
            // _infoItems.size(), so any further views in itemViews keep their default
            // clickability.
            for (int idx = 0; idx < this._infoItems.size(); idx++) {

                View view = (View)this.itemViews.get(idx);
                Emphasis emphasis = (Emphasis)this._infoItems.get(idx);
                if (emphasis.text == null)
                    view.setClickable(false);
            }
        }

        // create counts
        ArrayList countReferences = new ArrayList();
        // countIncludes maps each unit-resolved title to the first count that produced it, and
        // countReferences keeps those titles in order.
        HashMap countIncludes = new HashMap();

        for (ContainerCoachExercise sidebar : (ArrayList<ContainerCoachExercise>) this._trainingInfo.records) {

            for (OptionalCount count : (ArrayList<OptionalCount>)sidebar.finalEntries) {

                // The title is deduplicated after unit tags are replaced, so two counts whose
                // titles resolve to the same text give one badge; a null result gives none.
                String finalTitle = UnitFormatter.replaceUnitTags(count.title, this._trainingInfo.type);
                if ((finalTitle == null) || countIncludes.containsKey(finalTitle))
                    continue;

                countIncludes.put(finalTitle, count);
                countReferences.add(finalTitle);
            }
        }

        if (countReferences.size() > 0) {

            // Count badges join _trainingViews so the expand animation moves them too.
            this.linkViews = this.layoutBadges(this.contentView, countReferences, y + ThemeResources.gridSpacing, ThemeResources.colorGreyDark, null, null);
            this._trainingViews.addAll(this.linkViews);
            y = FrameParams.frameOf((View) WorkoutCodes.getFromEnd(1, this.linkViews)).bottom();
            // A view is tagged with its count's id only when the count has a description; the
            // other views are made non-clickable because the click handler unboxes the tag.
            for (int idx = 0; idx < this.linkViews.size(); idx++) {

                View view = (View)this.linkViews.get(idx);
                OptionalCount count = (OptionalCount)countIncludes.get(countReferences.get(idx));
                if (count != null && count.description != null)
                    view.setTag(count.id);
                else
                    view.setClickable(false);
            }
        }

        // create label
        if (this._trainingInfo.label != null) {

            // The free-text label starts two grid spacings below the previous content.
            y += 2 * ThemeResources.gridSpacing;
            TextParams labelTextParams = new TextParams();
            labelTextParams.text = this._trainingInfo.label;
            labelTextParams.top = y;
            labelTextParams.typeface = ThemeResources.lightTypeface;
            labelTextParams.color = ThemeResources.colorWhite;
            TextView labelTextView = this.createTextView(this.contentView, labelTextParams);
            this._trainingViews.add(labelTextView);
            y = FrameParams.frameOf(labelTextView).bottom();

            // The info button appears only when onEdit reports it can run; tapping it executes
            // onEdit.
            if (this._trainingInfo.onEdit != null && this._trainingInfo.onEdit.perform(null, true)) {

                y += ThemeResources.gridSpacing / 2;
                this.infoButton = this.createButton(this.contentView, ShapeKind.textDefault, R.string.coach_training_info_button_info);
                this._trainingViews.add(this.infoButton);
                FramedView spacer = this.infoButton;
                // The button is aligned to the label's left edge at the current y.
                spacer.setFrame(spacer.getBounds().offset(FrameParams.frameOf(labelTextView).leftMargin, y));
                y = this.infoButton.getFrame().bottom();
                FrameParams _frame = spacer.getFrame();
                // A negative inset grows the button frame by gridSpacing on every side. y was read
                // before this, so the larger frame does not push later content down.
                spacer.setFrame(_frame.inset(-ThemeResources.gridSpacing, -ThemeResources.gridSpacing));
            }
        }

        // extract sub trainings and round titles
        ArrayList sectionTitles = new ArrayList();
        // sectionTitles keeps the section order, and sectionGroups maps each title to its records.
        HashMap sectionGroups = new HashMap();

        // Sets values 10 to 12 group by exercise name, 13 and 14 group into rounds, and any other
        // value falls through to a single section.
        switch (this._trainingInfo.sets) {

            // group by exercise
            case 10:
            case 11:
            case 12:

                // Grouping happens only when the training has at least two exercises. Records are
                // keyed by exercise name, or "" when it is missing, in first-seen order: names X,
                // Y, X give X:[r0, r2] and Y:[r1].
                if (this._trainingInfo.exercises.size() >= 2) {

                    for (ContainerCoachExercise exercise : (ArrayList<ContainerCoachExercise>)this._trainingInfo.records) {

                        String section = TextFormatter.orDefault(exercise.exercise != null ? exercise.exercise.name : null, "");
                        if (!sectionGroups.containsKey(section)) {

                            sectionTitles.add(section);
                            sectionGroups.put(section, new ArrayList(Collections.singletonList(exercise)));
                        }
                        else
                            ((List)sectionGroups.get(section)).add(exercise);
                    }
                }
                break;

            // rounds
            case 13:
            case 14:
                // Records with a null exerciseId are ignored. A repeated id is only noted as a
                // duplicate and not added again, and a new id starts a new round when the record
                // just before it was a repeat. Ids 1, 2, 1, 2, 3 give round 1:[1, 2] and round
                // 2:[3].
                HashSet checkedExercises = new HashSet();
                HashSet duplicates = new HashSet();
                int round = 1;
                for (int idx = 0; idx < this._trainingInfo.records.size(); idx++) {

                    ContainerCoachExercise exercise = (ContainerCoachExercise) this._trainingInfo.records.get(idx);

                    if (exercise.exerciseId != null) {
                        if (checkedExercises.contains(exercise.exerciseId))
                            duplicates.add(exercise.exerciseId);
                        else {
                            // check if exercise is contained in last round (then, increment round counter)
                            if (idx > 0 && duplicates.contains(((ContainerCoachExercise) this._trainingInfo.records.get(idx - 1)).exerciseId))
                                round++;

                            // create new exercise round
                            checkedExercises.add(exercise.exerciseId);
                            String section = Integer.toString(round);
                            if (!sectionGroups.containsKey(section)) {
                                sectionTitles.add(section);
                                sectionGroups.put(section, new ArrayList(Collections.singletonList(exercise)));
                            }
                            else
                                ((List)sectionGroups.get(section)).add(exercise);
                        }
                    }
                }

                // set round titles
                for (int idx = 0; idx < sectionTitles.size(); idx++) {

                    String number = (String)sectionTitles.get(idx);
                    ContainerCoachExercise exercise = (ContainerCoachExercise)((List)sectionGroups.get(number)).get(0);
                    int duplicateCount = 0;
                    for (ContainerCoachExercise record : (ArrayList<ContainerCoachExercise>)this._trainingInfo.records) {
                        // exerciseId is non-null here because only records with an id were grouped
                        // into rounds.
                        if (record.exerciseId != null && record.exerciseId.intValue() == exercise.exerciseId.intValue())
                            duplicateCount++;
                    }
                    String finalTitle = String.format(Locale.getDefault(), Strings.get(R.string.coach_training_info_round), number, Integer.valueOf(duplicateCount));
                    sectionTitles.set(idx, finalTitle);
                    // The group is moved under the new title so that both collections stay keyed
                    // by the same strings.
                    sectionGroups.put(finalTitle, sectionGroups.get(number));
                    sectionGroups.remove(number);
                }
                break;
        }

        // With no grouping, one untitled section holds every record, and its empty title means no
        // header is drawn.
        if (sectionTitles.isEmpty()) {

            sectionTitles.add("");
            sectionGroups.put("", this._trainingInfo.records);
        }

        // create training exercises
        for (String title : (ArrayList<String>)sectionTitles) {

            // create separator
            if (!title.isEmpty()) {

                y += 2 * ThemeResources.gridSpacing;
                TextParams textParams = new TextParams();
                textParams.text = title;
                textParams.top = y;
                textParams.color = ThemeResources.colorWhite;
                TextView trainingTextView = this.createTextView(this.contentView, textParams);
                this._trainingViews.add(trainingTextView);
                y = FrameParams.frameOf(trainingTextView).bottom();
            }

            // advance each section
            for (ContainerCoachExercise sidebar : (List<ContainerCoachExercise>)sectionGroups.get(title)) {

                // y moves down before the favorite check, so favorite records add two grid
                // spacings of space but no row.
                y += 2 * ThemeResources.gridSpacing;
                // The tag is the first index in records whose element equals this record, and it
                // ties thumbnail and marker clicks back to the record.
                int idx = this._trainingInfo.records.indexOf(sidebar);

                // exercise view
                if (!sidebar.favorite) {

                    FramedView spacer = new FramedView(this.getContext(), null, null);
                    this.contentView.addView(spacer);
                    this._exerciseViews.add(spacer);
                    this._trainingViews.add(spacer);
                    // The thumbnail is a third of the content width between the paddings, with a
                    // height set by the 16:9 ratio: a width of 1080 and padding of 48 give (1080 -
                    // 96) / 3 = 328.
                    FrameParams _frame = new FrameParams(this.defaultPadding(), y, (this.contentView.getBounds().width - 2 * this.defaultPadding()) / 3, 0);
                    _frame.height = (int)(_frame.width * ThemeResources.aspectRatio16By9);
                    spacer.setFrame(_frame);
                    spacer.setTag(idx);
                    // Thumbnail clicks reach onViewClick, which notifies the record's onStop
                    // callback with this view.
                    spacer.setOnClickListener(this);

                    // video preview
                    VideoPreviewView preview = new VideoPreviewView(sidebar, false, this.getContext());
                    spacer.addView(preview);
                    this._exerciseCards.add(preview);
                    preview.setFrame(spacer.getBounds());

                    // badge
                    ViewSpec viewSpec = new ViewSpec();
                    viewSpec.parent = spacer;
                    viewSpec.shape = ShapeKind.icon;
                    viewSpec.alignment = IconName.exclamationSquare;
                    viewSpec.fillColor = ThemeResources.colorRed;
                    viewSpec.marginTop = viewSpec.marginStart = ThemeResources.gridSpacing / 2;
                    // The warning badge is moved to the thumbnail's bottom-right corner by
                    // offsetting it by the container size minus its own size; onUpdate sets
                    // whether it shows.
                    ButtonView badge = this.addBadge(viewSpec);
                    this._infoMarkers.add(badge);
                    badge.setFrame(badge.getBounds().offset(spacer.getBounds().width - badge.getFrame().width, spacer.getBounds().height - badge.getFrame().height));
                    badge.setTag(idx);

                    // white border
                    FramedView border = new FramedView(this.getContext(), null, null);
                    spacer.addView(border);
                    // The border is added after the preview, so its 1dp white stroke is drawn on
                    // top of it, and it does not take clicks itself.
                    border.setFrame(spacer.getBounds());
                    GradientDrawable borderDrawable = new GradientDrawable();
                    borderDrawable.setStroke(ThemeResources.dpToPx(1.0F), ThemeResources.colorWhite);
                    border.setBackground(borderDrawable);
                    border.setClickable(false);

                    // text fields
                    ArrayList textViews = new ArrayList();
                    // The text column begins gridSpacing right of the thumbnail and reaches the
                    // right padding; all text views share this frame and are moved vertically
                    // afterwards.
                    FrameParams textFrame = new FrameParams(spacer.getFrame().right() + ThemeResources.gridSpacing, y, this.contentView.getBounds().width - spacer.getFrame().right() - ThemeResources.gridSpacing - this.defaultPadding(), 0);
                    TextParams textParams = new TextParams();
                    textParams.text = sidebar.title;
                    textParams.frame = textFrame;
                    textParams.color = ThemeResources.colorWhite;
                    TextView nameTextView = this.addTextView (this.contentView, textParams);
                    textViews.add(nameTextView);
                    this._trainingViews.add(nameTextView);
                    if (sidebar.note != null) {

                        textParams = new TextParams();
                        textParams.text = UnitFormatter.replaceUnitTags(sidebar.note, this._trainingInfo.type);
                        textParams.frame = textFrame;
                        textParams.typeface = ThemeResources.italicTypeface;
                        textParams.textSize = ThemeResources.smallTextSize;
                        textParams.color = ThemeResources.colorWhite;
                        TextView noteTextView = this.addTextView (this.contentView, textParams);
                        textViews.add(noteTextView);
                        this._trainingViews.add(noteTextView);
                    }
                    String note2 = sidebar.note2;
                    // For sets 13 and 14 the record's own note2 is replaced by the formatted goal
                    // wrapped in the goal string; if no goal can be formatted, no goal line is
                    // shown.
                    if ((this._trainingInfo.sets == 13) || (this._trainingInfo.sets == 14)) {

                        note2 = ExerciseUtils.formatGoal(sidebar, this._trainingInfo.type);
                        if (note2 != null)
                            note2 = String.format(Locale.getDefault(), Strings.get(R.string.coach_training_info_goal), note2);
                    }
                    if (note2 != null) {

                        textParams = new TextParams();
                        textParams.text = note2;
                        textParams.frame = textFrame;
                        textParams.color = ThemeResources.colorWhiteAlpha80;
                        TextView noteTextView = this.addTextView (this.contentView, textParams);
                        textViews.add(noteTextView);
                        this._trainingViews.add(noteTextView);
                    }

                    // center text fields
                    int containerHeight = 0;
                    for (View textView : (ArrayList<View>)textViews) {

                        containerHeight += textView.getLayoutParams().height;
                    }
                    int textY = spacer.getFrame().topMargin + (spacer.getFrame().height - containerHeight) / 2;
                    for (View textView : (ArrayList<View>)textViews) {

                        FrameParams textViewFrame = FrameParams.frameOf(textView);
                        textViewFrame = textViewFrame.offset(0, textY);
                        FrameParams.setViewFrame(textView, textViewFrame);
                        textY = FrameParams.frameOf(textView).bottom();
                    }
                    // The next row starts from the thumbnail's bottom, not from the bottom of the
                    // text.
                    y = spacer.getFrame().bottom();
                }
            }
        }

        // evaluate completed and skipped training
        if ((this._trainingInfo.repeatCount == 4) && (this._trainingInfo.onDelete != null) && this._trainingInfo.onDelete.perform(null, true)) {

            // title text
            String title = null;
            if ((this._trainingInfo.sets == 3))
                title = Strings.get(R.string.coach_training_info_test_completed_test);
            else if ((this._trainingInfo.sets == 13) || (this._trainingInfo.sets == 14))
                title = Strings.get(R.string.coach_training_info_test_completed_interval);

            if (title != null) {

                // text label
                y += 2 * ThemeResources.gridSpacing;
                TextParams textParams = new TextParams();
                textParams.text = title;
                textParams.top = y;
                textParams.textSize = ThemeResources.smallTextSize;
                textParams.color = ThemeResources.colorWhite;
                TextView completedTextView = this.createTextView(this.contentView, textParams);
                this._trainingViews.add(completedTextView);

                // create button
                if ((this._trainingInfo.sets == 3)) {

                    this.testCompletedButton = this.createButton(this.contentView, ShapeKind.text, R.string.coach_training_info_test_completed_test_button);
                    this._trainingViews.add(this.testCompletedButton);
                    // The button is centered horizontally, with its top gridSpacing below the
                    // note.
                    this.testCompletedButton.setCenter(new Point2(this.contentView.getBounds().width / 2, FrameParams.frameOf(completedTextView).bottom() + ThemeResources.gridSpacing + this.testCompletedButton.getFrame().height / 2));
                }
            }
        }
        else if ((this._trainingInfo.repeatCount == 5) && (this._trainingInfo.onStop2 != null) && this._trainingInfo.onStop2.perform(null, true)) {

            y += 2 * ThemeResources.gridSpacing;
            TextParams textParams = new TextParams();
            textParams.text = Strings.get(R.string.coach_training_info_test_skipped);
            textParams.top = y;
            textParams.textSize = ThemeResources.smallTextSize;
            textParams.color = ThemeResources.colorWhite;
            TextView skippedTextView = this.createTextView(this.contentView, textParams);
            this._trainingViews.add(skippedTextView);

            // create button
            this.testSkippedButton = this.createButton(this.contentView, ShapeKind.text, R.string.coach_training_info_test_skipped_button);
            this._trainingViews.add(this.testSkippedButton);
            // Placed the same way as the completed-test button, gridSpacing below the skipped
            // note.
            this.testSkippedButton.setCenter(new Point2(this.contentView.getBounds().width / 2, FrameParams.frameOf(skippedTextView).bottom() + ThemeResources.gridSpacing + this.testSkippedButton.getFrame().height / 2));
        }

        // separate stop button
        if (this._trainingInfo.onStop2 != null && this._trainingInfo.onStop2.perform(null, true)) {

            ViewSpec viewSpec = new ViewSpec();
            viewSpec.shape = ShapeKind.icon;
            viewSpec.alignment = IconName.rightToLine;
            viewSpec.cornerRadius = ThemeResources.scaledTextSize;
            viewSpec.marginTop = viewSpec.marginStart = ThemeResources.gridSpacing;
            this.testButton = this.addBadge(viewSpec);
            this.navigationItem.container = this.testButton;
            // The icon becomes the navigation item container, with the item's height set to
            // gridSpacing.
            this.navigationItem.height = ThemeResources.gridSpacing;
        }
    }

    @Override
    public final void layoutContent() {

        // The scroll view is shortened only after the superclass layout has set its frame.
        super.layoutContent();

        if (this.statusLabel != null) {

            FrameLayout.LayoutParams frameParams = FrameParams.frameOf(this.scrollView);
            // The scroll view ends gridSpacing above the status label: a scroll top of 100 and a
            // label top of 744 with a spacing of 16 give a height of 744 - 16 - 100 = 628.
            frameParams.height = FrameParams.frameOf(this.statusLabel).topMargin - ThemeResources.gridSpacing - frameParams.topMargin;
            this.scrollView.setLayoutParams(frameParams);
        }
    }

    @Override
    public final void onUpdate() {

        super.onUpdate();

        for (View marker : (ArrayList<View>) this._infoMarkers) {

            ContainerExercise statistic = (ContainerCoachExercise) this._trainingInfo.records.get((Integer)marker.getTag());
            // A marker shows only when the training is not finished, the version equals 1 and the
            // record at its tag index is completed.
            marker.setVisibility(this._trainingInfo.finished || this._trainingInfo.version != 1 || !statistic.completed ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final String getDescription() {

        String description = this._trainingInfo.description;
        // Falls back to the coach tab title when the training has no description.
        return description != null ? description : Strings.get(R.string.tab_button_coach);
    }

    @Override
    public final void unload() {

        super.unload();

        // Previews are unloaded after the superclass, in the same order markLoaded uses.
        for (VideoPreviewView exerciseCard : (ArrayList<VideoPreviewView>) this._exerciseCards) {

            exerciseCard.unload();
        }
    }

    // event listeners
    @Override
    public final void onViewClick(View view) {

        // Taps are matched by identity against the stored buttons first, then by membership in
        // each view list, and only the first match is handled.
        super.onViewClick(view);

        if (view == this.infoButton) {
            this._trainingInfo.onEdit.execute();
        } else if (view == this.testCompletedButton) {
            this._trainingInfo.onDelete.execute();
        } else if (view == this.testButton) {
            this._trainingInfo.onStop2.execute();
        } else if (view == this.testSkippedButton) {
            // The skipped button passes Boolean.TRUE to onStop2 through notifyCallback, while the
            // stop icon executes it with no argument.
            FramedView.notifyCallback(this._trainingInfo.onStop2, Boolean.TRUE);
        } else if (view == this.startButton) {
            this._trainingInfo.onStart2.execute();
        } else if (this.itemViews != null && this.itemViews.contains(view)) {
            int idx = this.itemViews.indexOf(view);
            // A view beyond the emphasis entries is the expand control: the badge and training
            // views animate, and the content grows by the height the animation returns.
            if (idx >= this._infoItems.size()) {
                int height = FramedView.animateIn(this.itemViews, this._trainingViews);
                FrameParams _frame = this.contentView.getFrame();
                _frame.height += height;
                this.contentView.setFrame(_frame);
            }
            else {
                Emphasis emphasis = (Emphasis) this._infoItems.get(idx);
                if (emphasis.text != null) {
                    BarState tutorialParams = new BarState();
                    tutorialParams.name = emphasis.text;
                    tutorialParams.view = view;
                    new TutorialOverlay(this.getContext(), null, tutorialParams).show();
                }
            }
        } else if (this.linkViews != null && this.linkViews.contains(view)) {
            // Each record's counts are searched for the id in the tag, and the first match's
            // description is shown anchored to the badge.
            for (ContainerCoachExercise sidebar : (ArrayList<ContainerCoachExercise>) this._trainingInfo.records) {
                for (OptionalCount count : (ArrayList<OptionalCount>)sidebar.finalEntries) {
                    if (count.id.intValue() == ((Integer)view.getTag()).intValue()) {
                        BarState tutorialParams = new BarState();
                        tutorialParams.name = count.description;
                        tutorialParams.view = view;
                        new TutorialOverlay(this.getContext(), null, tutorialParams).show();
                        return;
                    }
                }
            }
        } else if (this._infoMarkers.contains(view)) {
            // The overlay is anchored to the thumbnail whose tag holds the same record index, not
            // to the small marker; the text depends on whether sets is 1.
            int idx = (Integer) view.getTag();
            for (View exerciseView : (ArrayList<View>) this._exerciseViews) {
                if ((Integer) exerciseView.getTag() == idx) {

                    // show tutorial
                    String message = Strings.get(this._trainingInfo.sets == 1 ? R.string.exercise_blacklisted_warmup : R.string.exercise_blacklisted_coach_exercise);
                    BarState tutorialParams = new BarState();
                    tutorialParams.name = message;
                    tutorialParams.view = exerciseView;
                    new TutorialOverlay(this.getContext(), null, tutorialParams).show();
                    break;
                }
            }
        } else if (this._exerciseViews.contains(view)) {

            // The record at the thumbnail's tag index is cast to TrainingSession, and its onStop
            // callback is notified with the tapped thumbnail.
            TrainingSession statistic = (TrainingSession) this._trainingInfo.records.get((Integer) view.getTag());
            FramedView.notifyCallback(statistic.onStop, view);
        }
    }
}
