/*
 * Shows a statistics summary after a coach plan or a single coach day is finished, with mode
 * choosing the case. Mode 0 expects a ContainerCoachCompleted. Any other mode treats the data as a
 * ContainerCoachDayCompleted, and its getters cast container to that type. onData keeps the
 * container and copies its statistics, initListeners sets the background and action button, and
 * clicking that button runs the container's onSelect or onStart command.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import app.model.TrainingSession;
import app.util.Strings;
import app.training.PlaybackTask;
import app.training.SoundPlayer;
import app.training.SoundRequest;
import app.ui.theme.CoachBackgrounds;
import app.widget.ButtonView;
import app.widget.FrameParams;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachCompleted;
import de.belrilia.android.valueObjects.ContainerCoachDayCompleted;

import java.util.Locale;

public final class CoachCompletedScreen extends StatisticsScreen
{
    public ButtonView actionButton;

    public TrainingSession container;
    /**
     * 0 selects whole-plan completion and any other value selects day completion. Every override
     * branches on it, so it is fixed when the object is built.
     */
    public final int mode;

    @Override
    public final String getSubtitle()
    {
        switch(mode)
        {
            case 0:
                return Strings.get(R.string.coach_completed_text);

            default:
            {
                final ContainerCoachDayCompleted completed = (ContainerCoachDayCompleted)container;

                // A completed day gets the test text. Otherwise only day number 2 gets a subtitle,
                // and every other day returns null.
                return completed.completed ?
                        Strings.get(R.string.coach_day_completed_text_test) :
                        (completed.dayNumber == 2 ? Strings.get(R.string.coach_day_completed_text) : null);
            }
        }
    }

    @Override
    public final String getTitle()
    {
        switch(mode)
        {
            case 0:
                return Strings.get(R.string.coach_completed_statistics);

            default:
                // Fills the format with dayId and weekday, using -1 for either one when it is
                // null; for example, dayId 3 with a null weekday formats as 3 and -1. Locale.US
                // keeps the digits independent of the device locale.
                return String.format(Locale.US,
                    Strings.get(R.string.coach_day_completed_statistics), ((ContainerCoachDayCompleted)container).dayId != null ?
                        ((ContainerCoachDayCompleted)container).dayId : -1, ((ContainerCoachDayCompleted)container).weekday != null ? ((ContainerCoachDayCompleted)container).weekday : -1);
        }
    }

    @Override
    public final void onData(Object object)
    {
        switch(mode)
        {
            case 0:
            {
                // Both branches call super first. They then keep the object as container for the
                // getters and copy its statistics into the inherited field.
                super.onData(object);

                final ContainerCoachCompleted completed = (ContainerCoachCompleted)object;
                container = completed;

                this.statistics = completed.statistics;
                break;
            }

            default:
            {
                super.onData(object);

                ContainerCoachDayCompleted completed = (ContainerCoachDayCompleted)object;
                container = completed;

                statistics = completed.statistics;
                break;
            }
        }
    }

    @Override
    public final void initListeners()
    {
        switch(mode)
        {
            case 0:
            {
                super.initListeners();

                // Both modes use the same background key; only the button label differs.
                backgroundImageResId = CoachBackgrounds.pickImage("fa7ba476");
                actionButton = createActionButton(R.string.coach_completed_button_new);

                break;
            }

            default:
            {
                super.initListeners();

                backgroundImageResId = CoachBackgrounds.pickImage("fa7ba476");
                actionButton = createActionButton(R.string.coach_day_completed_button_week);

                break;
            }
        }
    }

    @Override
    public void show()
    {
        // Only mode 1 plays a sound, and only for day number 2. Mode 0 and any other mode just
        // show the screen.
        switch(mode)
        {
            case 1:
            {
                super.show();

                if(((ContainerCoachDayCompleted)container).dayNumber == 2)
                {
                    final SoundPlayer player = SoundPlayer.INSTANCE;
                    // The request for sound 9 is flagged replace and submitted to the shared
                    // executor, so show() returns without waiting for the playback task.
                    final SoundRequest request = new SoundRequest(9);
                    request.replace = true;

                    final PlaybackTask task = new PlaybackTask(player, request, 0);
                    SoundPlayer.executor.submit(task);
                }

                break;
            }

            default:
            {
                super.show();
                break;
            }
        }
    }

    @Override
    public final String getDescription()
    {
        switch(mode)
        {
            case 0:
            {
                return Strings.get(R.string.tab_button_coach);
            }

            default:
            {
                // Day number 2 gets the completed title; every other day gets the statistics
                // title.
                return Strings.get(((ContainerCoachDayCompleted)container).dayNumber == 2?
                        R.string.coach_day_completed_title : R.string.coach_day_completed_title_statistics);
            }
        }
    }

    @Override
    public final void onViewClick(View view)
    {
        switch(mode)
        {
            case 0:
                // In mode 0 the action button runs onSelect, and in other modes it runs onStart.
                // Any other view is left to super.
                super.onViewClick(view);

                /*
                /* Prüfen, ob die Ansicht eine Schaltfläche ist, die vom Benutzer ausgewählt wurde.
                */
                if(view == actionButton)
                    ((ContainerCoachCompleted)container).onSelect.execute();

                break;

            default:
                super.onViewClick(view);

                /*
                /* Prüfen, ob die Ansicht eine Schaltfläche ist, die vom Benutzer ausgewählt wurde.
                */
                if(view == actionButton)
                    ((ContainerCoachDayCompleted)container).onStart.execute();

                break;
        }
    }

    /**
     * Constructor.
     */
    public CoachCompletedScreen(Context context, FrameParams frame, Object tag, int mode)
    {
        this.mode = mode;

        super(context, frame, tag);
    }
}
