/*
 * Shows the learner's progress through a coach training as a row of progress bars, one for each
 * run of consecutive exercises that share a visibleGroupId. Each bar has a "done/total" label
 * drawn above it. onData creates the empty bar and label lists, so it must run before
 * initListeners, which builds the bars and keeps the run page's header and content panels. Each
 * non-animated showExerciseScreen hides the header, lays the bars out across the content panel's
 * width and refills their values. getSubtitle averages those values into a percentage. The
 * feedback step hides the bars, and the result screen hides the timer.
 */
package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.model.TrainingSession;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ProgressBar2;
import app.widget.TextParams;
import app.util.TextFormatter;
import app.ui.theme.ThemeResources;

import de.belrilia.android.valueObjects.ContainerCoachExercise;

import java.util.ArrayList;
import java.util.Locale;

public final class ExerciseProgressView extends CoachTrainingView {

  /**
   * Parallel lists: initListeners adds one bar and one label per pass, so bars.get(i) and
   * barLabels.get(i) always belong to the same group.
   */
  public ArrayList<ProgressBar2> bars;
  public ArrayList<TextView> barLabels;
  // the run page's preview panel, which the bars replace, and its content panel
  public FramedView headerView;
  public FramedView panel;

  public ExerciseProgressView(TrainingSession sess, FrameParams params, Context context) {
    super(sess, params, context);
  }

  /**
   * Bars and labels stay hidden until the next showExerciseScreen call with animate false makes
   * them visible again.
   */
  @Override public final void showFeedbackStep(int direction) {
    for (int i = 0; i < bars.size(); i += 1) {
      bars.get(i).setVisibility(View.GONE);
      barLabels.get(i).setVisibility(View.GONE);
    }
    super.showFeedbackStep(direction);
  }

  @Override public final String getSubtitle() {
    if (bars.isEmpty()) {
      return null;
    }
    // The current exercise is looked up by exerciseIndex in training.records to find which bar's
    // label to report.
    ContainerCoachExercise exercise = training.records.get(exerciseIndex);

    double total = 0;
    String muscle = null;
    for (int i = 0; i < bars.size(); i += 1) {
      ProgressBar2 bar = bars.get(i);
      TextView label = barLabels.get(i);
      total += bar.getValueCurrent();

      // If several bars carry this group id, the last one's label wins. If none does, muscle stays
      // null.
      if (exercise.visibleGroupId.intValue() == ((Integer)bar.getTag()).intValue()) {
        muscle = label.getText().toString();
      }
    }
    // The mean bar value is turned into a percentage. Example: bars at 0.5 and 1.0 give total 1.5,
    // then 1.5 / 2 * 100 = 75, formatted as "75%".
    total = total / bars.size() * 100;

    return TextFormatter.join(" - ", muscle,
      String.format(Locale.getDefault(), "%.0f%%", total));
  }

  @Override public final void onData(Object data) {
    super.onData(data);

    bars = new ArrayList<>();
    barLabels = new ArrayList<>();
  }

  @Override public final void initListeners() {
    super.initListeners();
    headerView = nextPanel;
    panel = contentPanel;

    // one progress bar per run of exercises with the same muscle group
    Integer muscle = null;
    // A new bar starts only when the group id differs from the previous record's. Groups A, A, B,
    // A therefore give three bars, tagged A, B and A.
    for (ContainerCoachExercise exercise : training.records) {
      if (muscle != null && exercise.visibleGroupId.intValue() == muscle.intValue()) {
        continue;
      }
      muscle = exercise.visibleGroupId;

      ProgressBar2 bar = new ProgressBar2(1, getContext());
      addView(bar);
      bars.add(bar);
      // Only the height of 15 × sizeScale matters here. Position and width stay zero until
      // showExerciseScreen sets the frame.
      bar.setFrameBounds(0, 0, 0, (int)(15 * ThemeResources.sizeScale));

      bar.setColorBackground(ThemeResources.colorWhiteAlpha20);
      bar.setColorProgress(ThemeResources.colorAccent);
      bar.setValueCurrent(0);
      // The tag ties the bar to its group. showExerciseScreen and getSubtitle read it back as an
      // Integer.
      bar.setTag(exercise.visibleGroupId);

      TextParams labelParams = new TextParams();
      labelParams.text = "0/0";
      labelParams.textSize = ThemeResources.textSize14;
      labelParams.gravity = Gravity.CENTER;
      labelParams.color = ThemeResources.colorAccent;
      TextView barLabel = createTextView(this, labelParams);
      barLabels.add(barLabel);
    }
  }

  @Override public final void showExerciseScreen(int index,
   ContainerCoachExercise exercise, boolean animate) {
    super.showExerciseScreen(index, exercise, animate);
    // Animated calls return before the bars are touched, so the header stays visible and the bar
    // values keep their last state.
    if (animate) return;

    headerView.setVisibility(View.GONE);
    int marginH = ThemeResources.spacing8 / 2;
    // Bars share the panel width with gaps of marginH between them. Example: width 300, marginH 4
    // and 3 bars give (300 − 8) / 3 = 97, so bar i starts at 101 × i plus the panel's left margin.
    int width = (panel.getBounds().width - (bars.size() - 1) * marginH) / bars.size();
    for (int i = 0; i < bars.size(); i += 1) {
      ProgressBar2 bar = bars.get(i);
      TextView label = barLabels.get(i);
      int muscle = (Integer)bar.getTag();
      int total = 0;
      int done = 0;

      for (int j = 0; j < training.records.size(); j += 1) {
        ContainerCoachExercise ex = training.records.get(j);
        // Every non-favorite record of this group in the whole training is counted, and done
        // counts those before the current index. Example: matches at indices 0, 2 and 5 with
        // exerciseIndex 3 give total 3 and done 2.
        if (ex.favorite || ex.visibleGroupId != muscle) continue;
        total += 1;
        if (j < exerciseIndex) {
          done += 1;
        }
      }

      // The bar sits spacing8 above the header's bottom, and its label sits directly above it
      // at the same width.
      bar.setFrameBounds((width + marginH) * i + panel.getFrame().leftMargin,
        headerView.getFrame().bottom() - bar.getFrame().height - ThemeResources.spacing8,
        width, bar.getFrame().height);
      // Continuing the example, the value is 2 / 3 ≈ 0.67. A group whose records are all favorites
      // has total 0 and shows 0 instead of dividing by zero.
      bar.setValueCurrent(total > 0 ? done / (double) total : 0);
      bar.markLoaded();
      bar.setVisibility(View.VISIBLE);

      // The label height comes from its layout params, so its top is the bar's top minus that
      // height.
      FrameParams.setViewFrame(label,
        new FrameParams(bar.getFrame().leftMargin,
          bar.getFrame().topMargin - label.getLayoutParams().height, bar.getFrame().width,
          label.getLayoutParams().height));
      label.setText(String.format(Locale.getDefault(), "%d/%d", done, total));
      label.setVisibility(View.VISIBLE);
    }
  }

  @Override public final void showResultScreen(int currentIndex,
           ContainerCoachExercise currentExercise) {
    super.showResultScreen(currentIndex, currentExercise);
    // The timer view is hidden on the result screen; everything else follows the parent's
    // behavior.
    timeView.setVisibility(View.GONE);
  }
}
