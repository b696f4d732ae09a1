/*
 * Builds and refreshes a page that presents one fitness test: a title with an approximate
 * duration, badges for the exercises' emphases and final counts, a grid of exercise video
 * previews, a warmup toggle, and state-dependent buttons and notices. onData stores the
 * ContainerTest and empties the per-exercise lists. updateLayout builds the content once, after
 * the page is loaded, and on every later call re-runs onUpdate and re-stacks the bottom controls.
 * onUpdate maps test.state and trainingInfo.version to the visibility of each view. Clicks are
 * routed in onViewClick to the test's actions and callbacks, or to tooltip overlays.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.Action;
import app.api.MultiTask;
import app.fitness.codes.WorkoutCodes;
import app.util.ExerciseUtils;
import app.model.Emphasis;
import app.model.Observable;
import app.model.OptionalCount;
import app.model.ProfileDraft;
import app.model.Seconds;
import app.model.TrainingSession;
import app.util.Strings;
import app.training.MeasureUnit;
import app.training.ScreenId;
import app.training.StatusSource;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.BarState;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.TutorialOverlay;
import app.widget.VideoPreviewView;
import app.widget.ViewSpec;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachTrainingBase;
import de.belrilia.android.valueObjects.ContainerExercise;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.ContainerTestExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class CoachTestView extends FormPageView implements StatusSource {
   /**
    * One VideoPreviewView per test step, in step order. markLoaded and unload forward to each one,
    * so onData must have created the list before either of them runs.
    */
   public ArrayList exerciseViews;
   /**
    * Clickable container frames, one per step. They share an index with exerciseViews, check,
    * lockView, blockedView and exerciseBottomFrames, because updateLayout appends to all of these
    * lists in the same loop iteration.
    */
   public ArrayList exerciseFrames;
   /**
    * Badges built from the steps' finalEntries titles. A badge's tag holds the count id when the
    * count has a description, and onViewClick uses that tag to find the count again.
    */
   public ArrayList testTagViews;
   /**
    * Badges built from the steps' emphasis names. A tagged badge carries the emphasis id. An
    * untagged one expands the badge list when clicked.
    */
   public ArrayList exerciseTagViews;
   public ButtonView startButton;
   public ButtonView resetButton;
   public ButtonView upgradeButton;
   public ButtonView upgradeIcon;
   /**
    * Check glyphs drawn on the per-exercise overlays, one per step.
    */
   public ArrayList check;
   /**
    * Lock glyphs drawn on the per-exercise overlays, one per step.
    */
   public ArrayList lockView;
   /**
    * Warning badges in the bottom-right corner of each exercise frame. A click shows the
    * blacklisted tooltip anchored to the frame at the same index.
    */
   public ArrayList blockedView;
   public SwitchCompat warmupSwitch;
   public TextView warmupSwitchLabel;
   public FramedView warmupFrame;
   /**
    * Set on the first updateLayout that runs while loaded, so the content views are built only
    * once.
    */
   public boolean laidOut;
   public TextView skippedLabel;
   public TextView futureLabel;
   public TextView upgradeLabel;
   /**
    * Stays null unless test.duration was non-null when the content was first built, and onUpdate
    * skips its refresh in that case.
    */
   public TextView durationText;
   public ContainerTest test;
   /**
    * Semi-transparent overlays with the same frame as each exercise frame. They are added to
    * contentView after the frame and are not clickable, so taps still reach the frame underneath.
    */
   public ArrayList exerciseBottomFrames;
   /**
    * Views below the badge area: count badges, exercise frames, their texts and their overlays. It
    * is passed to FramedView.animateIn when the emphasis badge list expands.
    */
   public ArrayList allViews;

   @Override
   public final void initListeners() {
      // Reads this.test below, so the test must already have been delivered through onData by the
      // time this runs.
      super.initListeners();
      this.startButton = this.createActionButton(R.string.test_button_start);
      this.upgradeButton = this.createActionButton(R.string.test_button_upgrade);
      int padding = this.defaultPadding();
      TextParams skippedParams = new TextParams();
      skippedParams.text = Strings.get(R.string.test_skipped_text);
      skippedParams.padding = padding;
      skippedParams.gravity = 17;
      int white = ThemeResources.colorWhite;
      skippedParams.color = white;
      this.skippedLabel = this.createTextView(this, skippedParams);
      TextParams futureParams = new TextParams();
      futureParams.text = Strings.get(R.string.test_future_text);
      futureParams.padding = padding;
      futureParams.gravity = 17;
      futureParams.color = white;
      this.futureLabel = this.createTextView(this, futureParams);
      TextParams upgradeParams = new TextParams();
      upgradeParams.text = Strings.get(R.string.test_upgrade_text);
      upgradeParams.padding = padding;
      upgradeParams.gravity = 17;
      upgradeParams.color = white;
      this.upgradeLabel = this.createTextView(this, upgradeParams);
      this.addView(this.warmupFrame = new FramedView(this.getContext(), (FrameParams)null, (Object)null));
      // Insets the warmup frame by padding on both sides. Its height starts at 0 and is set
      // further down, from the bottom of its text.
      this.warmupFrame.setFrameBounds(padding, 0, this.getBounds().width - padding * 2, 0);
      this.warmupFrame.setOnClickListener(this);
      TextParams checkParams = new TextParams();
      IconName checkIcon = IconName.check;
      checkParams.text = IconTypefaces.glyphFor(checkIcon);
      checkParams.font = IconTypefaces.typefaceFor(checkIcon);
      checkParams.textSize = ThemeResources.warmupCheckSize;
      checkParams.color = white;
      TextView checkView = FramedView.addText(this.getContext(), this.warmupFrame, checkParams);
      this.warmupSwitchLabel = checkView;
      // The check glyph and the switch both sit at the right edge of the warmup frame. onUpdate
      // shows only one of them, depending on version.
      FrameParams.setViewFrame(checkView, FrameParams.fromView(checkView).offset(this.warmupFrame.getBounds().width - this.warmupSwitchLabel.getLayoutParams().width, 0));
      SwitchCompat switchView = this.createSwitch(this.warmupFrame);
      this.warmupSwitch = switchView;
      FrameParams.setViewFrame(switchView, FrameParams.fromView(switchView).offset(this.warmupFrame.getBounds().width - this.warmupSwitch.getLayoutParams().width, 0));
      TextParams titleParams = new TextParams();
      titleParams.text = Strings.get(R.string.coach_module_warmup_title);
      // The text width is the smaller left edge of the switch and the check glyph, minus two
      // spacings, so the text never runs under either control at the right edge. The same width is
      // used for the body text below.
      titleParams.frame = new FrameParams(0, 0, Math.min(FrameParams.frameOf(this.warmupSwitch).leftMargin, FrameParams.frameOf(this.warmupSwitchLabel).leftMargin) - ThemeResources.spacing * 2, 0);
      titleParams.font = ThemeResources.boldTypeface;
      titleParams.color = white;
      TextView titleView = this.addTextView(this.warmupFrame, titleParams);
      TextParams textParams = new TextParams();
      textParams.text = Strings.get(R.string.coach_day_warmup_text);
      textParams.frame = new FrameParams(0, 0, Math.min(FrameParams.frameOf(this.warmupSwitch).leftMargin, FrameParams.frameOf(this.warmupSwitchLabel).leftMargin) - ThemeResources.spacing * 2, 0);
      textParams.color = white;
      TextView textView = this.addTextView(this.warmupFrame, textParams);
      // The body text is moved down to start at the title's bottom edge.
      FrameParams.setViewFrame(textView, FrameParams.frameOf(textView).offset(0, FrameParams.frameOf(titleView).bottom()));
      FrameParams frame = this.warmupFrame.getFrame();
      // The frame's height becomes the bottom of the last text, so the frame wraps the title and
      // the body exactly.
      frame.height = FrameParams.frameOf(textView).bottom();
      this.warmupFrame.setFrame(frame);
      SwitchCompat warmupSwitch = this.warmupSwitch;
      // Each control keeps its horizontal center but is re-centered vertically on the frame's
      // final height, which is only known once the texts have been placed.
      int switchX = FrameParams.centerOf(warmupSwitch).x;
      int switchY = this.warmupFrame.getBounds().height / 2;
      if(warmupSwitch != null) {
         FrameParams.centerViewAt(warmupSwitch, switchX, switchY);
      }

      TextView switchLabel = this.warmupSwitchLabel;
      int labelX = FrameParams.centerOf(switchLabel).x;
      int labelY = this.warmupFrame.getBounds().height / 2;
      if(switchLabel != null) {
         FrameParams.centerViewAt(switchLabel, labelX, labelY);
      }

      Action infoAction = this.test.skipAction;
      // The upgrade icon skips the test. It is created only if infoAction is performable now.
      // Later, onUpdate merely hides or shows it.
      if(infoAction != null && infoAction.perform(null, true)) {
         ViewSpec spec = new ViewSpec();
         spec.shape = ShapeKind.icon;
         spec.icon = IconName.rightToLine;
         spec.iconSize = ThemeResources.navigationIconSize;
         spec.marginVertical = spec.marginHorizontal = ThemeResources.spacing;
         ButtonView button = this.upgradeIcon = this.addBadge(spec);
         // Hands the icon to navigationItem. onCreated later places the reset button beside
         // whatever view navigationItem.container holds at that point.
         CellSpec item = this.navigationItem;
         item.container = button;
         item.height = ThemeResources.spacing;
      }

   }

   @Override
   public final void onCreated() {
      super.onCreated();
      ViewSpec spec = new ViewSpec();
      spec.parent = null;
      spec.shape = ShapeKind.icon;
      spec.icon = IconName.arrowTrendDown;
      spec.iconSize = ThemeResources.navigationIconSize;
      spec.marginVertical = spec.marginHorizontal = ThemeResources.spacing;
      // When no navigation view exists yet, the reset badge itself becomes the navigation
      // container.
      ButtonView button = this.resetButton = this.addBadge(spec);
      CellSpec item = this.navigationItem;
      item.tag = "c130d29d-b0ea-44cc-9f06-e9802307dc58";
      item.height = ThemeResources.spacing;
      View itemView = item.container;
      if(itemView != null) {
         // Put the reset button next to the already present navigation view
         FramedView container = new FramedView(this.getContext(), (FrameParams)null, (Object)null);
         // The combined container is as wide as both views together and as tall as the taller one.
         // For example, a 40 px item and a 32 px reset button give a 72 px wide container.
         container.setFrameBounds(0, 0, itemView.getLayoutParams().width + this.resetButton.getFrame().width, Math.max(itemView.getLayoutParams().height, this.resetButton.getFrame().height));
         container.addView(this.resetButton);
         ButtonView resetButton = this.resetButton;
         // The reset button's center sits at half its own width, so it occupies the left edge. In
         // the 72 px example its center x is 16.
         resetButton.moveCenter(resetButton.getFrame().width / 2, container.getBounds().centerY());
         // The item is detached before it is re-added, because Android refuses to add a view that
         // still has a parent. It is then centered at container width minus half its width: 72
         // minus 20, so x = 52 in the example.
         FramedView.detachFromParent(itemView);
         container.addView(itemView);
         FrameParams.centerViewAt(itemView, container.getBounds().width - itemView.getLayoutParams().width / 2, container.getBounds().centerY());
         this.navigationItem.container = container;
      } else {
         item.container = button;
      }

   }

   @Override
   public final void markLoaded() {
      super.markLoaded();
      // Layout runs first because the previews are created inside updateLayout. Only after that
      // does the loop below have previews to mark as loaded.
      this.updateLayout();
      Iterator iterator = this.exerciseViews.iterator();

      while(iterator.hasNext()) {
         ((VideoPreviewView)iterator.next()).markLoaded();
      }

   }

   @Override
   public final int getCount(ScreenId screen) {
      // Only test_5 gets a non-zero count. It is the status that getStatuses adds only when the
      // upgrade icon exists.
      return screen == ScreenId.test_5?ThemeResources.spacing:0;
   }

   @Override
   public final View createView(ScreenId screen) {
      // Ordinal 22 maps to the reset button. Ordinals 11 and 12 return the first count badge and
      // the first preview, or null when those lists are null or empty. Any other ordinal,
      // including 10, yields no view.
      int ordinal = screen.ordinal();
      if(ordinal != 22) {
         View view = null;
         switch(ordinal) {
         case 11:
            ArrayList tagViews = this.testTagViews;
            return tagViews != null && !tagViews.isEmpty()?(View)this.testTagViews.get(0):view;
         case 12:
            ArrayList previews = this.exerciseViews;
            return previews != null && !previews.isEmpty()?(View)this.exerciseViews.get(0):view;
         case 13:
            return this.upgradeIcon;
         default:
            return null;
         }
      }
      return this.resetButton;
   }

   @Override
   public final String getLabel(ScreenId screen) {
      // Uses the same ordinals as createView and adds a text for 10. Unknown ordinals get an empty
      // label.
      int ordinal = screen.ordinal();
      if(ordinal != 22) {
         switch(ordinal) {
         case 10:
            return Strings.get(R.string.test_tutorial_2);
         case 11:
            return Strings.get(R.string.test_tutorial_3);
         case 12:
            return Strings.get(R.string.test_tutorial_4);
         case 13:
            return Strings.get(R.string.test_tutorial_5);
         default:
            return "";
         }
      }
      return Strings.get(R.string.reset_tutorial_1);
   }

   @Override
   public final ScreenId[] getStatuses() {
      ArrayList statuses = new ArrayList();
      statuses.add(ScreenId.test_2);
      statuses.add(ScreenId.test_3);
      statuses.add(ScreenId.test_4);
      // test_5 appears only when initListeners created the upgrade icon, that is, only when
      // skipAction could be performed at that time.
      if(this.upgradeIcon != null) {
         statuses.add(ScreenId.test_5);
      }

      statuses.add(ScreenId.reset_1);
      return (ScreenId[])statuses.toArray(new ScreenId[0]);
   }

   @Override
   public final void onData(Object data) {
      super.onData(data);
      // The per-exercise lists are recreated empty here, and updateLayout fills them.
      // testTagViews, exerciseTagViews and laidOut are left as they are.
      this.test = (ContainerTest)data;
      this.exerciseFrames = new ArrayList();
      this.exerciseViews = new ArrayList();
      this.exerciseBottomFrames = new ArrayList();
      this.check = new ArrayList();
      this.lockView = new ArrayList();
      this.blockedView = new ArrayList();
      this.allViews = new ArrayList();
   }

   @Override
   public final void relayout() {
      super.relayout();
      this.updateLayout();
   }

   @Override
   public final void onStateChanged(Observable source, String property, Object oldValue, Object newValue) {
      super.onStateChanged(source, property, oldValue, newValue);
      // Only changes to the "state" property of the current test trigger a relayout. Once laidOut
      // is set, that relayout re-runs onUpdate and re-stacks the bottom controls without
      // rebuilding the content.
      if(source == this.test && property.equals("state")) {
         this.updateLayout();
      }

   }

   @Override
   public final void onViewClick(View view) {
      super.onViewClick(view);
      if(view == this.resetButton) {
         this.test.resetCallback.execute();
      } else if(view == this.upgradeIcon) {
         // The upgrade icon routes to skipAction through FramedView.notifyCallback, with no source
         // view.
         FramedView.notifyCallback(this.test.skipAction, null);
      } else if(view == this.startButton) {
         this.test.startAction.execute();
      } else if(view == this.upgradeButton) {
         // firstInfo may be null, in which case the upgrade button click does nothing.
         Action upgradeAction = this.test.firstInfo;
         if(upgradeAction != null) {
            upgradeAction.execute();
         }
      } else {
         ArrayList tagViews = this.exerciseTagViews;
         if(tagViews != null && tagViews.contains(view)) {
            // Emphasis badges get an Integer id tag only when their emphasis has text. Untagged
            // ones are handled just below.
            if(view.getTag() == null) {
               // Untagged badge: expand the badge list and grow the content
               int heightChange = FramedView.animateIn(this.exerciseTagViews, this.allViews);
               FrameParams frame = this.contentView.getFrame();
               frame.height += heightChange;
               this.contentView.setFrame(frame);
               return;
            }

            // Searches each step's emphases for the id in the badge's tag, moving to the next step
            // when one has no match. The first match shows its text as a tooltip anchored to the
            // badge. If nothing matches, the click ends without effect.
            emphases:
            for(ContainerExercise exercise : (ArrayList<? extends ContainerExercise>)this.test.steps) {
               Iterator iterator = exercise.emphases.iterator();
               Emphasis emphasis;
               do {
                  if(!iterator.hasNext()) {
                     continue emphases;
                  }

                  emphasis = (Emphasis)iterator.next();
               } while(emphasis.id != ((Integer)view.getTag()).intValue());

               BarState tooltip = new BarState();
               tooltip.name = emphasis.text;
               tooltip.view = view;
               (new TutorialOverlay(this.getContext(), null, tooltip)).show();
               return;
            }

            return;
         }

         ArrayList countViews = this.testTagViews;
         if(countViews != null && countViews.contains(view)) {
            // Same search as for emphases, but it compares the count ids from finalEntries and
            // shows the count's description.
            counts:
            for(ContainerExercise exercise : (ArrayList<? extends ContainerExercise>)this.test.steps) {
               Iterator iterator = exercise.finalEntries.iterator();
               OptionalCount count;
               do {
                  if(!iterator.hasNext()) {
                     continue counts;
                  }

                  count = (OptionalCount)iterator.next();
               } while(count.id.intValue() != ((Integer)view.getTag()).intValue());

               BarState tooltip = new BarState();
               tooltip.name = count.description;
               tooltip.view = view;
               (new TutorialOverlay(this.getContext(), null, tooltip)).show();
               return;
            }

            return;
         }

         // Warning badges sit inside the exercise frames, so they are checked before the frames.
         // The tooltip is anchored to the frame at the warning's index.
         if(this.blockedView.contains(view)) {
            int index = this.blockedView.indexOf(view);
            BarState tooltip = new BarState();
            tooltip.name = Strings.get(R.string.exercise_blacklisted_test_exercise);
            tooltip.view = (View)this.exerciseFrames.get(index);
            (new TutorialOverlay(this.getContext(), null, tooltip)).show();
         } else if(this.exerciseFrames.contains(view)) {
            int index = this.exerciseFrames.indexOf(view);
            // The frame's index selects the step, which is cast to TrainingSession, and its onStop
            // callback receives the clicked frame.
            FramedView.notifyCallback(((TrainingSession)this.test.steps.get(index)).onStop, view);
         } else if(view == this.warmupFrame) {
            ContainerTest test = this.test;
            // A warmup frame click passes the test's trainingInfo to the test-level onStop
            // callback.
            FramedView.notifyCallback(test.onStop, test.trainingInfo);
         }
      }

   }

   @Override
   public final void unload() {
      super.unload();
      // Each preview created in updateLayout is unloaded together with the page.
      Iterator iterator = this.exerciseViews.iterator();

      while(iterator.hasNext()) {
         ((VideoPreviewView)iterator.next()).unload();
      }

   }

   @Override
   public final void onUpdate() {
      super.onUpdate();
      if(this.durationText != null) {
         ContainerTest test = this.test;
         Seconds duration = test.duration;
         // A missing duration counts as zero. The warmup duration is added unless version is 3,
         // which is what the unchecked switch sets. For example, 1,200,000 ms plus 300,000 ms of
         // warmup is shown as about 25 minutes.
         if(duration == null) {
            duration = Seconds.ZERO;
         }

         ContainerCoachTrainingBase training = test.trainingInfo;
         if(training != null && training.version != 3) {
            Seconds warmupDuration = training.equipment;
            if(warmupDuration != null) {
               duration = Seconds.ofMillis(duration.millis + warmupDuration.millis);
            }
         }

         this.durationText.setText(UnitFormatter.approximate(UnitFormatter.formatValue(duration, this.test.unitSystem, MeasureUnit.minutes), false));
      }

      View upgradeIcon = this.upgradeIcon;
      if(upgradeIcon != null) {
         Action infoAction = this.test.skipAction;
         // Re-evaluates skipAction on each update and hides the icon whenever it cannot be
         // performed. The icon is never created here.
         upgradeIcon.setVisibility(infoAction != null && infoAction.perform(null, true)?0:8);
      }

      View startButton = this.startButton;
      Action startAction = this.test.startAction;
      // The start button is shown only while startAction.perform(null, true) returns true.
      startButton.setVisibility(startAction != null && startAction.perform(null, true)?0:8);
      ButtonView button = this.startButton;
      ContainerCoachTrainingBase training = this.test.trainingInfo;
      // version 1, set by the checked switch, selects the start title that mentions the warmup.
      button.setTitle(Strings.get(training != null && training.version == 1?R.string.test_button_start_warmup:R.string.test_button_start));
      // Each state shows at most one of the following: state 1 shows the upgrade button and its
      // label, 2 the future notice, 4 the reset badge and 5 the skipped notice.
      this.upgradeButton.setVisibility(this.test.state == 1?0:8);
      this.skippedLabel.setVisibility(this.test.state == 5?0:8);
      this.resetButton.setVisibility(this.test.state == 4?0:8);
      this.futureLabel.setVisibility(this.test.state == 2?0:8);
      this.upgradeLabel.setVisibility(this.test.state == 1?0:8);
      View warmupFrame = this.warmupFrame;
      int state = this.test.state;
      // The warmup frame is visible only in states 3, 4 and 5.
      warmupFrame.setVisibility(state != 3 && state != 4 && state != 5?8:0);
      SwitchCompat warmupSwitch = this.warmupSwitch;
      ContainerCoachTrainingBase switchTraining = this.test.trainingInfo;
      // The switch is checked unless version is 3. With no trainingInfo it is unchecked.
      this.setCheckedSilently(warmupSwitch, switchTraining != null && switchTraining.version != 3);
      View switchView = this.warmupSwitch;
      ContainerCoachTrainingBase switchVisibilityTraining = this.test.trainingInfo;
      // version 2 hides the switch and shows the fixed check glyph in its place. Any other mode
      // shows the switch.
      switchView.setVisibility(switchVisibilityTraining != null && switchVisibilityTraining.version != 2?0:8);
      View switchLabel = this.warmupSwitchLabel;
      ContainerCoachTrainingBase labelTraining = this.test.trainingInfo;
      // With trainingInfo null, both the switch and the check glyph stay hidden.
      switchLabel.setVisibility(labelTraining != null && labelTraining.version == 2?0:8);
      // The size check skips this block before the first layout, when the overlay list is still
      // empty while steps is not. It also keeps every index within the parallel per-exercise
      // lists.
      if(this.test.steps != null && this.exerciseBottomFrames.size() == this.test.steps.size()) {
         for(int index = 0; index < this.test.steps.size(); index++) {
            ContainerExercise exercise = (ContainerExercise)this.test.steps.get(index);
            View overlay = (FramedView)this.exerciseBottomFrames.get(index);
            View checkView = (View)this.check.get(index);
            View lockIcon = (View)this.lockView.get(index);
            View warningView = (View)this.blockedView.get(index);
            // All four indicators are reset to hidden first, so a state change never leaves one
            // from the previous state showing.
            overlay.setVisibility(8);
            checkView.setVisibility(8);
            lockIcon.setVisibility(8);
            warningView.setVisibility(8);
            // Show the overlay parts that belong to the test state
            switch(androidx.fragment.app.M_2.b(this.test.state)) {
            case 0:
               overlay.setVisibility(0);
               break;
            case 1:
               lockIcon.setVisibility(0);
               overlay.setVisibility(0);
               break;
            case 2:
               if(exercise.blacklisted) {
                  warningView.setVisibility(0);
               }
               break;
            case 3:
               checkView.setVisibility(0);
               overlay.setVisibility(0);
               break;
            }
         }
      }

   }

   public final void updateLayout() {
      // Nothing is built or positioned before the page is loaded. markLoaded calls this method
      // again once loading completes.
      if(!this.getIsLoaded()) {
         return;
      }

      if(!this.laidOut) {
         this.laidOut = true;
         int padding = this.defaultPadding();
         // Every following section's vertical position comes from the running value bottom, which
         // starts at the title's lower edge.
         TextView titleView = this.createLabel(this.contentView, this.test.title, ThemeResources.spacing);
         ContainerTest test = this.test;
         Seconds duration = test.duration;
         if(duration != null) {
            FramedView contentView = this.contentView;
            TextParams durationParams = new TextParams();
            durationParams.text = UnitFormatter.approximate(UnitFormatter.formatValue(duration, test.unitSystem, MeasureUnit.minutes), false);
            durationParams.font = ThemeResources.lightTypeface;
            durationParams.color = ThemeResources.colorWhite;
            this.durationText = this.createTextView(contentView, durationParams);
            // Align the duration's baseline with the title's baseline
            FrameParams durationFrame = new FrameParams(FrameParams.frameOf(titleView).right() + ThemeResources.spacing,
                  (int)(FrameParams.frameOf(titleView).bottom() - (int)titleView.getPaint().getFontMetrics().descent
                  - this.durationText.getLayoutParams().height + this.durationText.getPaint().getFontMetrics().descent), 0,
                  this.durationText.getLayoutParams().height);
            // The duration text stretches from just right of the title to the content's right
            // padding.
            durationFrame.width = this.contentView.getBounds().width - durationFrame.leftMargin - padding;
            FrameParams.setViewFrame(this.durationText, durationFrame);
         }

         int bottom = FrameParams.frameOf(titleView).bottom();
         // Collects the emphasis names in first-seen order and drops duplicates by name, keeping
         // the first Emphasis object for each. For example, steps with [Core, Legs] and [Legs,
         // Back] yield [Core, Legs, Back].
         ArrayList emphasisNames = new ArrayList();
         HashMap emphasisByName = new HashMap();
         Iterator exerciseIterator = this.test.steps.iterator();

         while(exerciseIterator.hasNext()) {
            for(Emphasis emphasis : (ArrayList<Emphasis>)((ContainerExercise)exerciseIterator.next()).emphases) {
               if(emphasisByName.containsKey(emphasis.name)) {
                  continue;
               }

               String name = emphasis.name;
               emphasisByName.put(name, emphasis);
               emphasisNames.add(name);
            }
         }

         if(emphasisNames.size() > 0) {
            int top = bottom + ThemeResources.spacing;
            this.exerciseTagViews = this.layoutBadges(this.contentView, emphasisNames, top, -16777216, 2, null);
            // Later sections start below the badges, using the bottom of the view that
            // WorkoutCodes.getFromEnd(1, ...) returns.
            bottom = FrameParams.frameOf((View)WorkoutCodes.getFromEnd(1, this.exerciseTagViews)).bottom();

            // The tag loop walks emphasisNames by index, so it relies on layoutBadges returning
            // one view per name in the same order.
            for(int index = 0; index < emphasisNames.size(); index++) {
               View tagView = (View)this.exerciseTagViews.get(index);
               Emphasis emphasis = (Emphasis)emphasisByName.get(emphasisNames.get(index));
               if(emphasis != null && emphasis.text != null) {
                  tagView.setTag(Integer.valueOf(emphasis.id));
               } else {
                  tagView.setClickable(true);
               }
            }
         }

         ArrayList countNames = new ArrayList();
         HashMap countByName = new HashMap();
         Iterator countIterator = this.test.steps.iterator();

         while(countIterator.hasNext()) {
            for(OptionalCount count : (ArrayList<OptionalCount>)((ContainerExercise)countIterator.next()).finalEntries) {
               // Counts are grouped by their title after unit tags are replaced for the test's
               // unit system. Null titles are skipped, and a later count with the same converted
               // title is dropped.
               String name = UnitFormatter.replaceUnitTags(count.title, this.test.unitSystem);
               if(name == null || countByName.containsKey(name)) {
                  continue;
               }

               countByName.put(name, count);
               countNames.add(name);
            }
         }

         if(countNames.size() > 0) {
            int top = bottom + ThemeResources.spacing;
            ArrayList countViews = this.testTagViews = this.layoutBadges(this.contentView, countNames, top, ThemeResources.colorGreyDark, null, null);
            // Unlike the emphasis badges, count badges join allViews, so they are among the views
            // passed to animateIn when the emphasis list expands.
            this.allViews.addAll(countViews);
            bottom = FrameParams.frameOf((View)WorkoutCodes.getFromEnd(1, this.testTagViews)).bottom();

            for(int index = 0; index < this.testTagViews.size(); index++) {
               View tagView = (View)this.testTagViews.get(index);
               OptionalCount count = (OptionalCount)countByName.get(countNames.get(index));
               if(count != null && count.description != null) {
                  tagView.setTag(count.id);
               } else {
                  tagView.setClickable(false);
               }
            }
         }

         ArrayList exercises = this.test.steps;
         if(exercises != null) {
            int spacing = ThemeResources.spacing;
            // The grid starts two spacings below the last badge block, or below the title when
            // there are no badges.
            int top = spacing * 2 + bottom;
            int width;
            if(exercises.size() == 1) {
               width = this.contentView.getBounds().width - padding * 2;
            } else {
               // With two or more exercises, each column gets half of the padded width minus one
               // gap. For example, width 400, padding 16 and spacing 8 give (400 - 32 - 8) / 2 =
               // 180.
               width = (this.contentView.getBounds().width - padding * 2 - spacing) / 2;
            }

            int rowBottom = 0;

            // Two-column grid; an odd last exercise is centered
            for(int index = 0; index < this.test.steps.size(); index++) {
               // The loop appends exactly one entry per step to exerciseFrames, exerciseViews,
               // exerciseBottomFrames, check, lockView and blockedView, which keeps their indexes
               // aligned with test.steps.
               ContainerTestExercise exercise = (ContainerTestExercise)this.test.steps.get(index);
               FramedView frameView = new FramedView(this.getContext(), (FrameParams)null, (Object)null);
               this.contentView.addView(frameView);
               this.exerciseFrames.add(frameView);
               this.allViews.add(frameView);
               FrameParams frame = new FrameParams(0, top, width, 0);
               if(this.test.steps.size() > 1 && this.test.steps.size() % 2 == 1 && index == this.test.steps.size() - 1) {
                  // In the 400 px example, the odd last frame starts at (400 - 180) / 2 = 110. The
                  // left column starts at 16 and the right column at (400 + 8) / 2 = 204, so the
                  // right column ends at 384, one padding from the edge.
                  frame.leftMargin = (this.contentView.getBounds().width - width) / 2;
               } else if(index % 2 == 0) {
                  frame.leftMargin = padding;
               } else {
                  frame.leftMargin = (this.contentView.getBounds().width + spacing) / 2;
               }

               // Frame height is derived from its width through ThemeResources.aspectRatio16By9.
               frame.height = (int)(frame.width * ThemeResources.aspectRatio16By9);
               frameView.setFrame(frame);
               frameView.setOnClickListener(this);
               FramedView preview = new VideoPreviewView(exercise, false, this.getContext());
               frameView.addView(preview);
               this.exerciseViews.add(preview);
               preview.setFrame(frameView.getBounds());
               // The title, optional subtitle and optional goal texts are stacked under the frame,
               // starting one spacing below it. textBottom follows the last text added.
               int textTop = frameView.getFrame().bottom() + spacing;
               FramedView border = new FramedView(this.getContext(), (FrameParams)null, (Object)null);
               frameView.addView(border);
               border.setFrame(frameView.getBounds());
               GradientDrawable drawable = new GradientDrawable();
               int strokeWidth = ThemeResources.dpToPx(1.0F);
               int white = ThemeResources.colorWhite;
               drawable.setStroke(strokeWidth, white);
               border.setBackground(drawable);
               // The border fills the frame but is not clickable, so taps fall through to the
               // frame's own click listener.
               border.setClickable(false);
               FramedView contentView = this.contentView;
               TextParams nameParams = new TextParams();
               nameParams.text = exercise.title;
               nameParams.frame = new FrameParams(0, 0, width, 0);
               nameParams.gravity = 17;
               nameParams.color = white;
               View nameView = this.addTextView(contentView, nameParams);
               this.allViews.add(nameView);
               FrameParams.centerViewAt(nameView, frameView.getCenter().x, nameView.getLayoutParams().height / 2 + textTop);
               int textBottom = FrameParams.frameOf(nameView).bottom();
               String subtitle = exercise.subtitle;
               if(subtitle != null) {
                  FramedView subtitleParent = this.contentView;
                  TextParams subtitleParams = new TextParams();
                  subtitleParams.text = UnitFormatter.replaceUnitTags(subtitle, this.test.unitSystem);
                  subtitleParams.frame = new FrameParams(0, 0, width, 0);
                  subtitleParams.font = ThemeResources.italicTypeface;
                  subtitleParams.textSize = ThemeResources.subtitleTextSize;
                  subtitleParams.gravity = 17;
                  subtitleParams.color = white;
                  View subtitleView = this.addTextView(subtitleParent, subtitleParams);
                  this.allViews.add(subtitleView);
                  FrameParams.centerViewAt(subtitleView, frameView.getCenter().x, subtitleView.getLayoutParams().height / 2 + textBottom);
                  textBottom = FrameParams.frameOf(subtitleView).bottom();
               }

               // ExerciseUtils.formatGoal may return null, and then no goal text is added.
               String info = ExerciseUtils.formatGoal(exercise, this.test.unitSystem);
               if(info != null) {
                  FramedView infoParent = this.contentView;
                  TextParams infoParams = new TextParams();
                  infoParams.text = info;
                  infoParams.frame = new FrameParams(0, 0, width, 0);
                  infoParams.gravity = 17;
                  infoParams.color = ThemeResources.colorRed;
                  View infoView = this.addTextView(infoParent, infoParams);
                  this.allViews.add(infoView);
                  FrameParams.centerViewAt(infoView, frameView.getCenter().x, infoView.getLayoutParams().height / 2 + textBottom);
                  textBottom = FrameParams.frameOf(infoView).bottom();
               }

               FramedView overlay = new FramedView(this.getContext(), (FrameParams)null, (Object)null);
               this.contentView.addView(overlay);
               this.exerciseBottomFrames.add(overlay);
               this.allViews.add(overlay);
               // The overlay is a sibling on contentView rather than a child of the frame. It
               // copies the frame's rectangle and is added later, so it draws over the preview.
               overlay.setFrame(frameView.getFrame());
               overlay.setBackgroundColor(ThemeResources.colorBlackAlpha50);
               overlay.setClickable(false);
               TextParams checkParams = new TextParams();
               IconName checkIcon = IconName.check;
               checkParams.text = IconTypefaces.glyphFor(checkIcon);
               checkParams.font = IconTypefaces.typefaceFor(checkIcon);
               checkParams.textSize = ThemeResources.overlayCheckSize;
               checkParams.color = white;
               TextView checkView = FramedView.addText(this.getContext(), overlay, checkParams);
               this.check.add(checkView);
               // The check and lock glyphs are both centered on the overlay. onUpdate shows at
               // most one of them.
               FrameParams.centerViewAtPoint(checkView, overlay.getBounds().center());
               TextParams lockParams = new TextParams();
               IconName lockIcon = IconName.lock;
               lockParams.text = IconTypefaces.glyphFor(lockIcon);
               lockParams.font = IconTypefaces.typefaceFor(lockIcon);
               lockParams.textSize = ThemeResources.overlayLockSize;
               lockParams.color = white;
               TextView lockText = FramedView.addText(this.getContext(), overlay, lockParams);
               this.lockView.add(lockText);
               FrameParams.centerViewAtPoint(lockText, overlay.getBounds().center());
               ViewSpec warningSpec = new ViewSpec();
               warningSpec.parent = frameView;
               warningSpec.shape = ShapeKind.icon;
               warningSpec.icon = IconName.exclamationSquare;
               warningSpec.color = ThemeResources.colorWarning;
               warningSpec.marginVertical = warningSpec.marginHorizontal = ThemeResources.spacing;
               FramedView warningView = this.addBadge(warningSpec);
               this.blockedView.add(warningView);
               // The warning badge is moved into the frame's bottom-right corner by offsetting it
               // by the frame's size minus its own.
               warningView.setFrame(warningView.getBounds()
                     .offset(frameView.getBounds().width - warningView.getFrame().width,
                     frameView.getBounds().height - warningView.getFrame().height));
               // rowBottom keeps the lowest edge reached so far across frames and their texts.
               // After each right-hand (odd-index) exercise, the next row starts two spacings
               // below it. A centered odd last item sits at an even index and does not advance the
               // row.
               rowBottom = Math.max(rowBottom, Math.max(frameView.getFrame().bottom(), textBottom));
               if(index % 2 == 1) {
                  top = ThemeResources.spacing * 2 + rowBottom;
               }
            }
         }

         this.layoutContent();
      }

      // From here on, each call runs again even after the content has been built. The visibilities
      // set by onUpdate decide how the bottom controls stack upwards.
      this.onUpdate();
      int bottom = this.getBounds().height - ThemeResources.bottomBarHeight - ThemeResources.spacing;
      // Stacking starts above the bottom bar, or above the start button's top when either the
      // start or the upgrade button is showing.
      if(this.startButton.getVisibility() == 0 || this.upgradeButton.getVisibility() == 0) {
         bottom = this.startButton.getFrame().topMargin - ThemeResources.spacing;
      }

      if(this.warmupFrame.getVisibility() == 0) {
         FramedView warmupFrame = this.warmupFrame;
         // The warmup frame keeps its left margin and is moved so that its bottom edge lands on
         // the current bottom.
         warmupFrame.setFrame(warmupFrame.getBounds().offset(this.warmupFrame.getFrame().leftMargin, bottom - this.warmupFrame.getFrame().height));
         bottom = this.warmupFrame.getFrame().topMargin - ThemeResources.spacing;
      }

      View[] labels = {this.skippedLabel, this.futureLabel, this.upgradeLabel};

      // The states that show these notices (5, 2 and 1) differ, so at most one is visible. The
      // loop places only the first visible one and stops.
      for(int index = 0; index < 3; index++) {
         View label = labels[index];
         if(label.getVisibility() == 0) {
            FrameParams.setViewFrame(label, FrameParams.fromView(label).offset(FrameParams.frameOf(label).leftMargin, bottom - label.getLayoutParams().height));
            bottom = FrameParams.frameOf(label).bottom() - ThemeResources.spacing;
            break;
         }
      }

      FrameLayout.LayoutParams params = FrameParams.frameOf(this.scrollView);
      // The scroll view is shortened to end at the final bottom, so the stacked controls below it
      // stay outside the scrolling area.
      params.height = bottom - params.topMargin;
      this.scrollView.setLayoutParams(params);
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      if(button == this.warmupSwitch) {
         ContainerCoachTrainingBase training = this.test.trainingInfo;
         if(training != null) {
            // Checked maps to version 1 and unchecked to 3. The change is written straight into
            // the shared coachTraining, then the duration and start title are refreshed.
            training.version = checked ? 1 : 3;
            this.onUpdate();
            // Only the warmup switch is handled, and only when trainingInfo exists. Otherwise the
            // toggle changes nothing in the test.
            this.validateAndNavigate(false);
         }
      }

   }

   @Override
   public final ProfileDraft createDefaultParams() {
      // The draft is built only while the start button is visible. Otherwise the superclass
      // default is returned.
      if(this.startButton.getVisibility() == 0) {
         ProfileDraft profile = new ProfileDraft();
         profile.mode = 3;
         profile.notes = this.test.title;
         TextView durationText = this.durationText;
         // address takes the current duration text and city takes the start button's title. Both
         // are null when the view or its text is missing.
         profile.address = durationText != null && durationText.getText() != null?this.durationText.getText().toString():null;
         profile.city = this.startButton.getLabelTitle().getText() != null?this.startButton.getLabelTitle().getText().toString():null;
         profile.onSaved = new MultiTask(4, this);
         return profile;
      }

      return super.createDefaultParams();
   }

   public CoachTestView(Context context, FrameParams frame, Object data) {
      super(context, frame, data);
   }
}
