/*
 * Feeds a ListView with TrainingSession containers and picks one row view class for each kind of
 * container. getItemViewType and getView both go through containerViewType, so the ListView only
 * hands back a recycled row that was built for the same type, and getView then only rebinds it.
 * The item list is the same object given to ArrayAdapter. The owning screen refills it in place
 * and then calls notifyDataSetChanged. Row taps come back to onClick, which reaches the screen
 * through the MultiTask target.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.api.MultiTask;
import app.model.TrainingSession;
import app.widget.FrameParams;
import app.widget.FramedView;

import de.belrilia.android.valueObjects.ContainerChallenge2;
import de.belrilia.android.valueObjects.ContainerComment;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerFeed;
import de.belrilia.android.valueObjects.ContainerFeedsNotification;
import de.belrilia.android.valueObjects.ContainerListButton;
import de.belrilia.android.valueObjects.ContainerListText;
import de.belrilia.android.valueObjects.ContainerPinsRow;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.ContainerUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class ContainerListAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * This is the same list object the ArrayAdapter base holds, so clearing and refilling it
     * changes what the adapter sees without building a new adapter.
     */
    public final List items;
    public final MultiTask listener;
    public final int padding;
    /**
     * ListContainerView.rebindItems fills this with each container class and the order in which it
     * first appears. Example: containers of classes Text, Feed, Text give Text→0 and Feed→1.
     */
    public final HashMap typeIndex;

    public ContainerListAdapter(Context context, MultiTask listener, int padding) {
        this(context, listener, padding, new ArrayList());
    }

    // The backing list is shared with the adapter so it can be refilled in place
    private ContainerListAdapter(Context context, MultiTask listener, int padding, List items) {
        // getView below builds each row itself instead of inflating a layout from this resource
        // id.
        super(context, -1, items);
        this.items = items;
        this.listener = listener;
        this.padding = padding;
        this.typeIndex = new HashMap();
    }

    @Override
    public final void onClick(View view) {
        // The listener is copied to a local and null-checked. With a null listener, taps do
        // nothing.
        MultiTask listener = this.listener;
        if (listener != null) {
            // The clicked view is the row itself, because getView registers this adapter as the
            // click listener on each new row.
            TrainingSession container = ((FeedItemView) view).getContainer();
            // The MultiTask target must be a ListContainerView. rebindItems creates the task with
            // the screen as its target.
            ListContainerView screen = (ListContainerView) listener.target;
            // The scroll position is saved before the callback runs, so a later rebindItems can
            // bring the list back to the same row.
            screen.saveScrollPosition();
            FramedView.notifyCallback(screen.listContainer.callback, container);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        List list = this.items;
        TrainingSession item = (TrainingSession) list.get(position);
        int n = list.size();
        TrainingSession next = null;
        // next stays null for the last row, so the separator checks below see no following item.
        if (position < n - 1) {
            next = (TrainingSession) list.get(position + 1);
        }
        FeedItemView itemView;
        // A non-null convertView comes from rows of the same view type, so the cast holds only
        // while getViewTypeCount covers every value containerViewType returns.
        if (convertView != null) {
            itemView = (FeedItemView) convertView;
        } else {
            switch (ContainerListAdapter.containerViewType(item)) {
                case 1: {
                    ListTextView textView = new ListTextView(this.getContext(), null, null);
                    itemView = textView;
                    // Style 0 means no font has been applied yet, so the first bind of this row
                    // always applies the item's style.
                    textView.lastTextStyle = 0;
                    break;
                }
                case 2:
                    itemView = new ListButtonItemView(this.getContext(), null, null);
                    break;
                case 3: {
                    ItemView rowView = new ItemView(this.getContext(), null, null, 0);
                    itemView = rowView;
                    // Only the type 3 component row gets these lists here. The other
                    // ItemView modes do not.
                    rowView.imageView = new ArrayList();
                    rowView.badgeView = new ArrayList();
                    break;
                }
                case 4:
                    itemView = new TestView(this.getContext(), null, null);
                    break;
                case 5:
                    // Ended challenges (5) and upcoming ones (6) share ChallengeItemView2, told
                    // apart by its last argument.
                    itemView = new ChallengeItemView2(this.getContext(), null, null, 1);
                    break;
                case 6:
                    itemView = new ChallengeItemView2(this.getContext(), null, null, 0);
                    break;
                case 7:
                    itemView = new ChallengeItemView(this.getContext(), null, null);
                    break;
                case 8:
                    itemView = new CommentItemView(this.getContext(), null, null);
                    break;
                case 9:
                    itemView = new UserItemView(this.getContext(), null, null);
                    break;
                case 10:
                    // Pins rows use ItemView mode 2 and feed notifications use mode 1. Mode 0 is
                    // the component row above.
                    itemView = new ItemView(this.getContext(), null, null, 2);
                    break;
                case 11:
                    itemView = new FeedItemView2(this.getContext(), null, null);
                    break;
                case 12:
                    itemView = new ItemView(this.getContext(), null, null, 1);
                    break;
                default:
                    // Type 0 covers every container that no check in containerViewType matches.
                    itemView = new FeedItemView(this.getContext(), null, null);
                    break;
            }
        }
        // Only fresh rows get the listener, because a recycled row already has this adapter
        // registered.
        if (convertView == null) {
            itemView.setOnClickListener(this);
        }
        // The width follows the parent list's frame, and the height is passed as 0.
        itemView.setFrame(new FrameParams(0, 0, FrameParams.fromView(parent).width, 0));
        // first and last are set before the separator logic, which reads last.
        itemView.setFirst(position == 0);
        itemView.setLast(position == list.size() - 1);
        // Separators are hidden after the last row and next to header texts and buttons
        itemView.setSeparatorVisible(!itemView.last);
        itemView.setSeparatorVisible(itemView.separatorVisible && !(item instanceof ContainerListText && ((ContainerListText) item).style == 1) && !(next instanceof ContainerListText && ((ContainerListText) next).style == 1));
        itemView.setSeparatorVisible(itemView.separatorVisible && !(item instanceof ContainerListButton) && !(next instanceof ContainerListButton));
        itemView.setPadding(this.padding);
        itemView.setContainer(item);
        itemView.show();
        return itemView;
    }

    @Override
    public final int getViewTypeCount() {
        // Types run from 0 to 12, so the count is 13. It must stay above the largest value
        // containerViewType returns.
        return 13;
    }

    @Override
    public final long getItemId(int n) {
        // The position is used as the id, so ids change whenever the list is refilled or
        // reordered.
        return n;
    }

    @Override
    public final int getItemViewType(int n) {
        // This must agree with the type getView builds for the same position, or a recycled row of
        // another class would be cast.
        return ContainerListAdapter.containerViewType((TrainingSession) this.items.get(n));
    }

    // Challenges are split into ended, upcoming and running ones
    public static int containerViewType(TrainingSession item) {
        // The checks run in order and the first match wins.
        if (item instanceof ContainerListText) {
            return 1;
        }
        if (item instanceof ContainerListButton) {
            return 2;
        }
        if (item instanceof ContainerComponent) {
            return 3;
        }
        if (item instanceof ContainerTest) {
            return 4;
        }
        if (item instanceof ContainerChallenge2) {
            ContainerChallenge2 challenge = (ContainerChallenge2) item;
            // The current time is read on each call, so a challenge's type can change between
            // calls as its dates pass. endDate and startDate must be non-null. Example: a
            // challenge that started yesterday and ends tomorrow is neither ended nor upcoming, so
            // it gets 7.
            Date date = new Date();
            if (challenge.endDate.before(date)) {
                return 5;
            }
            if (challenge.startDate.after(date)) {
                return 6;
            }
            return 7;
        }
        if (item instanceof ContainerComment) {
            return 8;
        }
        if (item instanceof ContainerUser) {
            return 9;
        }
        if (item instanceof ContainerPinsRow) {
            return 10;
        }
        if (item instanceof ContainerFeed) {
            return 11;
        }
        if (item instanceof ContainerFeedsNotification) {
            return 12;
        }
        return 0;
    }
}
