package app.widget;

import android.view.View;

/**
 * Routes a click on a FramedView to its onViewClick.
 */
public final class ClickHandler implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (view instanceof FramedView) {
            ((FramedView) view).onViewClick(view);
        }
    }
}
