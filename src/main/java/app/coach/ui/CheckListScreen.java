/*
 * Lays out a list of rows grouped into sections below the wizard header labels, and keeps each
 * row's switch in step with subclass state. Each row has a title, an optional subtitle, an
 * optional info badge and a switch. Subclasses supply sections, rows, texts and checked state
 * through the hook methods, whose defaults produce no sections. initListeners builds every row
 * into parallel lists that share one flat index across all sections. onUpdate and onCheckedChanged
 * use that index to map switches back to items, and every toggle calls onToggle and then onUpdate.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.theme.CoachBackgrounds;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.ViewSpec;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CheckListScreen extends WizardScreen {

    /**
     * rowViews, rowFooters, checkboxes and items are parallel: entry k of each belongs to the k-th
     * row counted across all sections, so initListeners must append to all of them together.
     */
    public ArrayList rowViews;
    public ArrayList rowFooters;
    public ArrayList checkboxes;
    /**
     * Maps each info badge view to the item of its row, so onViewClick can find the item from the
     * tapped view.
     */
    public HashMap infoTargets;
    public ArrayList items;

    /**
     * With the default of 0 sections initListeners adds no rows at all; subclasses override this
     * and the following hooks to describe their list.
     */
    public int getSectionCount() {
        return 0;
    }

    public String getSectionTitle(int section) {
        return null;
    }

    public int getRowCount(int section) {
        return 0;
    }

    public Object getItem(int section, int row) {
        return null;
    }

    public String getItemTitle(Object item) {
        return null;
    }

    public String getSubtitle(Object item) {
        return null;
    }

    public boolean hasInfo(Object item) {
        return false;
    }

    public void onInfoClick(Object item, View view) {
    }

    /**
     * By default only rows of a CoachWizardBlacklistScreen get a working switch; on any other
     * subclass every switch is greyed out unless this is overridden.
     */
    public boolean isCheckable(Object item) {
        return this instanceof CoachWizardBlacklistScreen;
    }

    public void onToggle(Object item) {
    }

    public boolean isChecked(Object item) {
        return false;
    }

    public CheckListScreen(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    @Override
    public void onData(Object data) {
        super.onData(data);
        // The lists are created here, so onData must have run before initListeners fills them and
        // before onUpdate reads them.
        this.rowViews = new ArrayList();
        this.rowFooters = new ArrayList();
        this.checkboxes = new ArrayList();
        this.infoTargets = new HashMap();
        this.items = new ArrayList();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        this.backgroundImageResId = CoachBackgrounds.pickImage("bbe752eb");
        int numberOfSections = getSectionCount();
        if (numberOfSections > 0) {
            int padding = defaultPadding();
            // Rows start below the lowest header label that exists, checked in the order hint,
            // subtitle, steps, and start at 0 when none of them is shown.
            int y = this.hintLabel != null ? FrameParams.frameOf(this.hintLabel).bottom() : this.subtitleLabel != null ? FrameParams.frameOf(this.subtitleLabel).bottom() : this.stepsLabel != null ? FrameParams.frameOf(this.stepsLabel).bottom() : 0;
            for (int i = 0; i < numberOfSections; i++) {
                // Each section begins 2 * SPACING below the previous content; a section title,
                // when present, then moves y to its bottom plus SPACING.
                y = y + ThemeResources.SPACING * 2;
                String sectionTitle = getSectionTitle(i);
                if (sectionTitle != null) {
                    TextParams sectionLabelParams = new TextParams();
                    sectionLabelParams.text = sectionTitle;
                    sectionLabelParams.marginTop = y;
                    sectionLabelParams.textSize = ThemeResources.TEXT_SIZE_SECTION;
                    sectionLabelParams.color = ThemeResources.WHITE;
                    View sectionLabel = createTextView(this.contentView, sectionLabelParams);
                    y = FrameParams.frameOf(sectionLabel).bottom() + ThemeResources.SPACING;
                }
                int rowCount = getRowCount(i);
                for (int j = 0; j < rowCount; j++) {
                    Object item = getItem(i, j);
                    this.items.add(item);
                    FramedView row = new FramedView(getContext(), null, null);
                    this.contentView.addView(row);
                    this.rowViews.add(row);
                    // The row spans the content width minus padding on both sides and starts with
                    // height 0; its height is set once its content has been measured.
                    row.setFrameBounds(padding, y, this.contentView.getBounds().width - (padding * 2), 0);
                    SwitchCompat checkbox = createSwitch(row);
                    this.checkboxes.add(checkbox);
                    // Moves the switch to the row's right edge by offsetting it by the row width
                    // minus the switch width.
                    FrameParams.setViewFrame(checkbox, FrameParams.fromView(checkbox).offset(row.getBounds().width - checkbox.getLayoutParams().width, 0));
                    // Non-checkable rows keep a visible switch but lose its listener and
                    // clickability, and are drawn at 30% opacity.
                    if (!isCheckable(item)) {
                        checkbox.setOnCheckedChangeListener(null);
                        checkbox.setClickable(false);
                        checkbox.setAlpha(0.3f);
                    }
                    TextParams titleParams = new TextParams();
                    titleParams.text = getItemTitle(item);
                    // The right margin ends the text SPACING short of the switch's left edge, so
                    // the title and subtitle never run under the switch.
                    titleParams.margins = new FrameParams(0, 0, FrameParams.frameOf(checkbox).leftMargin - ThemeResources.SPACING, 0);
                    titleParams.color = ThemeResources.WHITE;
                    View title = addTextView(row, titleParams);
                    String subtitleText = getSubtitle(item);
                    View subtitle;
                    if (subtitleText != null) {
                        TextParams subtitleParams = new TextParams();
                        subtitleParams.text = subtitleText;
                        subtitleParams.margins = new FrameParams(0, 0, FrameParams.frameOf(checkbox).leftMargin - ThemeResources.SPACING, 0);
                        subtitleParams.marginTop = FrameParams.frameOf(title).bottom();
                        subtitleParams.typeface = ThemeResources.lightTypeface;
                        subtitleParams.textSize = ThemeResources.TEXT_SIZE_SMALL;
                        subtitleParams.color = ThemeResources.WHITE;
                        subtitle = addTextView(row, subtitleParams);
                    } else {
                        subtitle = null;
                    }
                    // textBottom is the bottom of the lower text view: the subtitle when there is
                    // one, otherwise the title.
                    int textBottom = (subtitle != null ? FrameParams.frameOf(subtitle) : FrameParams.frameOf(title)).bottom();
                    FrameParams rowFrame = row.getFrame();
                    // Row height is the larger of the switch height and textBottom, plus SPACING
                    // above and below; a 48 px switch beside text ending at 60 px with SPACING 8
                    // gives max(48, 60) + 16 = 76.
                    int height = rowFrame.height = Math.max(checkbox.getLayoutParams().height, textBottom);
                    rowFrame.height = ThemeResources.SPACING * 2 + height;
                    row.setFrame(rowFrame);
                    // The switch is centred vertically in the final row height.
                    FrameParams.centerViewAt(checkbox, FrameParams.centerOf(checkbox).x, row.getBounds().centerY());
                    FrameParams.centerViewAt(title, FrameParams.centerOf(title).x, ((row.getBounds().height - textBottom) + title.getLayoutParams().height) / 2);
                    if (subtitle != null) {
                        FrameParams.centerViewAt(subtitle, FrameParams.centerOf(subtitle).x, FrameParams.frameOf(title).bottom() + (subtitle.getLayoutParams().height / 2));
                    }
                    // An empty button covering the text area up to the switch, at full row height,
                    // is stored in rowFooters so onViewClick can map it back to its row index.
                    FramedView footer = addButton(row, ShapeKind.empty, null);
                    this.rowFooters.add(footer);
                    footer.setFrame(new FrameParams(0, 0, FrameParams.frameOf(checkbox).leftMargin - ThemeResources.SPACING, row.getBounds().height));
                    // The third argument is true only for the first row of each section.
                    FramedView.addDividers(getContext(), row, j == 0, true);
                    if (hasInfo(item)) {
                        ViewSpec badgeSpec = new ViewSpec();
                        badgeSpec.parent = row;
                        badgeSpec.shape = ShapeKind.icon;
                        badgeSpec.alignment = IconName.circleInfo;
                        badgeSpec.marginStart = ThemeResources.SPACING;
                        badgeSpec.marginTop = ThemeResources.SPACING;
                        badgeSpec.cornerRadius = ThemeResources.TEXT_SIZE_SECTION;
                        FramedView infoBadge = createButton(badgeSpec);
                        // The badge is placed just right of the title's right edge, with its
                        // centre half its own height below the row top.
                        this.infoTargets.put(infoBadge, item);
                        infoBadge.moveCenter(FrameParams.frameOf(title).right() + (infoBadge.getFrame().width / 2), infoBadge.getFrame().height / 2);
                    }
                    // The next row, or the next section's gap, starts at this row's bottom.
                    y = row.getFrame().bottom();
                }
            }
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Relies on checkboxes and items having the same length and order, which initListeners
        // ensures by appending to both for each row.
        for (int i = 0; i < this.checkboxes.size(); i++) {
            setCheckedSilently((CompoundButton) this.checkboxes.get(i), isChecked(this.items.get(i)));
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Switches that this list did not build are ignored; a toggle updates subclass state
        // through onToggle and then sets every switch again through onUpdate.
        if (this.checkboxes.contains(button)) {
            Object item = this.items.get(this.checkboxes.indexOf(button));
            onToggle(item);
            onUpdate();
        }
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Info badges are checked before row footers.
        if (this.infoTargets.containsKey(view)) {
            onInfoClick(this.infoTargets.get(view), view);
        } else if (this.rowFooters.contains(view)) {
            int r = this.rowFooters.indexOf(view);
            FramedView row = (FramedView) this.rowViews.get(r);
            Object item = this.items.get(r);
        }
    }
}
