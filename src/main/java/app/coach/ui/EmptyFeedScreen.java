/*
 * Makes a list screen that differs from ListContainerView only in its empty-list message, which it
 * takes from the feed_empty string resource.
 */
package app.coach.ui;

import android.content.Context;

import app.model.TrainingSession;
import app.widget.FrameParams;

import de.belrilia.android.R;

public final class EmptyFeedScreen extends ListContainerView
{
    //--------------------------------------------------------------------------------------------//

    public EmptyFeedScreen(TrainingSession container, FrameParams params, Context context)
    {
        super(container, params, context);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final Integer getEmptyMessageId()
    {
        return(R.string.feed_empty) ;
    }

    //--------------------------------------------------------------------------------------------//

}
