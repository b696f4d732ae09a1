/*
 * Shows the conflicts step of the coach wizard as a check list with up to two sections.
 * Conflicting items are checked by membership in resolutions, and warning restrictions by
 * membership in suggestions. getSectionCount records in groupIndex which section holds the
 * conflicts, and the title, row and item lookups compare against it, so it must be called before
 * them. onData takes the container and resets its step counters.
 */
package app.coach.ui;

import android.content.Context;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachWizardConflicts;
import model.CoachItem;
import model.CoachRestriction;
import app.util.Strings;
import app.widget.FrameParams;

public final class ConflictsPage extends CheckListScreen {

    public ContainerCoachWizardConflicts conflicts;
    /**
     * Section number of the conflicts list: 0 when there are conflicts and -1 otherwise, set by
     * getSectionCount.
     */
    public int groupIndex;


    public ConflictsPage(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }


    // MARK: - Overrides


    @Override
    public final String getSubtitleText() {
        // conflictCount is passed through M_2.b; a result of 12 or 2 picks a text, and anything
        // else gives a null subtitle.
        switch (androidx.fragment.app.M_2.b(conflicts.conflictCount)) {
            case 12:
                return Strings.get(R.string.coach_wizard_conflicts_text_interval_strength);
            case 2:
                return Strings.get(R.string.coach_wizard_conflicts_text_test);
            default:
                return null;
        }
    }


    @Override
    public final String getHintText() {
        return Strings.get(R.string.coach_wizard_conflicts_title);
    }


    @Override
    public final Integer getExtraButtonLabel() {
        return R.string.coach_wizard_conflicts_button;
    }


    @Override
    public final int getSectionCount() {
        // Conflicts and warnings both present give groupIndex 0 and add 1, so 2 sections. Only
        // conflicts gives 1. Only warnings gives groupIndex -1 and add 0, so 1 section, which then
        // shows warnings. Neither gives 0.
        int sectionCount = 1;
        if (conflicts.conflicts.size() > 0) {
            groupIndex = 0;
        } else {
            groupIndex = -1;
        }
        int add = groupIndex;
        if (conflicts.warnings.size() > 0) {
            add = groupIndex + 1;
        }
        return Math.max(groupIndex, add) + sectionCount;
    }


    @Override
    public final String getSectionTitle(int groupIndex) {
        // The parameter shadows the field; any section other than the conflicts one is the
        // warnings section.
        if (groupIndex == this.groupIndex) {
            return Strings.get(R.string.coach_wizard_conflicts_items);
        } else {
            return Strings.get(R.string.coach_wizard_conflicts_restrictions);
        }
    }


    @Override
    public final int getRowCount(int groupIndex) {
        if (groupIndex == this.groupIndex) {
            return conflicts.conflicts.size();
        } else {
            return conflicts.warnings.size();
        }
    }


    @Override
    public final Object getItem(int groupIndex, int childIndex) {
        if (groupIndex == this.groupIndex) {
            return conflicts.conflicts.get(childIndex);
        } else {
            return conflicts.warnings.get(childIndex);
        }
    }


    @Override
    public final String getItemTitle(Object o) {
        // Anything that is not a CoachItem is cast to CoachRestriction.
        if (o instanceof CoachItem) {
            CoachItem item = (CoachItem) o;
            return item.name;
        } else {
            CoachRestriction restriction = (CoachRestriction) o;
            return restriction.name;
        }
    }


    @Override
    public final String getSubtitle(Object o) {
        if (o instanceof CoachItem) {
            CoachItem item = (CoachItem) o;
            return item.key;
        } else {
            CoachRestriction restriction = (CoachRestriction) o;
            return restriction.key;
        }
    }


    @Override
    public final boolean isCheckable(Object o) {
        if (o instanceof CoachItem) {
            CoachItem item = (CoachItem) o;
            return item.enabled;
        }
        return true;
    }


    @Override
    public final boolean isChecked(Object o) {
        if (o instanceof CoachItem) {
            return conflicts.resolutions.contains(o);
        } else {
            return conflicts.suggestions.contains(o);
        }
    }


    @Override
    public final void onToggle(Object o) {
        if (o instanceof CoachItem) {
            CoachItem item = (CoachItem) o;
            if (conflicts.resolutions.contains(item)) {
                conflicts.resolutions.remove(item);
            } else {
                conflicts.resolutions.add(item);
            }
        } else {
            CoachRestriction restriction = (CoachRestriction) o;
            if (conflicts.suggestions.contains(restriction)) {
                conflicts.suggestions.remove(restriction);
            } else {
                conflicts.suggestions.add(restriction);
            }
        }
    }


    @Override
    public final void onData(Object anObject) {
        super.onData(anObject);
        conflicts = (ContainerCoachWizardConflicts) anObject;
        // Step counters are zeroed each time data arrives.
        conflicts.totalSteps = 0;
        conflicts.currentStep = 0;
    }
}
