// Shrunk name of androidx ViewPager.LayoutParams.
package U;

import androidx.viewpager.widget.ViewPager;

public class e_2 extends ViewPager.LayoutParams {
}
