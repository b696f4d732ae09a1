/*
 * Builds one of two profile setup pages on a scrolling content view, chosen by kind: permissions,
 * with info buttons and push, mail and optional health switches, or sport, with a search field,
 * numbered rows of selected sports, result badges and a switch for one exclusive sport.
 * initListeners creates the views once and reads the profile that onData stored first; the Object
 * fields hold views on one page and lists on the other. Model changes reach onStateChanged, which
 * calls onUpdate or rebuildSportList; toggles, edits and clicks go back out through the profile's
 * actions and callbacks.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.Action;
import app.model.Observable;
import app.training.Goal;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.BarState;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.TutorialOverlay;
import app.widget.ViewSpec;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProfileBase;
import de.belrilia.android.valueObjects.ContainerProfilePermissions;
import de.belrilia.android.valueObjects.ContainerProfileSport;
import app.util.Strings;
import app.util.ExerciseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class ProfileSectionPage extends ProfileStartPage {
    // kind 0 is the permissions page, kind 1 the sport page; the view fields hold different views per kind.
    public ContainerProfileBase profile;
    /**
     * Permissions page: the strain info button. Sport page: the search field, which
     * rebuildSportList moves below the selected rows or hides.
     */
    public View headerView;
    /**
     * Permissions page: the notifications info button. Sport page: a list of result badges, whose
     * positions onViewClick matches to positions in searchResults.
     */
    public Object rowViews;
    /**
     * Permissions page: the health info button, null unless the health row was added. Sport page:
     * the list of selected-sport row cells, detached and refilled on every rebuild.
     */
    public Object rowContainers;
    /**
     * Permissions page: the push switch. Sport page: the remove buttons, one per selected-sport
     * row and in selectedSports order.
     */
    public Object rowRemoveButtons;
    /**
     * Permissions page: the mail switch. Sport page: the row holding the exclusive sport's switch
     * and label, hidden unless rebuildSportList shows it.
     */
    public View switchRow;
    /**
     * Permissions page: the health switch, null without a health row. Sport page: the switch
     * inside switchRow.
     */
    public CompoundButton toggleSwitch;
    public final int kind;

    /**
     * kind is stored before the super constructor runs, so overrides that switch on kind see the
     * right value even if that constructor calls them.
     */
    public ProfileSectionPage(Context context1, FrameParams frame, Object data, int kind) {
        this.kind = kind;
        super(context1, frame, data);
    }

    @Override
    public String getSubtitleText() {
        // Only the sport page supplies its own subtitle; kind 0 keeps the inherited one.
        switch (this.kind) {
            case 1:
                return Strings.get(R.string.profile_sport_text);
            default:
                return super.getSubtitleText();
        }
    }

    @Override
    public final String getHintText() {
        // Every kind other than 0 gets the sport title, so no kind falls back to an inherited
        // hint.
        switch (this.kind) {
            case 0:
                return Strings.get(R.string.profile_permissions_title);
            default:
                return Strings.get(R.string.profile_sport_title);
        }
    }

    /**
     * Lays out one text row at vtop with an optional bold title plus info icon above it and an
     * optional switch at its right edge, and returns {switch or null, info button or null, bottom
     * y} so the caller can chain the next row below.
     */
    public Object[] addRow(int vtop, String s1, String s2, boolean inboxed) {
        View watermark = null;
        ButtonView buttonView;
        // A title pushes the body text down: the title sits at vtop and the body starts two grid
        // units under the title's bottom.
        if(s1 != null) {
            TextParams textParams = new TextParams();
            textParams.text = s1;
            textParams.y = vtop;
            textParams.color = ThemeResources.colorWhite;
            TextView textView = this.createTextView(this.contentView, textParams);
            ViewSpec viewSpec = new ViewSpec();
            viewSpec.parent = this.contentView;
            viewSpec.shape = ShapeKind.icon;
            viewSpec.alignment = IconName.circleInfo;
            viewSpec.marginTop = viewSpec.marginStart = ThemeResources.spacing8;
            viewSpec.cornerRadius = ThemeResources.textSize24;
            buttonView = this.createButton(viewSpec);
            int textRight = FrameParams.frameOf(textView).right();
            // Places the info icon just after the title's right edge, pulled left by half its
            // start margin so the gap to the text stays small.
            buttonView.moveCenter(buttonView.getFrame().width / 2 + textRight - buttonView.getParameters().marginStart / 2, FrameParams.frameOf(textView).topMargin);
            vtop = FrameParams.frameOf(textView).bottom() + ThemeResources.spacing8 * 2;
        } else {
            buttonView = null;
        }
        int left = this.defaultPadding();
        int right = this.contentView.getBounds().width - left;
        // With a switch, the body text must stop two grid units before the switch instead of
        // reaching the right padding.
        if (inboxed) {
            watermark = this.createSwitch(this.contentView);
            FrameParams.setViewFrame(watermark, FrameParams.fromView(watermark).offset(right - watermark.getLayoutParams().width, 0));
            right = FrameParams.frameOf(watermark).leftMargin - ThemeResources.spacing8 * 2;
        }

        TextParams textParams = new TextParams();
        textParams.text = s2;
        textParams.frame = new FrameParams(left, 0, right - left, 0);
        textParams.typeface = ThemeResources.lightTypeface;
        textParams.color = ThemeResources.colorWhiteAlpha80;
        View label = this.createLabel(this.contentView, textParams);
        // Switch and text share one centre line: with vtop 100, a 40 px switch and a 24 px label,
        // rowHeight is 40, both centres land at y 120 and the returned bottom is 140.
        int rowHeight = Math.max(watermark != null ? watermark.getLayoutParams().height : 0, label.getLayoutParams().height);
        if (watermark != null) {
            FrameParams.centerViewAt(watermark, FrameParams.centerOf(watermark).x, rowHeight / 2 + vtop);
        }

        FrameParams.centerViewAt(label, FrameParams.centerOf(label).x, rowHeight / 2 + vtop);
        return new Object[]{watermark, buttonView, vtop + rowHeight};
    }

    @Override
    public boolean isScrollable() {
        // Only the sport page forces scrolling, since its selected rows and badges can grow past
        // the screen.
        switch (this.kind) {
            case 1:
                return true;
            default:
                return super.isScrollable();
        }
    }

    /**
     * Opens a tutorial overlay pointing at the tapped info button, showing the given string as its
     * text.
     */
    public void showInfo(View anchor, int titleResId) {
        Context context1 = this.getContext();
        BarState bar = new BarState();
        bar.name = Strings.get(titleResId);
        bar.view = anchor;
        (new TutorialOverlay(context1, null, bar)).show();
    }

    /**
     * Sport page only: discards every selected-row cell and badge, then rebuilds rows, search
     * field, badges or switch row from the profile and restores the scroll position. Runs on load
     * and on sportsSearch or sportsSelected changes.
     */
    public void rebuildSportList() {
        // Cells and badges are created fresh each time, so the old ones must be detached first or
        // they would stay stacked under the new layout.
        Iterator iterator = ((ArrayList) this.rowContainers).iterator();

        Object chevron;
        while(iterator.hasNext()) {
            chevron = iterator.next();
            FramedView.detachFromParent((FramedView)chevron);
        }

        ((ArrayList) this.rowContainers).clear();
        ((ArrayList) this.rowRemoveButtons).clear();
        iterator = ((ArrayList) this.rowViews).iterator();

        while(iterator.hasNext()) {
            chevron = iterator.next();
            FramedView.detachFromParent((View)chevron);
        }

        ((ArrayList) this.rowViews).clear();
        // Layout starts under the inherited content and moves vtop down as each part is placed.
        int vtop = this.getContentBottom();
        boolean isSelectListMode;
        int size;
        // The exclusive option, once it is the first selection, replaces the search and the list.
        if(((ContainerProfileSport)this.profile).primarySport != null && ((ContainerProfileSport)this.profile).selectedSports.size() > 0 && ((ContainerProfileSport)this.profile).primarySport == ((ContainerProfileSport)this.profile).selectedSports.get(0)) {
            isSelectListMode = true;
        } else {
            isSelectListMode = false;
        }

        // Selected sports are listed as rows only when the exclusive option is not the first
        // choice.
        if(((ContainerProfileSport)this.profile).selectedSports != null && ((ContainerProfileSport)this.profile).selectedSports.size() > 0 && !isSelectListMode) {
            for(size = 0; size < ((ContainerProfileSport)this.profile).selectedSports.size(); ++size) {
                Goal entry = (Goal) ((ContainerProfileSport)this.profile).selectedSports.get(size);
                FramedView cell = new FramedView(this.getContext(), null, null);
                this.contentView.addView(cell);
                ((ArrayList) this.rowContainers).add(cell);
                // Height starts at zero and is set once the button and label are measured.
                cell.setFrameBounds(this.defaultPadding(), vtop, this.contentView.getBounds().width - this.defaultPadding() * 2, 0);
                ViewSpec viewSpec = new ViewSpec();
                viewSpec.parent = cell;
                viewSpec.shape = ShapeKind.icon;
                viewSpec.alignment = IconName.xmark;
                viewSpec.cornerRadius = ThemeResources.textSize22;
                viewSpec.marginTop = viewSpec.marginStart = ThemeResources.spacing8;
                ButtonView buttonRemove = this.createButton(viewSpec);
                ((ArrayList) this.rowRemoveButtons).add(buttonRemove);
                // Moves the remove button to the cell's right edge, letting its start margin hang
                // past the edge.
                buttonRemove.setFrame(buttonRemove.getBounds().offset(cell.getBounds().width - buttonRemove.getFrame().width + buttonRemove.getParameters().marginStart, 0));
                TextParams desc = new TextParams();
                // Numbers rows from 1 in selectedSports order, showing an empty name when a sport
                // has no label.
                desc.text = String.format(Locale.getDefault(), "%d. %s", size + 1, entry.label != null ? entry.label : "");
                desc.frame = new FrameParams(0, 0, buttonRemove.getFrame().leftMargin - ThemeResources.spacing8, 99999);
                desc.color = ThemeResources.colorWhite;
                View label = this.createLabel(cell, desc);
                FrameParams rowFrame = cell.getFrame();
                // Height ignores the button's vertical margins and adds four grid units: a 44 px
                // button with 8 px margins (28) and a 20 px label give 28 + 32 = 60 with an 8 px
                // unit.
                rowFrame.height = Math.max(buttonRemove.getFrame().height - buttonRemove.getParameters().marginTop * 2, label.getLayoutParams().height);
                rowFrame.height += ThemeResources.spacing8 * 4;
                cell.setFrame(rowFrame);
                buttonRemove.moveCenter(buttonRemove.getCenter().x, cell.getBounds().centerY());
                FrameParams.centerViewAt(label, FrameParams.centerOf(label).x, cell.getBounds().centerY());
                FramedView line;
                // The first row also gets a separator on top.
                if(size == 0) {
                    line = new FramedView(this.getContext(), null, null);
                    cell.addView(line);
                    line.setFrameBounds(0, 0, cell.getBounds().width, ThemeResources.dpToPx(1.0F));
                    line.setBackgroundColor(ThemeResources.colorBlack);
                }
                // Each row draws its own bottom line, so together with the first row's top line
                // consecutive rows are divided by a single 1 dp line.
                line = new FramedView(this.getContext(), null, null);
                cell.addView(line);
                line.setFrameBounds(0, cell.getBounds().height - ThemeResources.dpToPx(1.0F), cell.getBounds().width, ThemeResources.dpToPx(1.0F));
                line.setBackgroundColor(ThemeResources.colorBlack);

                vtop = cell.getFrame().bottom();
            }

            // One grid unit separates the last row from the search field, added only when rows
            // exist.
            vtop += ThemeResources.spacing8;
        }

        // In exclusive mode the search field is removed from the layout, so nothing further can be
        // searched or added.
        if(!isSelectListMode) {
            FrameParams.setViewFrame(this.headerView, FrameParams.fromView(this.headerView).offset(FrameParams.frameOf(this.headerView).leftMargin, vtop));
            ((ErrorEditText)this.headerView).setVisibility(View.VISIBLE);
            vtop = FrameParams.frameOf(this.headerView).bottom();
        } else {
            ((ErrorEditText)this.headerView).setVisibility(View.GONE);
        }

        ((FramedView)this.switchRow).setVisibility(View.GONE);
        // Without a search term, selection or results, the exclusive option's switch is shown instead of results.
        if(!isSelectListMode && (((ContainerProfileSport)this.profile).search != null && !((ContainerProfileSport)this.profile).search.isEmpty() || ((ContainerProfileSport)this.profile).selectedSports != null && ((ContainerProfileSport)this.profile).selectedSports.size() != 0 || ((ContainerProfileSport)this.profile).searchResults != null && ((ContainerProfileSport)this.profile).searchResults.size() != 0)) {
            if(((ContainerProfileSport)this.profile).searchResults != null && ((ContainerProfileSport)this.profile).searchResults.size() > 0) {
                int tagsTop = vtop + ThemeResources.spacing8;
                ArrayList labels = new ArrayList();

                Goal cell;
                for(Iterator entry = ((ContainerProfileSport)this.profile).searchResults.iterator(); entry.hasNext(); labels.add(cell.label)) {
                    cell = (Goal) entry.next();
                }

                ((ArrayList) this.rowViews).addAll(this.layoutBadges(this.contentView, labels, tagsTop, ThemeResources.colorGreyDark, null, null));
            }
        } else {
            // The switch row gets extra space under a visible search field and sits directly under
            // the content otherwise.
            int switchTop = ((ErrorEditText)this.headerView).getVisibility() == View.VISIBLE ? vtop + ThemeResources.spacing40 : vtop;
            // The listener is detached while the state is set, so this programmatic change does
            // not run the add or remove callback in onCheckedChanged.
            this.toggleSwitch.setOnCheckedChangeListener(null);
            this.toggleSwitch.setChecked(isSelectListMode);
            this.toggleSwitch.setOnCheckedChangeListener(this);
            FramedView row = (FramedView) this.switchRow;
            row.setFrame(row.getBounds().offset(((FramedView) this.switchRow).getFrame().leftMargin, switchTop));
            ((FramedView) this.switchRow).setVisibility(View.VISIBLE);
        }

        // scrollY is read before layoutContent so the user's old position can be kept.
        vtop = this.scrollView.getScrollY();
        this.layoutContent();
        // Target is the larger of the old scroll and the overflow, plus bottom padding: scrollY 0,
        // content 900, viewport 600 and padding 16 give 316.
        size = Math.max(vtop, this.contentView.getBounds().height - this.scrollView.getLayoutParams().height);
        size += this.contentView.getPaddingBottom();
        this.scrollView.postDelayed(new DeferredAction(this, size, 1), 100L);
    }

    @Override
    public final void onData(Object data) {
        // Both kinds store the profile after super.onData; the sport page also needs fresh lists
        // because rebuildSportList and onViewClick cast these fields to ArrayList.
        switch (this.kind) {
            case 0:
                super.onData(data);
                this.profile = (ContainerProfilePermissions)data;
                break;
            default:
                super.onData(data);
                this.profile = (ContainerProfileSport)data;
                this.rowViews = new ArrayList<>();
                this.rowContainers = new ArrayList<>();
                this.rowRemoveButtons = new ArrayList<>();
        }
    }

    @Override
    public void markLoaded() {
        // The sport list can only be laid out once loading is complete, so the sport page rebuilds
        // it here after the inherited handling.
        switch (this.kind) {
            case 1:
                super.markLoaded();
                this.rebuildSportList();
                break;
            default:
                super.markLoaded();
        }
    }

    @Override
    public final void initListeners() {
        switch (this.kind) {
            case 0: {
                super.initListeners();
                // Strain row has no switch, so only its info button is kept, and later rows chain
                // from the bottom value in slot 2.
                Object[] row1 = this.addRow(this.getContentBottom(), Strings.get(R.string.profile_permissions_strain_title),
                        Strings.get(R.string.profile_permissions_strain_text), false);
                this.headerView = (View)row1[1];
                // Sections are separated by spacing40, while the pushes and mails rows under
                // one title use a single grid unit.
                Object[] row2 = this.addRow(((Integer)row1[2]).intValue() + ThemeResources.spacing40,
                        Strings.get(R.string.profile_permissions_notifications_title),
                        Strings.get(R.string.profile_permissions_pushes_text), true);
                // Slot 1 is the info button and slot 0 the switch; the mails row has no title, so
                // it has no info button.
                this.rowViews = (View)row2[1];
                this.rowRemoveButtons = (CompoundButton)row2[0];
                Object[] row3 = this.addRow(((Integer)row2[2]).intValue() + ThemeResources.spacing8, null,
                        Strings.get(R.string.profile_permissions_mails_text), true);
                this.switchRow = (CompoundButton)row3[0];
                Action healthAction = ((ContainerProfilePermissions)this.profile).healthAction;
                // The health row appears only when the health action exists and perform(null,
                // true) returns true; otherwise toggleSwitch and rowContainers stay null.
                if(healthAction != null && healthAction.perform(null, true)) {
                    Object[] row = this.addRow(((Integer)row3[2]).intValue() + ThemeResources.spacing40,
                            Strings.get(R.string.profile_permissions_health_title),
                            Strings.get(R.string.profile_permissions_health_text), true);
                    this.rowContainers = (View)row[1];
                    this.toggleSwitch = (CompoundButton)row[0];
                }
                break;
            }
            default: {
                TextParams desc;
                super.initListeners();
                // The search field is only created here; its position and visibility are set by
                // rebuildSportList.
                ErrorEditText searchField = this.createInputField(this.contentView, R.string.profile_sport_search);
                this.headerView = searchField;
                ExerciseUtils.applyInputType(searchField, 2);
                // The switch row is built at y 0 and positioned later by rebuildSportList.
                this.switchRow = new FramedView(this.getContext(), null, null);
                this.contentView.addView((FramedView) this.switchRow);
                ((FramedView) this.switchRow).setFrameBounds(this.defaultPadding(), 0, this.contentView.getBounds().width - this.defaultPadding() * 2, 0);
                SwitchCompat compat = this.createSwitch((FramedView) this.switchRow);
                this.toggleSwitch = compat;
                // Right-aligns the switch inside the row; the label then gets the width up to one
                // grid unit before it.
                FrameParams.setViewFrame(compat, FrameParams.fromView(compat).offset(((FramedView) this.switchRow).getBounds().width - this.toggleSwitch.getLayoutParams().width, 0));
                desc = new TextParams();
                Goal exclusiveSport = ((ContainerProfileSport)this.profile).primarySport;
                // The label shows the exclusive sport's name, or no text when the profile has no
                // exclusive sport.
                desc.text = exclusiveSport != null ? exclusiveSport.label : null;
                desc.frame = new FrameParams(0, 0, FrameParams.frameOf(this.toggleSwitch).leftMargin - ThemeResources.spacing8, 99999);
                desc.color = ThemeResources.colorWhiteAlpha80;
                View idxLabel = this.createLabel((FramedView) this.switchRow, desc);
                FrameParams switchLabelFrame = ((FramedView) this.switchRow).getFrame();
                // Row height is the taller of switch and label, and both are then centred on that
                // height.
                switchLabelFrame.height = Math.max(this.toggleSwitch.getLayoutParams().height, idxLabel.getLayoutParams().height);
                ((FramedView) this.switchRow).setFrame(switchLabelFrame);
                SwitchCompat switchView = (SwitchCompat) this.toggleSwitch;
                int _x = FrameParams.centerOf(switchView).x;
                int _y = ((FramedView) this.switchRow).getBounds().centerY();
                if(switchView != null) {
                    FrameParams.centerViewAt(switchView, _x, _y);
                }

                FrameParams.centerViewAt(idxLabel, FrameParams.centerOf(idxLabel).x, ((FramedView) this.switchRow).getBounds().centerY());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable e) {
        switch (this.kind) {
            case 1:
                // Only edits in the search field update the model; other fields are handled
                // elsewhere.
                if(this.focusedEditText == (ErrorEditText) this.headerView) {
                    String text;
                    if(e != null) {
                        text = e.toString();
                    } else {
                        text = null;
                    }

                    // An empty field is stored as null, so search is either null or non-empty
                    // text.
                    if(text != null && text.length() == 0) {
                        text = null;
                    }

                    ((ContainerProfileSport)this.profile).search = text;
                    ((ContainerProfileSport)this.profile).notifyChange("search");
                }
            default:
        }
    }

    @Override
    public final void onUpdate() {
        switch (this.kind) {
            case 0:
                super.onUpdate();
                // Switches mirror the profile's flags without firing onCheckedChanged, so syncing
                // never reruns the actions.
                this.setCheckedSilently((CompoundButton)this.rowRemoveButtons, ((ContainerProfilePermissions)this.profile).pushEnabled);
                this.setCheckedSilently((CompoundButton)this.switchRow, ((ContainerProfilePermissions)this.profile).mailEnabled);
                if(this.toggleSwitch != null) {
                    this.setCheckedSilently(this.toggleSwitch, ((ContainerProfilePermissions)this.profile).healthEnabled);
                }
                break;
            default:
                super.onUpdate();
                // Writes the model's search text into the field through setTextIfChanged rather
                // than setting it directly.
                FormPageView.setTextIfChanged(((ContainerProfileSport)this.profile).search, ((ErrorEditText)this.headerView));
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (this.kind) {
            case 0:
                // Each switch runs its own profile action; the checked value is not passed on.
                if(button == (CompoundButton)this.rowRemoveButtons) {
                    ((ContainerProfilePermissions)this.profile).pushAction.execute();
                } else if(button == (CompoundButton)this.switchRow) {
                    ((ContainerProfilePermissions)this.profile).mailAction.execute();
                } else if(button == this.toggleSwitch && ((ContainerProfilePermissions)this.profile).healthAction != null) {
                    ((ContainerProfilePermissions)this.profile).healthAction.execute();
                }
                break;
            default:
                // Only user toggles reach here because rebuildSportList sets the switch with the
                // listener detached: on adds the exclusive sport, off removes it.
                if(button == (SwitchCompat)this.toggleSwitch) {
                    Action action;
                    if(checked) {
                        action = ((ContainerProfileSport)this.profile).addCallback;
                    } else {
                        action = ((ContainerProfileSport)this.profile).removeCallback;
                    }

                    if(action != null) {
                        action.perform(((ContainerProfileSport)this.profile).primarySport, false);
                    }
                }
        }
    }

    @Override
    public final void onStateChanged(Observable obs, String key, Object oldValue, Object newValue) {
        switch (this.kind) {
            case 0:
                super.onStateChanged(obs, key, oldValue, newValue);
                if(obs == (ContainerProfilePermissions)this.profile) {
                    // Any of the three permission flags re-syncs every switch through onUpdate.
                    if(key.equals("isPushesEnabled")) {
                        this.onUpdate();
                    }

                    if(key.equals("isMailsEnabled")) {
                        this.onUpdate();
                    } else if(key.equals("isHealthEnabled")) {
                        this.onUpdate();
                    }
                }
                break;
            default:
                super.onStateChanged(obs, key, oldValue, newValue);
                if(obs == (ContainerProfileSport)this.profile) {
                    // search only refreshes the field; the list rebuild waits for sportsSearch,
                    // and a change of selection needs both the rebuild and the field sync.
                    if(key.equals("search")) {
                        this.onUpdate();
                    } else if(key.equals("sportsSearch")) {
                        this.rebuildSportList();
                    } else if(key.equals("sportsSelected")) {
                        this.rebuildSportList();
                        this.onUpdate();
                    }
                }
        }
    }

    @Override
    public final void onViewClick(View view) {
        switch (this.kind) {
            case 0:
                super.onViewClick(view);
                // Info buttons are told apart by identity; a missing health row leaves
                // rowContainers null, so no click matches it.
                if(view == this.headerView) {
                    this.showInfo(view, R.string.profile_permissions_strain_info);
                } else if(view == (View)this.rowViews) {
                    this.showInfo(view, R.string.profile_permissions_notifications_info);
                } else if(view == (View)this.rowContainers) {
                    this.showInfo(view, R.string.profile_permissions_health_info);
                }
                break;
            default:
                // Badge and remove-button clicks are consumed here without the inherited handling;
                // any other view goes to super.
                if(!((ArrayList) this.rowViews).contains(view)) {
                    if(((ArrayList) this.rowRemoveButtons).contains(view)) {
                        int idx;
                        // Remove buttons were added in selectedSports order, so the button's index
                        // picks the sport of its row.
                        idx = ((ArrayList) this.rowRemoveButtons).indexOf(view);
                        ((ContainerProfileSport)this.profile).removeCallback.perform(((ContainerProfileSport)this.profile).selectedSports.get(idx), false);
                    } else {
                        super.onViewClick(view);
                    }
                } else {
                    int idx;
                    // The badge's index picks the search result at the same position, which
                    // addCallback then adds.
                    idx = ((ArrayList) this.rowViews).indexOf(view);
                    ((ContainerProfileSport)this.profile).addCallback.perform(((ContainerProfileSport)this.profile).searchResults.get(idx), false);
                }
        }
    }
}
