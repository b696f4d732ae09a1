/*
 * Drives one page of the coach wizard as a check list, and pageType chooses among four variants:
 * focus and goal pages show a segmented switch with a description label, while items and
 * restrictions pages list records grouped by kind. onData stores the wizard container and, for the
 * list variants, creates an empty group list and map. For the choice variants, initListeners
 * builds the switch and label, and markLoaded then fills the label. The two Object fields change
 * type with pageType, so each cast must match the branch it sits in. For list pages,
 * getSectionCount rebuilds the groups, and the title, row and item lookups read what it built.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachWizardBase;
import de.belrilia.android.valueObjects.ContainerCoachWizardFocus;
import de.belrilia.android.valueObjects.ContainerCoachWizardGoal;
import de.belrilia.android.valueObjects.ContainerCoachWizardItems;
import de.belrilia.android.valueObjects.ContainerCoachWizardRestrictions;
import app.model.FocusType;
import app.model.GoalType;
import model.CoachItem;
import model.CoachRestriction;
import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.training.DayKind;
import app.training.TrainingMode;
import app.widget.BarState;
import app.widget.FramedView;
import app.widget.FrameParams;
import app.widget.Point2;
import app.widget.SegmentedSwitch;
import app.widget.SwitchOption;
import app.widget.TextParams;
import app.widget.TutorialOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class CoachListPage extends CheckListScreen {

    /**
     * Page type codes compared against pageType. onData, getSubtitleText and getHintText treat any
     * value other than 0, 1 or 2 as the restrictions page.
     */
    static final int ViewControllerFocus = 0;
    static final int ViewControllerGoal = 1;
    static final int ViewControllerItems = 2;
    static final int ViewControllerRestrictions = 3;

    /**
     * Fixed at construction. It decides which branch every override takes, and so what
     * wizardContainer and the two Object fields hold.
     */
    public final int pageType;

    /**
     * Set by onData from the page data, and cast to the focus, goal, items or restrictions
     * container to match pageType.
     */
    public ContainerCoachWizardBase wizardContainer;

    // group list for items/restrictions, option switch for focus/goal
    public Object groupsOrSwitch;
    // grouped records for items/restrictions, description label for focus/goal
    public Object groupItemsOrLabel;


    public CoachListPage(Context context, FrameParams bounds, Object data, int page) {
        this.pageType = page;
        super(context, bounds, data);
    }


    // MARK: - Overrides


    @Override
    public final String getSubtitleText() {
        // Returns the page's explanatory text resource; unlisted codes fall back to the
        // restrictions text.
        switch (pageType) {
            case ViewControllerFocus:
                return Strings.get(R.string.coach_wizard_focus_text);
            case ViewControllerGoal:
                return Strings.get(R.string.coach_wizard_goal_text);
            case ViewControllerItems:
                return Strings.get(R.string.coach_wizard_items_text);
            default:
                return Strings.get(R.string.coach_wizard_restrictions_text);
        }
    }


    @Override
    public final String getHintText() {
        // Returns the matching title resource, while getSubtitleText returns the text resource.
        switch (pageType) {
            case ViewControllerFocus:
                return Strings.get(R.string.coach_wizard_focus_title);
            case ViewControllerGoal:
                return Strings.get(R.string.coach_wizard_goal_title);
            case ViewControllerItems:
                return Strings.get(R.string.coach_wizard_items_title);
            default:
                return Strings.get(R.string.coach_wizard_restrictions_title);
        }
    }


    @Override
    public int getSectionCount() {
        // Focus and goal pages use the base sections. List pages rebuild their grouping on every
        // call, so later section, row and item lookups see the container's current contents.
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.getSectionCount();
            case ViewControllerItems:
                ((ArrayList<DayKind>) groupsOrSwitch).clear();
                ((HashMap) groupItemsOrLabel).clear();
                // First pass collects the group keys. A new group starts whenever a record's kind
                // differs from the previous one, and i == 0 makes the first record open a group
                // even if its kind equals the unknown start value; kinds A, A, B give groups [A,
                // B].
                DayKind day = DayKind.unknown;
                for (int i = 0; i < ((ContainerCoachWizardItems) wizardContainer).availableItems.size(); i++) {
                    CoachItem item = (CoachItem) ((ContainerCoachWizardItems) wizardContainer).availableItems.get(i);
                    if (i == 0 || item.kind != day) {
                        day = item.kind;
                        ((ArrayList<DayKind>) groupsOrSwitch).add(day);
                    }
                }
                // Second pass puts into the map, for each group key, every available item of that
                // kind in list order.
                for (DayKind aDay : (ArrayList<DayKind>) groupsOrSwitch) {
                    ArrayList records = new ArrayList();
                    for (CoachItem r : (ArrayList<CoachItem>) ((ContainerCoachWizardItems) wizardContainer).availableItems) {
                        if (r.kind == aDay) {
                            records.add(r);
                        }
                    }
                    ((HashMap) groupItemsOrLabel).put(aDay, records);
                }
                // One section per group key, so an empty availableItems yields 0 sections.
                return ((ArrayList<DayKind>) groupsOrSwitch).size();
            case ViewControllerRestrictions:
                ((ArrayList) groupsOrSwitch).clear();
                ((HashMap) groupItemsOrLabel).clear();
                // Same two-pass grouping as for items, keyed by each restriction's TrainingMode.
                TrainingMode mode = TrainingMode.unknown;
                for (int i = 0; i < ((ContainerCoachWizardRestrictions) wizardContainer).restrictions.size(); i++) {
                    CoachRestriction restriction = (CoachRestriction) ((ContainerCoachWizardRestrictions) wizardContainer).restrictions.get(i);
                    if (i == 0 || restriction.kind != mode) {
                        mode = restriction.kind;
                        ((ArrayList<TrainingMode>) groupsOrSwitch).add(mode);
                    }
                }
                for (TrainingMode aTrainingMode : (ArrayList<TrainingMode>) groupsOrSwitch) {
                    ArrayList records = new ArrayList();
                    for (CoachRestriction r : (ArrayList<CoachRestriction>) ((ContainerCoachWizardRestrictions) wizardContainer).restrictions) {
                        if (r.kind == aTrainingMode) {
                            records.add(r);
                        }
                    }
                    ((HashMap) groupItemsOrLabel).put(aTrainingMode, records);
                }
                return ((ArrayList<TrainingMode>) groupsOrSwitch).size();
        }
        // Reached only for page codes outside 0 to 3, since every listed case returns.
        return super.getSectionCount();
    }


    @Override
    public String getSectionTitle(int groupIndex) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.getSectionTitle(groupIndex);
            case ViewControllerItems:
                // The title resource is found by name at runtime: a day with code 5 looks up the
                // string coach_wizard_items_group_5 in the app package. Locale.US keeps the number
                // in ASCII digits. groupIndex must lie within the list built by getSectionCount.
                DayKind day = ((ArrayList<DayKind>) groupsOrSwitch).get(groupIndex);
                String name = String.format(Locale.US, "coach_wizard_items_group_%d", day.code);
                return Strings.get(getContext().getResources().getIdentifier(name, "string", getContext().getPackageName()));
            case ViewControllerRestrictions:
                TrainingMode mode = ((ArrayList<TrainingMode>) groupsOrSwitch).get(groupIndex);
                String modeName = String.format(Locale.US, "coach_wizard_restrictions_group_%d", mode.code);
                return Strings.get(getContext().getResources().getIdentifier(modeName, "string", getContext().getPackageName()));
        }
        return super.getSectionTitle(groupIndex);
    }


    @Override
    public int getRowCount(int groupIndex) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.getRowCount(groupIndex);
            case ViewControllerItems:
                // Size of the record list stored for this section's group key. It relies on
                // getSectionCount having rebuilt both groupsOrSwitch and the map first.
                return ((List)((HashMap) groupItemsOrLabel).get(((ArrayList<DayKind>) groupsOrSwitch).get(groupIndex))).size();
            case ViewControllerRestrictions:
                return ((List)((HashMap) groupItemsOrLabel).get(((ArrayList<TrainingMode>) groupsOrSwitch).get(groupIndex))).size();
        }
        return super.getRowCount(groupIndex);
    }


    @Override
    public Object getItem(int groupIndex, int childIndex) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.getItem(groupIndex, childIndex);
            case ViewControllerItems:
                // Resolves the section's group key, then picks the child by position within that
                // group's records.
                DayKind day = ((ArrayList<DayKind>) groupsOrSwitch).get(groupIndex);
                List items = ((HashMap<DayKind, List>) groupItemsOrLabel).get(day);
                return items.get(childIndex);
            case ViewControllerRestrictions:
                TrainingMode mode = ((ArrayList<TrainingMode>) groupsOrSwitch).get(groupIndex);
                List items2 = ((HashMap<TrainingMode, List>) groupItemsOrLabel).get(mode);
                return items2.get(childIndex);
        }
        return super.getItem(groupIndex, childIndex);
    }


    @Override
    public String getItemTitle(Object o) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.getItemTitle(o);
            // List rows show the record's name as title and its key as subtitle.
            case ViewControllerItems:
                CoachItem item = (CoachItem) o;
                return item.name;
            case ViewControllerRestrictions:
                CoachRestriction restriction = (CoachRestriction) o;
                return restriction.name;
        }
        return super.getItemTitle(o);
    }


    @Override
    public String getSubtitle(Object o) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.getSubtitle(o);
            case ViewControllerItems:
                CoachItem item = (CoachItem) o;
                return item.key;
            case ViewControllerRestrictions:
                CoachRestriction restriction = (CoachRestriction) o;
                return restriction.key;
        }
        return super.getSubtitle(o);
    }


    @Override
    public boolean isCheckable(Object o) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.isCheckable(o);
            // Items can be checked only when enabled, and every restriction is checkable.
            case ViewControllerItems:
                CoachItem item = (CoachItem) o;
                return item.enabled;
            case ViewControllerRestrictions:
                return true;
        }
        return super.isCheckable(o);
    }


    @Override
    public void onToggle(Object o) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return;
            // Flips membership in the container's selection list, which isChecked reads back.
            // Focus and goal pages ignore toggles because their choice comes from the switch.
            case ViewControllerItems:
                CoachItem item = (CoachItem) o;
                if (((ContainerCoachWizardItems) wizardContainer).selectedItems.contains(item)) {
                    ((ContainerCoachWizardItems) wizardContainer).selectedItems.remove(item);
                } else {
                    ((ContainerCoachWizardItems) wizardContainer).selectedItems.add(item);
                }
                return;
            case ViewControllerRestrictions:
                CoachRestriction restriction = (CoachRestriction) o;
                if (((ContainerCoachWizardRestrictions) wizardContainer).selected.contains(restriction)) {
                    ((ContainerCoachWizardRestrictions) wizardContainer).selected.remove(restriction);
                } else {
                    ((ContainerCoachWizardRestrictions) wizardContainer).selected.add(restriction);
                }
                return;
        }
    }


    @Override
    public boolean isChecked(Object o) {
        switch (pageType) {
            case ViewControllerFocus:
            case ViewControllerGoal:
                return super.isChecked(o);
            case ViewControllerItems:
                // Checked state is membership in the same lists onToggle edits, so both must use
                // the same container fields.
                return ((ContainerCoachWizardItems) wizardContainer).selectedItems.contains(o);
            case ViewControllerRestrictions:
                return ((ContainerCoachWizardRestrictions) wizardContainer).selected.contains(o);
        }
        return super.isChecked(o);
    }


    @Override
    public final void onData(Object data) {
        // Besides storing the container, list pages get fresh, empty group structures here, which
        // getSectionCount clears and fills. Focus and goal pages get their switch and label later,
        // in initListeners.
        switch (pageType) {
            case ViewControllerFocus:
                super.onData(data);
                wizardContainer = (ContainerCoachWizardFocus) data;
                return;
            case ViewControllerGoal:
                super.onData(data);
                wizardContainer = (ContainerCoachWizardGoal) data;
                return;
            case ViewControllerItems:
                super.onData(data);
                wizardContainer = (ContainerCoachWizardItems) data;
                groupsOrSwitch = new ArrayList<DayKind>();
                groupItemsOrLabel = new HashMap<DayKind, List<CoachItem>>();
                return;
            default:
                super.onData(data);
                wizardContainer = (ContainerCoachWizardRestrictions) data;
                groupsOrSwitch = new ArrayList<TrainingMode>();
                groupItemsOrLabel = new HashMap<TrainingMode, List<CoachRestriction>>();
                return;
        }
    }


    @Override
    public boolean hasInfo(Object object) {
        switch (pageType) {
            // Only a restriction with index 57 shows an info control, and onInfoClick checks the
            // same value, so the two must change together.
            case ViewControllerRestrictions:
                CoachRestriction restriction = (CoachRestriction) object;
                return restriction.index == 57;
            default:
                return super.hasInfo(object);
        }
    }


    @Override
    public void onInfoClick(Object item, View sourceView) {
        switch (pageType) {
            case ViewControllerRestrictions:
                CoachRestriction restriction = (CoachRestriction) item;
                if (restriction.index == 57) {
                    // Shows the interval hint as a tutorial overlay anchored to the tapped view.
                    BarState state = new BarState();
                    state.name = Strings.get(R.string.coach_wizard_restriction_hint_interval);
                    state.view = ((View) sourceView);
                    TutorialOverlay tutorialOverlay = new TutorialOverlay(getContext(), null, state);
                    tutorialOverlay.show();
                }
                return;
            default:
                // no info
                return;
        }
    }


    // MARK: - Public Methods


    public void updateFocusText() {
        // Needs initListeners to have run, so that groupItemsOrLabel is the label TextView and
        // groupsOrSwitch the SegmentedSwitch. Focus ids 1, 2 and 3 become keys 2, 3 and 4, any
        // other id becomes 1, and no focus leaves key null.
        FocusType focus = ((ContainerCoachWizardFocus) wizardContainer).focus;
        Integer key = null;
        if (focus != null) {
            switch (focus.id) {
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 1;
                    break;
            }
        }
        // text resource for the selected focus, if there is one
        Integer titleKey = null;
        if (key != null) {
            // The key is passed through M_2.b. Only results 1 to 3 select a text resource;
            // anything else leaves titleKey null and hides the label.
            switch (androidx.fragment.app.M_2.b(key)) {
                case 1:
                    titleKey = R.string.coach_wizard_focus_text_focus_1;
                    break;
                case 2:
                    titleKey = R.string.coach_wizard_focus_text_focus_2;
                    break;
                case 3:
                    titleKey = R.string.coach_wizard_focus_text_focus_3;
                    break;
                default:
                    titleKey = null;
                    break;
            }
        }
        // The label is measured at the content width minus padding on both sides and centred
        // horizontally, with its top twice the theme spacing below the switch. With switch bottom
        // 200, spacing 8 and label height 60, the centre is 200 + 16 + 30 = 246.
        if (titleKey != null) {
            ((TextView) groupItemsOrLabel).setVisibility(View.VISIBLE);
            ((TextView) groupItemsOrLabel).setText(Strings.get(titleKey) + "\n" + Strings.get(R.string.coach_wizard_focus_hint));
            ((TextView) groupItemsOrLabel).setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize((TextView) groupItemsOrLabel, contentView.getBounds().width - defaultPadding() * 2)));
            TextView label = (TextView) groupItemsOrLabel;
            int centerX = contentView.getBounds().width / 2;
            int bottom = ((SegmentedSwitch) groupsOrSwitch).getFrame().bottom();
            int gap = ThemeResources.spacing * 2;
            FrameParams.centerViewAt(label, centerX, bottom + gap + ((TextView) groupItemsOrLabel).getLayoutParams().height / 2);
        } else {
            ((TextView) groupItemsOrLabel).setVisibility(View.GONE);
        }
        // Relayout runs in both branches, so content below reflects the label's new size or its
        // removal.
        layoutContent();
    }


    /**
     * Same flow as updateFocusText, but it reads the goal, uses the goal text resources and
     * appends no hint line.
     */
    public void updateGoalText() {
        GoalType goal = ((ContainerCoachWizardGoal) wizardContainer).goal;
        Integer key = null;
        if (goal != null) {
            switch (goal.id) {
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 1;
                    break;
            }
        }
        // text resource for the selected goal, if there is one
        Integer titleKey = null;
        if (key != null) {
            switch (androidx.fragment.app.M_2.b(key)) {
                case 1:
                    titleKey = R.string.coach_wizard_goals_text_goal_1;
                    break;
                case 2:
                    titleKey = R.string.coach_wizard_goals_text_goal_2;
                    break;
                case 3:
                    titleKey = R.string.coach_wizard_goals_text_goal_3;
                    break;
                default:
                    titleKey = null;
                    break;
            }
        }
        if (titleKey != null) {
            ((TextView) groupItemsOrLabel).setVisibility(View.VISIBLE);
            ((TextView) groupItemsOrLabel).setText(Strings.get(titleKey));
            ((TextView) groupItemsOrLabel).setLayoutParams(new FrameParams(Point2.origin(), FramedView.measureSize((TextView) groupItemsOrLabel, contentView.getBounds().width - defaultPadding() * 2)));
            TextView label = (TextView) groupItemsOrLabel;
            int centerX = contentView.getBounds().width / 2;
            int bottom = ((SegmentedSwitch) groupsOrSwitch).getFrame().bottom();
            int gap = ThemeResources.spacing * 2;
            FrameParams.centerViewAt(label, centerX, bottom + gap + ((TextView) groupItemsOrLabel).getLayoutParams().height / 2);
        } else {
            ((TextView) groupItemsOrLabel).setVisibility(View.GONE);
        }
        layoutContent();
    }


    // MARK: - Inherited Methods


    @Override
    public void markLoaded() {
        // Focus and goal pages fill their description label once the base class has marked the
        // page loaded.
        switch (pageType) {
            case ViewControllerFocus:
                super.markLoaded();
                updateFocusText();
                return;
            case ViewControllerGoal:
                super.markLoaded();
                updateGoalText();
                return;
        }
        super.markLoaded();
    }


    @Override
    public void initListeners() {
        switch (pageType) {
            case ViewControllerFocus:
                super.initListeners();
                // The switch sits twice the theme spacing below the hint label. There is one
                // option per focus in container order, and each carries its FocusType as data so
                // onOptionSelected can read it back.
                int top = FrameParams.frameOf(this.hintLabel).bottom() + ThemeResources.spacing * 2;
                ArrayList options = new ArrayList();
                for (FocusType focus : (ArrayList<FocusType>) ((ContainerCoachWizardFocus) wizardContainer).options) {
                    options.add(new SwitchOption(focus, focus.title));
                }
                SwitchOption[] optionArray = (SwitchOption[]) options.toArray(new SwitchOption[0]);
                ContainerCoachWizardFocus focusContainer = (ContainerCoachWizardFocus) wizardContainer;
                // selectedIndex stays null when no focus is chosen; a chosen focus not among the
                // options gives -1 from indexOf.
                Integer selectedIndex = null;
                if (focusContainer.focus != null) {
                    selectedIndex = focusContainer.options.indexOf(focusContainer.focus);
                }
                // The switch is stored in groupsOrSwitch so that updateFocusText can place the
                // label under it and onOptionSelected can recognise its events. Its frame is then
                // shifted down by top.
                FramedView focusSwitch = addSwitchGroup(this.contentView, optionArray, selectedIndex);
                groupsOrSwitch = focusSwitch;
                focusSwitch.setFrame(focusSwitch.getFrame().offset(0, top));
                ((SegmentedSwitch) groupsOrSwitch).setListener(this);
                TextParams params = new TextParams();
                params.typeface = ThemeResources.lightTypeface;
                params.gravity = 17;
                params.textColor = ThemeResources.colorWhiteAlpha80;
                // No text is set here; updateFocusText supplies the text and frame.
                groupItemsOrLabel = createTextView(this.contentView, params);
                return;
            case ViewControllerGoal:
                // Mirrors the focus branch, using the goal options and the goal stored in the
                // container.
                super.initListeners();
                int goalTop = FrameParams.frameOf(this.hintLabel).bottom() + ThemeResources.spacing * 2;
                ArrayList goalOptions = new ArrayList();
                for (GoalType goal : (ArrayList<GoalType>) ((ContainerCoachWizardGoal) wizardContainer).options) {
                    goalOptions.add(new SwitchOption(goal, goal.title));
                }
                SwitchOption[] goalOptionArray = (SwitchOption[]) goalOptions.toArray(new SwitchOption[0]);
                ContainerCoachWizardGoal goalContainer = (ContainerCoachWizardGoal) wizardContainer;
                Integer goalSelectedIndex = null;
                if (goalContainer.goal != null) {
                    goalSelectedIndex = Integer.valueOf(goalContainer.options.indexOf(goalContainer.goal));
                }
                FramedView goalSwitch = addSwitchGroup(this.contentView, goalOptionArray, goalSelectedIndex);
                groupsOrSwitch = goalSwitch;
                goalSwitch.setFrame(goalSwitch.getFrame().offset(0, goalTop));
                ((SegmentedSwitch) groupsOrSwitch).setListener(this);
                TextParams goalParams = new TextParams();
                goalParams.typeface = ThemeResources.lightTypeface;
                goalParams.gravity = 17;
                goalParams.textColor = ThemeResources.colorWhiteAlpha80;
                groupItemsOrLabel = createTextView(this.contentView, goalParams);
                return;
        }
        super.initListeners();
    }


    @Override
    public void onOptionSelected(SegmentedSwitch switchView, SwitchOption option) {
        switch (pageType) {
            case ViewControllerFocus:
                // Only events from this page's own switch count. The picked option's data becomes
                // the container's focus, the label is refreshed, and onUpdate reports the change.
                if (switchView == (SegmentedSwitch) groupsOrSwitch) {
                    ((ContainerCoachWizardFocus) wizardContainer).focus = (FocusType) option.data;
                    updateFocusText();
                    onUpdate();
                    return;
                }
                return;
            case ViewControllerGoal:
                if (switchView == (SegmentedSwitch) groupsOrSwitch) {
                    ((ContainerCoachWizardGoal) wizardContainer).goal = (GoalType) option.data;
                    updateGoalText();
                    onUpdate();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
