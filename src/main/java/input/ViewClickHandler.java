package input;

import android.view.View;

/**
 * A view that handles clicks on its own child views.
 */
public interface ViewClickHandler {
    void onViewClick(View view);
}
