/*
 * Drives three list screens from one class. mode decides whether listContainer is a
 * ContainerFeedsNotifications, ContainerFeeds or ContainerFollows, set in onData. initListeners
 * adds tabs for modes 0 and 1 and an add-user badge for mode 1. In the follows mode it adds an
 * optional follow badge and, for type 3, a search field in the navigation bar. actionView and
 * primaryTab hold different view types per mode, so every cast relies on mode and on onData having
 * run before initListeners. Badge counts refresh through onStateChanged, and search text flows
 * through afterTextChanged into the container's term.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.View;

import app.core.Action;
import app.api.TaskRunner;
import app.util.ExerciseUtils;
import app.model.Observable;
import app.model.TrainingSession;
import app.util.Strings;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.ViewSpec;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerFeeds;
import de.belrilia.android.valueObjects.ContainerFeedsNotifications;
import de.belrilia.android.valueObjects.ContainerFollows;
import de.belrilia.android.valueObjects.ContainerList;

public final class FeedListScreen extends ListContainerView
{
    /**
     * Set in onData; its concrete type follows mode.
     */
    public ContainerList listContainer ;

    // 0: notifications, 1: feed, otherwise: follows
    public final int mode ;
    /**
     * The notifications tab in mode 0, the add-user ButtonView in mode 1, and the search
     * ErrorEditText for follows type 3. It stays null for other follows types.
     */
    public View actionView ;
    /**
     * The feed tab in mode 0 and the notifications tab in mode 1. In follows mode it is the follow
     * badge, which exists only when searchAction could run.
     */
    public FramedView primaryTab ;

    //--------------------------------------------------------------------------------------------//

    public FeedListScreen(TrainingSession container, FrameParams params, Context context, int mode)
    {
        this.mode = mode ;
        super(container, params, context);
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void updateLoadingIndicator()
    {
        switch(mode)
        {
            case 1:
                super.updateLoadingIndicator() ;
                // Feed mode also rebinds its items after each loading-indicator update.
                rebindItems() ;
                break;
            default:
                super.updateLoadingIndicator() ;
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public boolean isScrollable()
    {
        switch(mode)
        {
            case 2:
                // isScrollable, getEmptyMessageId, afterTextChanged, show and getDescription
                // handle follows only when mode is exactly 2. Here the screen scrolls only when
                // the search field exists, that is for type 3.
                return(((ErrorEditText) actionView) != null) ;
            default:
                return(super.isScrollable()) ;
        }
    }


    @Override
    public boolean isTabbed()
    {
        switch(mode)
        {
            case 1:
                return(true) ;
            default:
                return(super.isTabbed()) ;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public Integer getEmptyMessageId()
    {
        switch(mode)
        {
            case 0:
                return(R.string.feed_notifications_empty) ;
            case 2:
                // type picks the message: 1 for followers and 2 for following. For 3 it is "no
                // results" when the search field holds text, otherwise the search prompt. Any
                // other type gives null.
                int _count = ((ContainerFollows) listContainer).type ;
                return(_count == 1 ? Integer.valueOf(R.string.settings_feed_followers_empty)
                        : _count == 2 ? Integer.valueOf(R.string.settings_feed_following_empty)
                        : _count == 3 ? Integer.valueOf(((ErrorEditText) actionView).getText() != null
                        && ((ErrorEditText) actionView).getText().length() > 0
                        ? R.string.settings_feed_search_profiles_noresults
                        : R.string.settings_feed_search_profiles_empty)
                        : null);
            default:
                return(super.getEmptyMessageId()) ;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void onData(Object data)
    {
        switch(mode)
        {
            case 0:
                // Each cast throws ClassCastException if the data does not match the mode's
                // container type.
                super.onData(data) ;
                listContainer = (ContainerFeedsNotifications) data ;
                break;
            case 1:
                super.onData(data) ;
                listContainer = (ContainerFeeds) data ;
                break;
            default:
                super.onData(data) ;
                listContainer = (ContainerFollows) data ;
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void initListeners()
    {
        super.initListeners() ;
        switch(mode)
        {
            case 0:
                // The notifications screen selects its own tab. primaryTab is the feed tab, and
                // tapping it runs onFeeds.
                primaryTab = addTab(Strings.get(R.string.feed_tab_feed)) ;
                actionView = addTab(Strings.get(R.string.feed_tab_notifications)) ;
                selectTab((FramedView) actionView) ;
                break;
            case 1:
                // The add-user badge becomes the navigation bar's container and is shifted by half
                // of marginI through moveCenter.
                ViewSpec addSpec = new ViewSpec() ;
                addSpec.shape = ShapeKind.icon ;
                addSpec.icon = IconName.userPlus ;
                addSpec.textSize = ThemeResources.scaledTextSizeB ;
                addSpec.marginTop = addSpec.marginStart = ThemeResources.spacing8 ;
                actionView = addBadge(addSpec) ;
                ((FramedView) actionView).moveCenter(0, ThemeResources.marginI / 2) ;
                navigationItem.container = (ButtonView) actionView ;
                // The feed screen selects the feed tab. primaryTab is the notifications tab, and
                // tapping it runs onNotifications.
                FramedView feedTab =  addTab(Strings.get(R.string.feed_tab_feed)) ;
                primaryTab = addTab(Strings.get(R.string.feed_tab_notifications)) ;
                selectTab(feedTab) ;
                break;
            default:
                Action _action = ((ContainerFollows) listContainer).searchAction ;
                // The follow button exists only if searchAction can run when the screen is built.
                // Otherwise primaryTab stays null.
                if (_action != null && _action.perform(null, true))
                {
                    ViewSpec followSpec = new ViewSpec() ;
                    followSpec.shape = ShapeKind.icon ;
                    followSpec.icon = IconName.userPlus ;
                    followSpec.textSize = ThemeResources.scaledTextSizeB ;
                    followSpec.marginTop = followSpec.marginStart = ThemeResources.spacing8 ;
                    primaryTab = addBadge(followSpec) ;
                    navigationItem.view = (ButtonView) primaryTab ;
                    navigationItem.height = ThemeResources.spacing8 ;
                }
                // The search field is 200 dp times sizeScale wide and centered vertically in a bar
                // of height marginI. For example, marginI 56 and a field height 40 give a top of
                // 8.
                if (((ContainerFollows) listContainer).type == 3)
                {
                    actionView = createInputField(null, R.string.settings_feed_search_profiles) ;
                    ((ErrorEditText) actionView).setLayoutParams(new FrameParams(0,
                            (ThemeResources.marginI - ((ErrorEditText) actionView).getLayoutParams().height) / 2,
                            (int) (ThemeResources.dpToPx(200.0f) * ThemeResources.sizeScale),
                            ((ErrorEditText) actionView).getLayoutParams().height));
                    ((ErrorEditText) actionView).setBackgroundColor(ThemeResources.colorWhite);
                    ((ErrorEditText) actionView).setTextColor(ThemeResources.colorBlack);
                    ((ErrorEditText) actionView).setHintTextColor(ThemeResources.colorBlackAlpha40) ;
                    ExerciseUtils.applyInputType((ErrorEditText) actionView, 13);
                    navigationItem.container = (ErrorEditText) actionView ;
                }
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void afterTextChanged(Editable s)
    {
        switch(mode)
        {
            case 2:
                // Text typed in the search field is stored as term and announced under the key
                // "term" before the screen refreshes.
                if (focusedEditText == (ErrorEditText) actionView)
                {
                    ((ContainerFollows) listContainer).term = s.toString() ;
                    ((ContainerFollows) listContainer).notifyChange("term") ;
                    onUpdate() ;
                }
                break;
            default:
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void show()
    {
        switch(mode)
        {
            case 2:
                super.show() ;
                // For a search screen with no items yet, a TaskRunner is posted to the search
                // field to run 100 ms later on its message queue.
                if (((ContainerFollows) listContainer).type == 3 && (((ContainerFollows) listContainer).items == null
                        || ((ContainerFollows) listContainer).items.isEmpty()))
                {
                    ((ErrorEditText) actionView).postDelayed(new TaskRunner(2,
                            (ErrorEditText) actionView), 100L) ;
                }
                break;
            default:
                super.show();
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void onUpdate()
    {
        switch(mode)
        {
            case 0:
                super.onUpdate() ;
                // The notification badge count goes on the notifications tab, which is actionView
                // in this mode.
                setBadge((FramedView) actionView, ((ContainerFeedsNotifications) listContainer).notificationBadge) ;
                break;
            case 1:
                // The add-user badge is enabled only while searchAction exists and perform(null,
                // true) returns true. The badge count goes on primaryTab, which is the
                // notifications tab here.
                super.onUpdate() ;
                ((ButtonView) actionView).setEnabled(((ContainerFeeds) listContainer).searchAction != null
                        && ((ContainerFeeds) listContainer).searchAction.perform(null, true)) ;
                setBadge(primaryTab, ((ContainerFeeds) listContainer).notificationBadge) ;
                break;
            default:
                super.onUpdate() ;
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public String getDescription()
    {
        switch(mode)
        {
            case 2:
                // Only follower and following lists have a title; every other type returns null.
                int _count = ((ContainerFollows) listContainer).type ;
                return(_count == 1 ? Strings.get(R.string.settings_feed_followers)
                        : _count == 2 ? Strings.get(R.string.settings_feed_following)
                        : null);
            default:
                return(super.getDescription()) ;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void onStateChanged(Observable container, String key, Object datum, Object newValue)
    {
        switch(mode)
        {
            case 0:
                super.onStateChanged(container, key, datum, newValue) ;
                // Only "badgeNotifications" from this screen's own container refreshes the badges.
                // key must be non-null.
                if (container == (ContainerFeedsNotifications) listContainer
                        && key.equals("badgeNotifications"))
                    onUpdate() ;
                break;
            case 1:
                super.onStateChanged(container, key, datum, newValue) ;
                // Same check as mode 0, against the feed container.
                if (container == (ContainerFeeds) listContainer
                        && key.equals("badgeNotifications"))
                    onUpdate() ;
                break;
            default:
                super.onStateChanged(container, key, datum, newValue) ;
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public final void onViewClick(View view)
    {
        switch(mode)
        {
            case 0:
                super.onViewClick(view) ;
                if (view == primaryTab)
                    ((ContainerFeedsNotifications) listContainer).onFeeds.execute() ;
                break;
            case 1:
                super.onViewClick(view) ;
                // actionView is enabled only when searchAction can run, as set in onUpdate.
                if (view == actionView)
                    ((ContainerFeeds) listContainer).searchAction.execute() ;
                else if (view == primaryTab)
                    ((ContainerFeeds) listContainer).onNotifications.execute() ;
                break;
            default:
                super.onViewClick(view) ;
                // primaryTab is non-null only if searchAction could run when initListeners ran.
                if (view == primaryTab)
                    ((ContainerFollows) listContainer).searchAction.execute() ;
                break;
        }
    }

    //--------------------------------------------------------------------------------------------//

}
