/*
 * Lists the exercises of a coach wizard blacklist as one titled section of switch rows. A row is
 * checked when the exercise id is in selectedItems, and toggling the row adds or removes that id.
 * Subtitles are the exercise's tagged text with its unit tags replaced for the blacklist's unit
 * system. An info badge appears when the exercise's infoAction returns true for perform(null,
 * true).
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import app.core.Action;
import app.util.Strings;
import app.training.UnitFormatter;
import app.widget.FrameParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachWizardBlacklist;
import de.belrilia.android.valueObjects.ContainerExercise;

public final class CoachWizardBlacklistScreen extends CheckListScreen {

    public ContainerCoachWizardBlacklist blacklist;

    public CoachWizardBlacklistScreen(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    @Override
    public final String getSubtitleText() {
        return Strings.get(R.string.coach_wizard_blacklist_text);
    }

    @Override
    public final String getHintText() {
        return Strings.get(R.string.coach_wizard_blacklist_title);
    }

    @Override
    public final Object getItem(int section, int row) {
        // section is ignored because getSectionCount returns 1; row indexes blacklistedItems
        // directly.
        return this.blacklist.blacklistedItems.get(row);
    }

    @Override
    public final int getRowCount(int section) {
        return this.blacklist.blacklistedItems.size();
    }

    @Override
    public final String getSubtitle(Object item) {
        ContainerExercise exercise = (ContainerExercise) item;
        return UnitFormatter.replaceUnitTags(exercise.taggedText, this.blacklist.unitSystem);
    }

    @Override
    public final String getItemTitle(Object item) {
        return ((ContainerExercise) item).title;
    }

    @Override
    public final int getSectionCount() {
        return 1;
    }

    @Override
    public final String getSectionTitle(int section) {
        return Strings.get(R.string.coach_wizard_blacklist_section);
    }

    @Override
    public final boolean hasInfo(Object item) {
        Action action = ((ContainerExercise) item).infoAction;
        // An exercise with a null infoAction gets no badge.
        return action != null && action.perform(null, true);
    }

    @Override
    public final void onInfoClick(Object item, View view) {
        ContainerExercise exercise = (ContainerExercise) item;
        // The tapped badge view is passed to the action.
        exercise.infoAction.perform(view, false);
    }

    @Override
    public final void onToggle(Object item) {
        ContainerExercise exercise = (ContainerExercise) item;
        // Toggling flips membership: an id that is present is removed, and one that is absent is
        // added.
        if (this.blacklist.selectedItems.contains(exercise.exerciseId)) {
            this.blacklist.selectedItems.remove(exercise.exerciseId);
        } else {
            this.blacklist.selectedItems.add(exercise.exerciseId);
        }
    }

    @Override
    public final boolean isChecked(Object item) {
        return this.blacklist.selectedItems.contains(((ContainerExercise) item).exerciseId);
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);
        // blacklist is set after super.onData, so the hooks that read it only work once onData has
        // run.
        this.blacklist = (ContainerCoachWizardBlacklist) data;
    }
}
