/*
 * Builds a tabbed coach info page from a ContainerCoachInfo: onData stores the object, and
 * initListeners reads it to lay out read-only value rows, action rows and five segmented switches.
 * Each row gets the previous row's bottom in its FieldStyle.gravity, so the rows chain in the
 * order they are built. Switch changes are written back into the same ContainerCoachInfo by
 * onOptionSelected, which then calls onUpdate so that the sounds switch enables or disables the
 * three audio switches below it. Clicks on tabs and action rows are passed to the matching handler
 * object held by the container.
 */
package app.coach.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import app.util.Strings;
import app.model.ViewHolderSet;
import app.training.AudioFocusMode;
import app.widget.FramedView;
import app.widget.SegmentedSwitch;
import app.widget.SwitchOption;
import app.widget.FrameParams;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachInfo;

import java.util.ArrayList;
import java.util.Locale;

public final class CoachInfoPage extends TabbedScreen
{
    /**
     * Set only by onData and then read and changed in place by every other method here, so it is
     * shared state for the whole page.
     */
    public ContainerCoachInfo coachInfo;
    public FramedView weekTab;
    public FramedView statisticsTab;
    public FramedView itemsRow;
    public FramedView restrictionsRow;
    public FramedView blacklistedRow;
    public FramedView newWeekButton;
    public FramedView newCoachButton;
    public SegmentedSwitch videosPicker;
    public SegmentedSwitch soundsPicker;
    public SegmentedSwitch countdownPicker;
    public SegmentedSwitch restPicker;
    public SegmentedSwitch beepPicker;

    @Override
    public void onData(Object data)
    {
        super.onData(data);
        // A direct cast, so data of any other type throws ClassCastException; initListeners reads
        // coachInfo throughout and depends on this having run first.
        coachInfo = (ContainerCoachInfo)data;
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
        // Three tabs are added in order, and the middle info tab is selected because this page's
        // content is the info view; only the week and statistics tabs are kept, as click targets
        // in onViewClick.
        weekTab = addTab(Strings.get(R.string.coach_info_tab_week));
        FramedView tab2 = addTab(Strings.get(R.string.coach_info_tab_info));
        statisticsTab = addTab(Strings.get(R.string.coach_info_tab_statistics));
        selectTab(tab2);

        // The first header row gets gravity 0, so it starts the chain at the top, and its bottom
        // seeds currentY for every following row.
        FieldStyle fs = ProfileFormBase.createCompactRow(true);
        fs.gravity = 0;
        fs.label = Strings.get(R.string.coach_info_week);
        FramedView normalRow = buildRowContainer(fs);
        int currentY = normalRow.getFrame().bottom();

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_frequency);
        fs.hint = coachInfo.description;
        fs.gravity = currentY;
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_items);
        fs.hint = String.valueOf(coachInfo.durationMinutes);
        // The row is marked selected only when an onDelete handler exists and its perform(null,
        // true) returns true; a null handler leaves it unselected with no call.
        fs.selected = coachInfo.onDelete != null && coachInfo.onDelete.perform(null, true);
        fs.gravity = currentY;
        itemsRow = buildRowContainer(fs);
        currentY = itemsRow.getFrame().bottom();

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_restrictions);
        fs.hint = String.valueOf(coachInfo.restrictionCount);
        fs.selected = coachInfo.onShare != null && coachInfo.onShare.perform(null, true);
        fs.gravity = currentY;
        restrictionsRow = buildRowContainer(fs);
        currentY = restrictionsRow.getFrame().bottom();

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_blacklisted);
        fs.hint = String.valueOf(coachInfo.level);
        fs.selected = coachInfo.onOpen != null && coachInfo.onOpen.perform(null, true);
        fs.gravity = currentY;
        blacklistedRow = buildRowContainer(fs);
        currentY = blacklistedRow.getFrame().bottom();

        fs = ProfileFormBase.createDefaultRow();
        fs.label = Strings.get(R.string.coach_info_button_week_new);
        fs.gravity = currentY;
        newWeekButton = buildRowContainer(fs);
        currentY = newWeekButton.getFrame().bottom();

        fs = ProfileFormBase.createCompactRow(false);
        fs.gravity = currentY;
        fs.label = Strings.get(R.string.coach_info_coach);
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_goal);
        fs.hint = coachInfo.title3;
        fs.gravity = currentY;
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_focus);
        fs.hint = coachInfo.subtitle3;
        fs.gravity = currentY;
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        if (coachInfo.minValue != null && coachInfo.maxValue != null)
        {
            fs = new FieldStyle();
            fs.label = Strings.get(R.string.coach_info_progress);
            // Both bounds must be non-null to reach here; with minValue 3 and maxValue 10 the hint
            // reads "3/10", using the default locale's digits.
            fs.hint = String.format(Locale.getDefault(), "%1$d/%2$d", coachInfo.minValue, coachInfo.maxValue);
            fs.gravity = currentY;
            normalRow = buildRowContainer(fs);
            currentY = normalRow.getFrame().bottom();
        }

        if (coachInfo.date != null)
        {
            fs = new FieldStyle();
            fs.label = Strings.get(R.string.coach_info_startedon);
            // Shows only the date with its year, formatted for the device locale from the Date's
            // epoch milliseconds.
            fs.hint = DateUtils.formatDateTime(getContext(), coachInfo.date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            fs.gravity = currentY;
            normalRow = buildRowContainer(fs);
            currentY = normalRow.getFrame().bottom();
        }

        fs = ProfileFormBase.createDefaultRow();
        fs.gravity = currentY;
        fs.label = Strings.get(R.string.coach_info_button_coach_new);
        newCoachButton = buildRowContainer(fs);
        currentY = newCoachButton.getFrame().bottom();

        fs = ProfileFormBase.createCompactRow(false);
        fs.label = Strings.get(R.string.coach_info_videos);
        fs.enabled = false;
        fs.gravity = currentY;
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        // A separator row is built from the header row just above it, and the text row below it is
        // disabled like its header.
        fs = ProfileFormBase.createSeparatorRow(normalRow);
        fs.label = Strings.get(R.string.coach_info_videos_text);
        fs.enabled = false;
        fs.gravity = currentY;
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        ArrayList<SwitchOption> options = new ArrayList<SwitchOption>();
        options.add(new SwitchOption(true, Strings.get(R.string.coach_info_sounds_on)));
        options.add(new SwitchOption(false, Strings.get(R.string.coach_info_sounds_off)));

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_videos_all);
        fs.gravity = currentY;
        // The options list true and then false, so archived true selects index 0 (on) and false
        // selects index 1 (off); element 0 of the result is the row and element 1 is its switch.
        Object[] rowi = buildSwitchRow(options, coachInfo.archived ? 0 : 1, fs);
        FramedView row = (FramedView)rowi[0];
        currentY = row.getFrame().bottom();
        videosPicker = (SegmentedSwitch)rowi[1];

        fs = ProfileFormBase.createCompactRow(false);
        fs.label = Strings.get(R.string.coach_info_sounds);
        fs.enabled = false;
        fs.gravity = currentY;
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        fs = ProfileFormBase.createSeparatorRow(normalRow);
        fs.label = Strings.get(R.string.coach_info_sounds_text);
        fs.enabled = false;
        fs.gravity = currentY;
        normalRow = buildRowContainer(fs);
        currentY = normalRow.getFrame().bottom();

        // shared by the sounds and beep switches
        ArrayList<SwitchOption> soundOptions = new ArrayList<SwitchOption>();
        soundOptions.add(new SwitchOption(true, Strings.get(R.string.coach_info_sounds_on)));
        soundOptions.add(new SwitchOption(false, Strings.get(R.string.coach_info_sounds_off)));

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_sounds_all);
        fs.gravity = currentY;
        rowi = buildSwitchRow(soundOptions, coachInfo.favorite ? 0 : 1, fs);
        row = (FramedView)rowi[0];
        currentY = row.getFrame().bottom();
        soundsPicker = (SegmentedSwitch)rowi[1];

        options = new ArrayList<SwitchOption>();
        options.add(new SwitchOption(AudioFocusMode.duckOthers, Strings.get(R.string.coach_info_sounds_duck)));
        options.add(new SwitchOption(AudioFocusMode.mixOthers, Strings.get(R.string.coach_info_sounds_mix)));
        options.add(new SwitchOption(AudioFocusMode.unknown, Strings.get(R.string.coach_info_sounds_off)));

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_sounds_countdown);
        fs.gravity = currentY;
        // The index follows the option order above: duckOthers gives 0, mixOthers gives 1, and any
        // other value, including unknown, gives 2 (off).
        rowi = buildSwitchRow(options, coachInfo.kind == AudioFocusMode.duckOthers ? 0 : (coachInfo.kind == AudioFocusMode.mixOthers ? 1 : 2), fs);
        row = (FramedView)rowi[0];
        currentY = row.getFrame().bottom();
        countdownPicker = (SegmentedSwitch)rowi[1];

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_sounds_go_rest);
        fs.gravity = currentY;
        // Reuses the same three-option list as the countdown switch, so both switches carry the
        // same AudioFocusMode values.
        rowi = buildSwitchRow(options, coachInfo.category == AudioFocusMode.duckOthers ? 0 : (coachInfo.category == AudioFocusMode.mixOthers ? 1 : 2), fs);
        row = (FramedView)rowi[0];
        currentY = row.getFrame().bottom();
        restPicker = (SegmentedSwitch)rowi[1];

        fs = new FieldStyle();
        fs.label = Strings.get(R.string.coach_info_sounds_beep);
        fs.gravity = currentY;
        // The last row, so only its switch is kept and currentY is not advanced.
        beepPicker = (SegmentedSwitch)buildSwitchRow(soundOptions, coachInfo.visible ? 0 : 1, fs)[1];
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        // The countdown, rest and beep switches are usable only while favorite, the value of the
        // sounds switch, is true.
        countdownPicker.setEnabled(coachInfo.favorite);
        restPicker.setEnabled(coachInfo.favorite);
        beepPicker.setEnabled(coachInfo.favorite);
    }

    @Override
    public void onOptionSelected(SegmentedSwitch picker, SwitchOption option)
    {
        // Each option's data is cast to the type its picker was built with in initListeners:
        // Boolean for the videos, sounds and beep lists, and AudioFocusMode for the countdown and
        // rest list.
        if (picker == videosPicker)
            coachInfo.archived = (Boolean)option.data;
        else if (picker == soundsPicker)
            coachInfo.favorite = (Boolean)option.data;
        else if (picker == countdownPicker)
            coachInfo.kind = (AudioFocusMode)option.data;
        else if (picker == restPicker)
            coachInfo.category = (AudioFocusMode)option.data;
        else if (picker == beepPicker)
            coachInfo.visible = (Boolean)option.data;
        // Called after any change so that a new sounds value enables or disables the dependent
        // switches at once.
        onUpdate();
    }

    @Override
    public String getDescription()
    {
        return Strings.get(R.string.tab_button_coach);
    }

    @Override
    public void onViewClick(View v)
    {
        super.onViewClick(v);
        // Each click target runs its own handler: the week and statistics tabs run onAccept and
        // onDecline, and the action rows run onDelete, onShare, onOpen, onEdit and onClose.
        if (v == weekTab)
            coachInfo.onAccept.execute();
        else if (v == statisticsTab)
            coachInfo.onDecline.execute();
        else if (v == itemsRow)
            coachInfo.onDelete.execute();
        else if (v == restrictionsRow)
            coachInfo.onShare.execute();
        else if (v == blacklistedRow)
            coachInfo.onOpen.execute();
        else if (v == newWeekButton)
            coachInfo.onEdit.execute();
        else if (v == newCoachButton)
            coachInfo.onClose.execute();

    }

    @Override
    public ViewHolderSet createNavigationArgs()
    {
        ViewHolderSet args = super.createNavigationArgs();
        // The two action buttons are added after the views from super, so they come last in the
        // navigation set.
        args.addView(newWeekButton);
        args.addView(newCoachButton);
        return args;
    }

    public CoachInfoPage(Context context, FrameParams p, Object data)
    {
        super(context, p, data);
    }
}
