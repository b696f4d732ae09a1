// Bridge for the shrunk name of androidx PagerAdapter: the app's adapters override the short
// names, which the real adapter methods hand on to.
package U;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class a_2 extends PagerAdapter {
    public abstract void a(ViewGroup container, Object object);

    public abstract int b();

    public abstract Object d(ViewGroup container, int position);

    public abstract boolean e(Object object, View view);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, object);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return d(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return e(object, view);
    }
}
