/*
 * Shows a list of challenges in past, active and future tabs, driven by a ContainerChallenges2
 * model that onData stores. A tab click only calls setFilter on the model. When the model reports
 * a "type" change, onStateChanged reruns onUpdate, which selects the matching tab and refreshes
 * the badges, and then dispatches a tracking event. onUpdate reads both the model and the tab
 * views, so onData and initListeners must have run before it. The class also answers StatusSource
 * queries with one fixed tutorial status.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;

import app.model.Observable;
import app.model.Period;
import app.model.TrainingSession;
import app.util.Strings;
import app.training.EventDispatcher;
import app.training.ScreenId;
import app.training.StatusSource;
import app.training.TrackingEvent;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.ShapeKind;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerChallenges2;

import java.util.Map;

import static app.ui.theme.ThemeResources.spacing8;

public final class ChallengesScreen extends ListContainerView implements StatusSource
{
    public FramedView activeTab, futureTab, pastTab;
    public ButtonView devButton;

    public ContainerChallenges2 challenges;

    @Override
    public final Integer getEmptyMessageId()
    {
        // Picks the empty-list text from the current filter. A filter value outside the three
        // periods returns null.
        switch(challenges.filter)
        {
            case active:
                return R.string.challenges_empty_active;

            case future:
                return R.string.challenges_empty_future;

            case past:
                return R.string.challenges_empty_past;

            default:
                return null;
        }
    }

    @Override
    public final void onData(Object object)
    {
        super.onData(object);

        challenges = (ContainerChallenges2)object;
    }

    @Override
    public final void initListeners()
    {
        super.initListeners();

        // Tabs are added in time order: past, active, future. The fields keep each tab so that
        // clicks and selection can be matched by identity.
        pastTab = addTab(Strings.get(R.string.challenges_tab_past));
        activeTab = addTab(Strings.get(R.string.challenges_tab_active));
        futureTab = addTab(Strings.get(R.string.challenges_tab_future));

        // DEBUG
        devButton = createButton(this, ShapeKind.rounded, null);
        devButton.setTitle("DEV: Show hidden");
        // Centers the button horizontally and puts its bottom edge spacing8 above the screen
        // bottom. Subtracting half the button height from the full height gives the center's y.
        devButton.setCenter(new Point2(getBounds().centerX(),
                getBounds().height - devButton.getFrame().height / 2 - spacing8));
    }

    // Implementation of StatusSource
    @Override
    public final int getCount(ScreenId screenId)
    {
        // Reports a count of zero and no view for every ScreenId, so the status entry carries only
        // its label.
        return 0;
    }

    @Override
    public final View createView(ScreenId screenId)
    {
        return null;
    }

    @Override
    public TrackingEvent getTrackingViewAction()
    {
        final TrackingEvent trackingEvent = super.getTrackingViewAction();
        // Adds the current filter name as a key with the value "2", so each tab view is tracked
        // under its own key.
        trackingEvent.put(challenges.filter.toString(), "2");

        return trackingEvent;
    }

    @Override
    public final void onUpdate()
    {
        super.onUpdate();

        // Selects the tab that matches the model's filter. A filter outside the three periods
        // leaves the selection as it was.
        switch(challenges.filter)
        {
            case active:
                getIsVisible();
                selectTab(activeTab);
                break;

            case future:
                getIsVisible();
                selectTab(futureTab);
                break;

            case past:
                getIsVisible();
                selectTab(pastTab);
                break;
        }

        final Map entries = this.challenges.entries;

        // Badge text comes from the entries map, keyed by period. A null map or a missing key
        // clears the badge. The past tab never gets a badge here.
        setBadge(activeTab, (entries != null) && entries.containsKey(Period.active)? (String)this.challenges.entries.get(Period.active) : null);
        setBadge(futureTab, (this.challenges.entries != null) && this.challenges.entries.containsKey(Period.future)? (String)this.challenges.entries.get(Period.future) : null);

        // DEBUG
        devButton.setVisibility((challenges.onFilter != null) && challenges.onFilter.perform(null, true)? View.VISIBLE : View.GONE);
    }

    @Override
    public final String getLabel(ScreenId screenId)
    {
        return Strings.get(R.string.challenges_tutorial_1);
    }

    @Override
    public final ScreenId[] getStatuses()
    {
        return new ScreenId[]{ScreenId.challenges_1};
    }

    @Override
    public final void onStateChanged(Observable observable, String key, Object oldValue, Object newValue)
    {
        super.onStateChanged(observable, key, oldValue, newValue);

        // Only changes from the bound challenges model are handled. For "type", the tabs are
        // refreshed first so that the tracking event then reads the new filter. For "typeBadges",
        // a refresh alone is enough.
        if(observable == this.challenges)
        {
            if(key.equals("type"))
            {
                onUpdate();

                // Track the view of a certain tab
                EventDispatcher.dispatch(getTrackingViewAction());
            }
            else if(key.equals("typeBadges"))
                onUpdate();
        }
    }

    @Override
    public final void onViewClick(View view)
    {
        // A tab click only sets the model filter. The screen redraws when the model reports the
        // change back through onStateChanged with the "type" key.
        super.onViewClick(view);

        // Prüfen, ob die Ansicht eine Schaltfläche ist, die vom Benutzer ausgewählt wurde.
        if(view == activeTab)
            challenges.setFilter(Period.active);
        else if(view == futureTab)
            challenges.setFilter(Period.future);
        else if(view == pastTab)
            challenges.setFilter(Period.past);
        else if(view == devButton)
            challenges.onFilter.execute();
    }

    /**
     * Constructor.
     */
    public ChallengesScreen(TrainingSession trainingSession, FrameParams frame, Context context)
    {
        super(trainingSession, frame, context);
    }
}
