/*
 * Shows coach statistics with three text tabs and a row of bordered period buttons (week, coach,
 * overall) that choose which period the statistics cover. onData takes the container, and
 * initListeners then builds the tabs and lays the buttons out left to right below the indicator.
 * layoutContent pushes the scroll view below the buttons, and onUpdate marks the button whose
 * period matches statistics.level. Clicks on the first two tabs go to the container's callbacks,
 * and a click on a period button changes the level.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import app.util.Strings;
import app.training.ProgressPeriod;
import app.ui.theme.ThemeResources;
import app.fitness.codes.WorkoutCodes;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.ViewSpec;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachStatistics;

import java.util.ArrayList;

public final class CoachStatisticsPage extends StatisticsScreen
{
   public FramedView weekTab;
   public FramedView infoTab;
   public ArrayList<ButtonView> tabs;
   public ContainerCoachStatistics statisticsContainer;

   @Override
   public final void onData(Object data)
   {
      super.onData(data);
      // Any data that is not a ContainerCoachStatistics makes this cast throw ClassCastException.
      statisticsContainer = (ContainerCoachStatistics)data;
      statistics = statisticsContainer.statistics;
      // The list starts empty here, so onData has to run before initListeners adds buttons to it
      // and before onUpdate or layoutContent read it.
      tabs = new ArrayList<>();
   }

   @Override
   public final void initListeners()
   {
      super.initListeners();
      weekTab = addTab(Strings.get(R.string.coach_statistics_tab_week));
      infoTab = addTab(Strings.get(R.string.coach_statistics_tab_info));
      // Only the third tab is selected; the first two are kept in fields so onViewClick can tell
      // them apart.
      selectTab(addTab(Strings.get(R.string.coach_statistics_tab_statistics)));
      // Each button's left edge; it starts at the page padding and moves past every placed button.
      int left = defaultPadding();


      ProgressPeriod[] types = {
            ProgressPeriod.week,
            ProgressPeriod.coach,
            ProgressPeriod.overall,
      };

      for (ProgressPeriod type: types)
      {
         ViewSpec spec = new ViewSpec();
         spec.parent = this;
         spec.shape = ShapeKind.border;

         switch (type)
         {
         case week:
            spec.text = Strings.get(R.string.statistics_type_week);
            break;
         case coach:
            spec.text = Strings.get(R.string.statistics_type_coach);
            break;
         case overall:
            spec.text = Strings.get(R.string.statistics_type_overall);
            break;
         default:
            spec.text = "???";
            break;
         }
         ButtonView button = addBadge(spec);
         tabs.add(button);

         FrameParams frame = button.getBounds();
         // Every button uses the same top, the indicator's bottom edge, so the buttons form one
         // row.
         int top = indicator.getFrame().bottom();
         button.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, top, frame, left));
         // The tag is what onUpdate and onViewClick compare with statistics.level.
         button.setTag(type);

         // Leaves a gap of one spacing8 before the next button.
         left = button.getFrame().right() + ThemeResources.spacing8;
      }
   }

   @Override
   public final void onUpdate()
   {
      super.onUpdate();
      for (ButtonView button: tabs)
      {
         // Enum values compare by identity, so only the button tagged with the current level is
         // selected.
         button.setSelected(button.getTag() == statisticsContainer.statistics.level);
      }
   }

   @Override
   public final String getDescription()
   {
      return Strings.get(R.string.tab_button_coach);
   }

   @Override
   public final void layoutContent()
   {
      super.layoutContent();
      if (scrollView != null && tabs.size() > 0)
      {
         // the scroll view starts below the period buttons
         FrameParams frame = FrameParams.frameOf(scrollView);
         ButtonView last = (ButtonView)WorkoutCodes.getFromEnd(1, tabs);

         frame.topMargin = last.getFrame().bottom();
         // The scroll view fills the rest of the page: with a bounds height of 800 and a button
         // bottom of 120, it gets a height of 680.
         frame.height = getBounds().height - frame.topMargin;
         FrameParams.setViewFrame(scrollView, frame);
      }
   }

   @Override
   public final void onViewClick(View view)
   {
      super.onViewClick(view);
      if (view == weekTab)
      {
         FramedView.notifyCallback(statisticsContainer.onPrevious, null);
      }
      else if (view == infoTab)
      {
         FramedView.notifyCallback(statisticsContainer.onNext2, null);
      }
      else if (view.getTag() instanceof ProgressPeriod)
      {
         ProgressPeriod period = (ProgressPeriod)view.getTag();
         // Clicking the period that is already selected returns early, so onSkip does not run
         // again.
         if (period == statisticsContainer.statistics.level)
         {
            return;
         }
         statisticsContainer.statistics.level = period;
         statisticsContainer.statistics.onSkip.execute();
         onUpdate();
      }
   }

   public CoachStatisticsPage(Context context, FrameParams position, Object data)
   {
      super(context, position, data);
   }
}
