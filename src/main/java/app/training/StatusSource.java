/*
 * Supplies status screen ids and, for each, a count, label and view.
 */
package app.training;

import android.view.View;

public interface StatusSource
{
    ScreenId[] getStatuses();

    int getCount(ScreenId statusId);
    String getLabel(ScreenId statusId);

    public View createView(ScreenId statusId);
}
