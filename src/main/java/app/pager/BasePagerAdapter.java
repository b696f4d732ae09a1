package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter whose subclasses announce their own changes: dataObserver is an observer told
 * directly, if one is set, and observable tells the pager through notifyDataSetChanged.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    public DataSetObserver dataObserver;
    public final DataSetObservable observable = new DataSetObservable() {
        @Override
        public void notifyChanged() {
            notifyDataSetChanged();
            super.notifyChanged();
        }
    };
}
