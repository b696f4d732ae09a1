/*
 * Shows a comment in a feed on top of UserItemView's avatar and subtitle. It adds a right-aligned
 * modified label, the comment body, and pencil and trash-can icon buttons. onContainerChanged
 * shows each part only when the ContainerComment calls for it, stacks the body under the avatar
 * and lines the buttons up right to left under the body. Taps are hit-tested against the two
 * buttons on release in dispatchTouchEvent and routed through onViewClick to the comment's onEdit
 * or onDelete callback.
 */
package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.model.TrainingSession;
import app.util.Strings;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.ViewSpec;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerComment;

import java.util.ArrayList;

public final class CommentItemView extends UserItemView
{
    public TextView bodyView, modifiedLabel ;
    public ButtonView editButton, deleteButton ;

    //--------------------------------------------------------------------------------------------//

    public CommentItemView(Context context, FrameParams params, Object data)
    {
        super(context, params, data);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void initListeners()
    {
        super.initListeners();
        TextParams labelParams = new TextParams() ;
        labelParams.typeface = ThemeResources.lightTypeface ;
        labelParams.textSize = ThemeResources.textSize13 ;
        labelParams.gravity = Gravity.RIGHT ;
        labelParams.color = ThemeResources.colorWhiteAlpha80 ;
        modifiedLabel = FramedView.addText(getContext(), this, labelParams);
        TextParams bodyParams = new TextParams() ;
        bodyParams.typeface = ThemeResources.lightTypeface ;
        bodyParams.textSize = ThemeResources.textSizeA ;
        bodyParams.color = ThemeResources.colorWhite ;
        bodyView = FramedView.addText(getContext(), this, bodyParams);
        ViewSpec editSpec = new ViewSpec() ;
        editSpec.parent = this ;
        editSpec.shape = ShapeKind.icon ;
        editSpec.icon = IconName.pencil ;
        editSpec.textSize = ThemeResources.textSize20 ;
        editSpec.color = ThemeResources.colorAccent ;
        // Both icon buttons come from addBadge with the same size and accent color and differ only
        // in icon.
        editButton = addBadge(editSpec);
        ViewSpec deleteSpec = new ViewSpec() ;
        deleteSpec.parent = this ;
        deleteSpec.shape = ShapeKind.icon ;
        deleteSpec.icon = IconName.trashCan ;
        deleteSpec.textSize = ThemeResources.textSize20 ;
        deleteSpec.color = ThemeResources.colorAccent ;
        deleteButton = addBadge(deleteSpec);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        // Only the release of a touch is checked, and only against the edit and delete buttons. A
        // hit is handled here and consumed, while any other event, including the earlier down and
        // move events, goes through the normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            View _view = FramedView.findViewAt(this, new Point2((int) event.getX(),
                    (int) event.getY()), new View[]{editButton, deleteButton}) ;
            if (_view != null)
            {
                onViewClick(_view) ;
                return(true) ;
            }
        }
        return(super.dispatchTouchEvent(event)) ;
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final ArrayList getLayoutViews()
    {
        // Appends to the list from UserItemView, so the base entries stay first.
        ArrayList list = super.getLayoutViews() ;
        list.add((TextView) modifiedLabel) ;
        list.add((TextView) bodyView) ;
        list.add((ButtonView) editButton) ;
        list.add((ButtonView) deleteButton) ;
        return(list) ;
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void onContainerChanged(TrainingSession container)
    {
        // The base binding runs first because the positions below read avatar and subtitleView.
        super.onContainerChanged(container) ;
        // Containers that are not comments keep only the base content, and these views are left
        // unchanged.
        if (!(this.container instanceof ContainerComment))
            return ;
        ContainerComment data = (ContainerComment) this.container ;

        // The label is hidden unless the comment has a date. When it is shown, it sits at the
        // inner right edge with its top at the avatar's vertical center, and the subtitle is
        // raised by half its own height.
        modifiedLabel.setVisibility(View.GONE) ;
        if (data.date != null)
        {
            modifiedLabel.setVisibility(View.VISIBLE) ;
            FeedItemView.setTextFitted(modifiedLabel, Strings.get(R.string.feed_comment_modified),
                    getBounds().width);
            modifiedLabel.setLayoutParams(FrameParams.fromView(modifiedLabel)
                    .offset(getBounds().width - padding - modifiedLabel.getLayoutParams().width,
                            avatar.getCenter().y));
            subtitleView.setLayoutParams(FrameParams.frameOf(subtitleView)
                    .offset(0, -subtitleView.getLayoutParams().height / 2));
        }
        // Each button is visible only when its callback exists and perform(null, true) returns
        // true for it.
        deleteButton.setVisibility((data.onDelete != null && data.onDelete.perform(null, true)
                ? View.VISIBLE : View.GONE)) ;
        editButton.setVisibility((data.onEdit != null && data.onEdit.perform(null, true)
                ? View.VISIBLE : View.GONE)) ;
        bodyView.setVisibility((data.text != null ? View.VISIBLE : View.GONE)) ;
        // The body is fitted to the inner width and placed spacing8 below the avatar's bottom.
        if (bodyView.getVisibility() == View.VISIBLE)
        {
                FeedItemView.setTextFitted(bodyView, data.text, getBounds().width - 2 * padding) ;
                bodyView.setLayoutParams(FrameParams.fromView(bodyView).offset(padding,
                        avatar.getFrame().bottom() + ThemeResources.spacing8)) ;
        }

        // Buttons are placed right to left from the inner right edge, at the body's bottom.
        // Example: width 400, padding 16, a delete button 30 wide and spacing8 8 put delete at
        // 354, and edit's right edge then lands at 338.
        int extra = getBounds().width - padding ;
        if (deleteButton.getVisibility() == View.VISIBLE)
        {
            deleteButton.setVisibility(View.VISIBLE) ;
            deleteButton.setFrame(deleteButton.getBounds().offset(
                    extra - deleteButton.getFrame().width, FrameParams.frameOf(bodyView).bottom()));
            extra = deleteButton.getFrame().leftMargin - 2 * ThemeResources.spacing8 ;
        }
        if (editButton.getVisibility() == View.VISIBLE)
        {
            editButton.setVisibility(View.VISIBLE) ;
            editButton.setFrame(editButton.getBounds().offset(
                    extra - editButton.getFrame().width, FrameParams.frameOf(bodyView).bottom()));
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void onViewClick(View view)
    {
        // Each button passes its callback to FramedView.notifyCallback with a null argument.
        if (view == editButton)
            FramedView.notifyCallback(((ContainerComment) container).onEdit, null) ;
        else if (view == deleteButton)
            FramedView.notifyCallback(((ContainerComment) container).onDelete, null) ;
    }

    //--------------------------------------------------------------------------------------------//

}
