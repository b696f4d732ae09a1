/*
 * Shows a ContainerList as a scrolling list, with an optional refresh button and an empty message.
 * onData stores the ContainerList, initListeners builds the views from it, and markLoaded fills
 * the adapter through rebindItems and then scrolls once to the focused container. A change to the
 * containers property and unload both save the scroll position and then call rebindItems, so the
 * first visible row and its offset survive refills and reloads. onUpdate keeps the refresh
 * button's enabled state and the empty message in line with the data.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.Action;
import app.api.MultiTask;
import app.model.Observable;
import app.model.TrainingSession;
import app.model.ViewHolderSet;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.ViewSpec;

import de.belrilia.android.valueObjects.ContainerList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListContainerView extends TabbedScreen implements AbsListView.RecyclerListener {

    /**
     * This is created only when the list has an onRefresh action. Otherwise it stays null, which
     * onUpdate checks.
     */
    public ButtonView actionButton;
    public ContainerList listContainer;
    public TextView emptyView;
    public ListView listView;
    /**
     * Stays true until markLoaded has made its one-time jump to the focused container.
     */
    public boolean scrollPending = true;
    /**
     * The first visible position and the pixel offset of its top. saveScrollPosition records them
     * and rebindItems restores them.
     */
    public int savedPosition;
    public int savedOffset;

    public ListContainerView(TrainingSession data, FrameParams frame, Context context) {
        super(context, frame, data);
    }

    @Override
    public void updateLoadingIndicator() {
        super.updateLoadingIndicator();
        // The empty message depends on the loading state, so it is refreshed here.
        this.onUpdate();
    }

    @Override
    public void layoutContent() {
        super.layoutContent();
        FrameParams frameParams = this.getBounds();
        // With tabs, the list starts two spacings below the bottom of the first tab and loses that
        // much height. Example: a tab bottom of 120 and spacing 8 give topMargin 136 and a height
        // 136 smaller.
        if (this.tabs.size() > 0) {
            int n = ((FramedView) this.tabs.get(0)).getFrame().bottom();
            frameParams.topMargin = n;
            frameParams.topMargin = n = ThemeResources.spacing * 2 + n;
            frameParams.height -= n;
        }
        FrameParams.setViewFrame(this.listView, frameParams);
        // The empty label sits over the list, inset by the default padding on both sides and
        // shortened by the larger of bottom inset and spacing. It reads the list's size after the
        // list frame is set above.
        FrameParams.setViewFrame(this.emptyView, new FrameParams(this.defaultPadding(), frameParams.topMargin, this.listView.getLayoutParams().width - this.defaultPadding() * 2, this.listView.getLayoutParams().height - Math.max(ThemeResources.bottomInset, ThemeResources.spacing)));
    }

    /**
     * Subclasses return a string resource id to show when the list is empty. null keeps the empty
     * label hidden.
     */
    public Integer getEmptyMessageId() {
        return null;
    }

    public final void rebindItems() {
        // Visible rows drop their containers first, even when the screen is not loaded, so no row
        // keeps an item that has been removed.
        for (int i = 0; i < this.listView.getChildCount(); ++i) {
            View view = this.listView.getChildAt(i);
            if (!(view instanceof FeedItemView)) continue;
            ((FeedItemView) view).setContainer(null);
        }
        if (!this.getIsLoaded()) {
            return;
        }
        if (this.listView.getAdapter() == null) {
            // The adapter is created on first use with MultiTask(3, this), so its onClick can
            // reach this screen through the target.
            this.listView.setAdapter(new ContainerListAdapter(this.getContext(), new MultiTask(3, this), this.defaultPadding()));
        }
        ContainerListAdapter containerListAdapter = (ContainerListAdapter) this.listView.getAdapter();
        ArrayList containers = this.listContainer.containers;
        List items = containerListAdapter.items;
        // The adapter's own backing list is refilled in place. A null containers list leaves it
        // empty.
        items.clear();
        if (containers != null) {
            items.addAll(containers);
        }
        // One view type index per container class, in order of first appearance
        HashMap typeIndex = containerListAdapter.typeIndex;
        typeIndex.clear();
        for (TrainingSession trainingSession : (List<TrainingSession>) items) {
            if (typeIndex.containsKey(trainingSession.getClass())) continue;
            typeIndex.put(trainingSession.getClass(), typeIndex.size());
        }
        containerListAdapter.notifyDataSetChanged();
        // The scroll is restored only for a saved position past the first row that still exists.
        // Example: savedPosition 5 needs at least 6 containers.
        if (this.savedPosition > 0 && (containers = this.listContainer.containers) != null && containers.size() > this.savedPosition) {
            this.listView.setSelectionFromTop(this.savedPosition, this.savedOffset);
        }
        this.onUpdate();
    }

    public final void saveScrollPosition() {
        // With no child rows there is nothing to measure, so the previous saved values stay.
        if (this.listView.getChildCount() == 0) {
            return;
        }
        View view = this.listView.getChildAt(0);
        this.savedPosition = this.listView.getFirstVisiblePosition();
        // The offset is the first child's top relative to the list's top padding, which is the
        // form setSelectionFromTop takes back.
        this.savedOffset = view != null ? view.getTop() - this.listView.getPaddingTop() : 0;
    }

    @Override
    public void onData(Object object) {
        super.onData(object);
        // initListeners reads listContainer.onRefresh, so this must run before it.
        this.listContainer = (ContainerList) object;
    }

    @Override
    public void markLoaded() {
        super.markLoaded();
        this.rebindItems();
        // The jump runs once per screen. Later loads keep the restored scroll position.
        if (this.scrollPending) {
            this.scrollPending = false;
            ContainerList listContainer = this.listContainer;
            TrainingSession focused = listContainer.focusedContainer;
            if (focused != null) {
                int index = listContainer.containers.indexOf(focused);
                // Index 0 needs no scroll, and -1 means the focused container is not in the list.
                if (index > 0) {
                    // Measures a temporary row to center the focused container
                    FeedItemView view = (FeedItemView) ((ContainerListAdapter) this.listView.getAdapter()).getView(index, null, this.listView);
                    // The offset is half the space left around the row. Example: a list 800 high
                    // and a row 200 high give 300, which centers the row.
                    this.listView.setSelectionFromTop(index, (FrameParams.frameOf(this.listView).height - FrameParams.frameOf(view).height) / 2);
                    // The measuring row is never added to the list, so it is detached from its
                    // container here, the same way a scrapped row is.
                    view.setContainer(null);
                }
            }
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        this.listView = new ListView(this.getContext());
        this.addView(this.listView);
        // Phase 1 screens let rows scroll under the bottom inset. The padding adds room at the
        // end, and turning clipToPadding off keeps rows drawn inside it.
        if (this.container.phase == 1 && ThemeResources.bottomInset > 0) {
            this.listView.setPadding(0, 0, 0, ThemeResources.bottomInset);
            this.listView.setClipToPadding(false);
        }
        this.listView.setBackgroundColor(ThemeResources.colorBackgroundDark);
        // With no list dividers, separators come only from the rows through setSeparatorVisible.
        this.listView.setDividerHeight(0);
        // This lets onMovedToScrapHeap detach containers from rows the list recycles.
        this.listView.setRecyclerListener(this);
        TextParams emptyParams = new TextParams();
        emptyParams.typeface = ThemeResources.regularTypeface;
        emptyParams.gravity = 17;
        emptyParams.textColor = ThemeResources.colorWhite;
        this.emptyView = this.addLabel(this, emptyParams);
        // The refresh button exists only when the ContainerList has an onRefresh action.
        if (this.listContainer.onRefresh != null) {
            ViewSpec spec = new ViewSpec();
            spec.shape = ShapeKind.icon;
            spec.icon = IconName.arrowRotateRight;
            spec.iconSize = ThemeResources.textSizeB;
            spec.marginStart = ThemeResources.spacing;
            spec.marginTop = ThemeResources.spacing;
            ButtonView button = this.actionButton = this.addButton(spec);
            CellSpec accessory = this.navigationItem;
            accessory.container = button;
            accessory.height = ThemeResources.spacing;
        }
    }

    @Override
    public final ViewHolderSet createNavigationArgs() {
        ViewHolderSet viewHolderSet = super.createNavigationArgs();
        viewHolderSet.first = this.listView;
        return viewHolderSet;
    }

    @Override
    public void unload() {
        super.unload();
        // The scroll position is saved while rows still exist, before rebindItems detaches their
        // containers and the adapter is removed. rebindItems restores it on the next load.
        this.saveScrollPosition();
        this.rebindItems();
        this.listView.setAdapter(null);
        this.listView.setOnItemClickListener(null);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // actionButton is non-null only when initListeners found an onRefresh action, so onRefresh
        // is set whenever this matches.
        if (view == this.actionButton) {
            this.listContainer.onRefresh.execute();
        }
    }

    @Override
    public final boolean hasScrollContent() {
        return false;
    }

    @Override
    public final void onMovedToScrapHeap(View view) {
        // A row entering the scrap heap releases its container, and getView sets a new one when
        // the row is reused.
        if (view instanceof FeedItemView) {
            ((FeedItemView) view).setContainer(null);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        ButtonView buttonView = this.actionButton;
        boolean bl = false;
        if (buttonView != null) {
            Action action = this.listContainer.onRefresh;
            // The button is enabled only when perform(null, true) on the refresh action returns
            // true. With no action, it is disabled.
            if (action != null && action.perform(null, true)) {
                bl = true;
            }
            buttonView.setEnabled(bl);
        }
        View view = this.emptyView;
        ArrayList containers = this.listContainer.containers;
        // The empty message only shows for a loaded, empty list that has one
        int visibility = this.listContainer.loading ? View.GONE : ((containers == null || containers.size() == 0) && this.getEmptyMessageId() != null ? View.VISIBLE : View.GONE);
        view.setVisibility(visibility);
        // The text is set only when the label is visible, which requires a non-null message id in
        // the check above.
        if (this.emptyView.getVisibility() == View.VISIBLE) {
            this.emptyView.setText(this.getEmptyMessageId().intValue());
        }
    }

    @Override
    public final View getScrollView() {
        return this;
    }

    @Override
    public void onStateChanged(Observable source, String property, Object oldValue, Object newValue) {
        super.onStateChanged(source, property, oldValue, newValue);
        // Only a change to this screen's own containers property triggers a refill, and the scroll
        // position is saved first so rebindItems can restore it. onUpdate runs here even when the
        // screen is not loaded, where rebindItems returns before calling it.
        if (source == this.listContainer && property.equals("containers")) {
            this.saveScrollPosition();
            this.rebindItems();
            this.onUpdate();
        }
    }
}
