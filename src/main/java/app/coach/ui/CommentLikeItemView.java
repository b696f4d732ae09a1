/*
 * One list view class serves two feeds, picked by kind: 0 for comments, any other value for likes.
 * Each override branches on kind to choose the empty-list string, the container type that the data
 * from onData is cast to, the badge icon, the state change that triggers a refresh and the action
 * run when the badge is clicked. Every branch calls the superclass method first. onData must have
 * stored list before onUpdate or a badge click, since both cast it and read from it.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerComments;
import de.belrilia.android.valueObjects.ContainerLikes;
import de.belrilia.android.valueObjects.ContainerList;

import app.model.Observable;
import app.model.TrainingSession;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.ShapeKind;
import app.widget.ViewSpec;

public final class CommentLikeItemView extends ListContainerView {
    public ButtonView button;
    /**
     * Set by onData; it holds a ContainerComments for kind 0 and a ContainerLikes otherwise.
     */
    public ContainerList list;
    /**
     * Final and fixed at construction, so every callback takes the same branch for the life of the
     * view.
     */
    public final int kind;

    public CommentLikeItemView(TrainingSession container, FrameParams frame, Context context, int kind) {
        // kind must be set before the super constructor builds the views
        this.kind = kind;
        super(container, frame, context);
    }

    @Override
    public final Integer getEmptyMessageId() {
        // Text shown for an empty list: the comment message for kind 0, the like message for
        // anything else.
        switch (kind) {
            case 0: {
                return R.string.feed_comment_empty;
            }
            default:
                return R.string.feed_like_empty;
        }
    }

    @Override
    public final void onData(Object data) {
        switch (kind) {
            case 0: {
                // The superclass handles the data first; the cast then throws ClassCastException
                // if the data isn't the container type for this kind.
                super.onData(data);
                list = (ContainerComments) data;
                return;
            }
            default: {
                super.onData(data);
                list = (ContainerLikes) data;
                return;
            }
        }
    }

    @Override
    public final void initListeners() {
        switch (kind) {
            case 0: {
                super.initListeners();
                final ViewSpec b = new ViewSpec();
                b.shape = ShapeKind.icon;
                b.alignment = IconName.commentLines;
                b.cornerRadius = ThemeResources.scaledTextSizeB;
                b.marginTop = b.marginStart = ThemeResources.spacing8;
                b.fillColor = ThemeResources.colorAccent;
                // The badge is an accent-filled icon inset spacing8 from the top and start; it
                // becomes the navigation item's container, and the item's height follows the
                // badge's height.
                button = addBadge(b);
                navigationItem.container = button;
                navigationItem.height = button.getParameters().height;
                return;
            }
            default: {
                super.initListeners();
                final ViewSpec b = new ViewSpec();
                b.shape = ShapeKind.icon;
                b.alignment = IconName.thumbsUp;
                b.cornerRadius = ThemeResources.scaledTextSizeB;
                b.marginTop = b.marginStart = ThemeResources.spacing8;
                b.fillColor = ThemeResources.colorAccent;
                button = addBadge(b);
                navigationItem.container = button;
                navigationItem.height = button.getParameters().height;
                return;
            }
        }
    }

    @Override
    public final void onUpdate() {
        switch (kind) {
            case 0: {
                super.onUpdate();
                // The button's selected state mirrors loading2, the own comment or like.
                button.setSelected(((ContainerComments) list).loading2);
                return;
            }
            default: {
                super.onUpdate();
                button.setSelected(((ContainerLikes) list).loading2);
                return;
            }
        }
    }

    @Override
    public final void onStateChanged(Observable observable, String change, Object oldValue, Object newValue) {
        switch (kind) {
            case 0: {
                super.onStateChanged(observable, change, oldValue, newValue);
                // Only the list's own isCommented change refreshes the view; every other change
                // goes only to the superclass.
                if (observable == (ContainerComments) list) if (change.equals("isCommented")) {
                    onUpdate();
                }
                return;
            }
            default: {
                super.onStateChanged(observable, change, oldValue, newValue);
                // Likes follow the same rule, keyed on isLiked.
                if (observable == (ContainerLikes) list) if (change.equals("isLiked")) {
                    onUpdate();
                }
                return;
            }
        }
    }

    @Override
    public final void onViewClick(View view) {
        switch (kind) {
            case 0: {
                super.onViewClick(view);
                // A badge click runs the list's onComment action after the superclass has handled
                // the click.
                if (view == button) {
                    ((ContainerComments) list).onComment.execute();
                }
                return;
            }
            default: {
                super.onViewClick(view);
                // A badge click runs the list's onLike action in the same way.
                if (view == button) {
                    ((ContainerLikes) list).onLike.execute();
                }
                return;
            }
        }
    }
}
