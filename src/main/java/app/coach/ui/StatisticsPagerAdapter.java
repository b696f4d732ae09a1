/*
 * Pages a fixed list of views: instantiateItem adds the view at a position to the container and
 * returns the view itself as the page object, isViewFromObject matches by identity, and
 * destroyItem removes the view again.
 */
package app.coach.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import app.pager.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class StatisticsPagerAdapter extends BasePagerAdapter
{
   /**
    * This is the list passed to the constructor, kept without a copy, so setPages also changes the
    * caller's list.
    */
   public final List<View> pages;

   @Override
   public void destroyItem(ViewGroup container, int position, Object object)
   {
      container.removeView((View)object);
   }

   @Override
   public int getCount()
   {
      return pages.size();
   }

   @Override
   public int getItemPosition(Object object)
   {
      return -2;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position)
   {
      View view = pages.get(position);
      container.addView(view);
      return view;
   }

   @Override
   public boolean isViewFromObject(View view, Object o)
   {
      return view == o;
   }

   public StatisticsPagerAdapter(ArrayList<View> pages)
   {
      this.pages = pages;
   }

   public void setPages(ArrayList<View> pages)
   {
      this.pages.clear();
      this.pages.addAll(pages);
      // Tells the registered observer and then the observable that the pages changed.
      synchronized (this)
      {
         DataSetObserver dataObserver = this.dataObserver;
         if (dataObserver != null)
         {
            dataObserver.onChanged();
         }
      }
      observable.notifyChanged();
   }
}
