/*
 * Drives profile, follow, follower-list, user-search and feed-privacy behaviour by binding Action
 * objects onto containers and dialogs and reacting to them. onItemChanged creates the actions and
 * onItemUpdated releases them. confirmChange routes each action to an onStateChanged overload
 * chosen by the action's owner type. When its last argument is true, the overload only answers
 * whether the action is allowed, with no side effects. Allowed actions queue requests in
 * appModel.requests, and onRequestSuccess turns their responses into cache entries, a
 * DialogProfile or a follows list. Much of the logic acts only on the container at the top of
 * appModel.queue, and pendingDialog carries a feed-mode change between the switch and its confirm
 * dialog.
 */
package app.api;

import android.content.Context;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.Message;
import app.model.Observable;
import app.model.ObservableList;
import app.model.SettingsStore;
import app.model.TrainingSession;
import app.util.Strings;
import app.util.TextFormatter;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;
import de.belrilia.android.valueObjects.ContainerFeed;
import de.belrilia.android.valueObjects.ContainerFeeds;
import de.belrilia.android.valueObjects.ContainerFeedsNotification;
import de.belrilia.android.valueObjects.ContainerFollows;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.ContainerUser;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogProfile;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.Navigation;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestProfile;
import de.belrilia.android.valueObjects.RequestProfileBase;
import de.belrilia.android.valueObjects.RequestProfileSave;
import de.belrilia.android.valueObjects.RequestProfiles;
import de.priverix.ftcore.FTResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ProfilePresenter extends BaseHandler {
    /**
     * The feed-mode confirmation dialog while it is open, otherwise null; its tag holds the
     * IsPrivate value that confirming will save, and onItemHighlighted shows that value instead of
     * the cached one while the dialog exists.
     */
    public DialogText pendingDialog;

    @Override
    public boolean handleDialog(DialogBase dialog, boolean cleanse) {
        if (dialog instanceof DialogProfile)
            return cleanse;
        return false;
    }

    @Override
    public void destroy() {
        // Releases the two navigation actions created in register before the base teardown runs.
        release(appModel.navigation.profileAction);
        release(appModel.navigation.followAction);

        super.destroy();
    }

    @Override
    public void register() {
        super.register();
        Navigation navigation = appModel.navigation;
        // Both navigation actions are owned by this presenter and bound to the navigation object,
        // so confirmChange routes them to the Navigation overload.
        navigation.profileAction = new Action(this, navigation);
        navigation.followAction = new Action(this, navigation);
    }

    /**
     * For profileAction, oldValue is the user id to open and the action is always allowed. For
     * followAction, oldValue must be an Integer user id, otherwise the action is refused.
     */
    private boolean onStateChanged(Navigation navigation, Action requested, Object oldValue, boolean cleanse) {
        if (requested == navigation.profileAction) {
            if (!cleanse)
                queueProfileRequest((Integer)oldValue);
            return true;
        }

        if (requested == navigation.followAction) {
            if (!(oldValue instanceof Integer)) {
                return false;
            }

            if (cleanse)
                return true;

            Integer sessionId = (Integer)oldValue;

            // A throwaway profile dialog is built only to reuse the follow checks and request of
            // the DialogProfile overload; isPrivate is forced to false so that the check does not
            // refuse it.
            DialogProfile dialog = new DialogProfile();
            dialog.sessionId = sessionId;
            dialog.isPrivate = false;

            // Bind the dialog's actions, trigger the follow and release them again
            onItemChanged(dialog, false);
            // followAction is null until onItemChanged assigns one, so the bind step must come
            // first; onItemUpdated then releases the actions so the temporary dialog keeps none.
            if (dialog.followAction != null)
                dialog.followAction.execute();
            onItemUpdated(dialog, false);
        }

        return true;
    }

    private boolean onStateChanged(ContainerFollows container, Action requested, Object oldValue, boolean cleanse) {
        // Only a type 2 list (the one opened from followingAction) may start a search; any other
        // list refuses.
        if (requested == container.searchAction) {
            if (container.type != 2)
                return false;

            if (cleanse)
                return true;

            // The following list is popped only when it is the top of the queue, so the new search
            // list replaces it instead of stacking above it.
            if (appModel.queue.peek() == container) {
                appModel.queue.pop();
            }

            pushFollowsContainer(3);
            return true;
        }

        return true;
    }

    private boolean onStateChanged(ContainerFeeds container, Action requested, Object oldValue, boolean cleanse) {
        if (requested == container.searchAction) {
            // Searching is refused while the feeds are loading, and also when a follows list is
            // already on top, so two lists never stack.
            if (container.loading)
                return false;

            if (appModel.queue.peek() instanceof ContainerFollows)
                return false;

            if (cleanse)
                return true;

            pushFollowsContainer(3);
            return true;
        }

        return true;
    }

    private boolean onStateChanged(ContainerFeed container, Action requested, Object oldValue, boolean cleanse) {
        if (requested == container.onOpenProfile) {
            if (cleanse)
                return true;

            // feedState.userId is used as the profile user id; with no feedState, null is passed
            // and nothing is requested.
            queueProfileRequest(container.feedState != null ? container.feedState.userId : null);
            return true;
        }

        return true;
    }

    private boolean onStateChanged(ContainerFeedsNotification container, Action requested, Object oldValue, boolean cleanse) {
        if (requested == container.profileAction) {
            if (cleanse)
                return true;

            queueProfileRequest(container.userId);
            return true;
        }

        return true;
    }

    public void pushFollowsContainer(int type) {
        // Builds a follows list: type 1 from followersAction, 2 from followingAction, 3 for
        // search. Handlers are notified before the list is pushed onto the queue.
        ContainerFollows follows = new ContainerFollows();
        follows.phase = 1;

        follows.type = type;
        notifyHandlers(follows);

        appModel.queue.push(follows);
    }

    public void queueProfileRequest(Integer sessionId) {
        // A null id, as passed from a feed without feedState, means nothing is requested.
        if (sessionId == null)
            return;

        //  No profile is requested for this user id
        if (sessionId == 2599){
            return;
        }

        RequestProfile profile = new RequestProfile();
        // The id is sent as ProfileUserId. The response has no GetBasic flag, so onRequestSuccess
        // shows it as a profile dialog instead of caching the privacy flag.
        profile.setValue(sessionId, "ProfileUserId");

        profile.sendMode = 2;
        appModel.requests.add(profile);
    }

    private boolean onStateChanged(ContainerSettings container, Action requested, Object oldValue, boolean cleanse) {
        // Three of the settings actions open a view; ownProfileAction requests the user's own
        // profile, and the other two push a followers or following list.
        if (requested == container.followersAction || requested == container.followingAction ||  requested == container.ownProfileAction) {
            if (requested == container.ownProfileAction) {
                // Opening the own profile is refused while any dialog is shown.
                if (appModel.dialog != null)
                    return false;

                if (cleanse)
                    return true;

                queueProfileRequest(appModel.sessionState.userId);
                return true;
            }

            // Same guard as the feeds search: a second follows list is never pushed over an
            // existing one.
            if (appModel.queue.peek() instanceof ContainerFollows)
                return false;

            if (cleanse)
                return true;

            pushFollowsContainer(requested == container.followersAction ? 1 : 2);
            return true;
        }

        else if (requested == container.feedModeAction) {
            if (!(oldValue instanceof Boolean))
                return false;

            if (cleanse)
                return true;

            // oldValue is the requested public state. The switch is updated at once, and a confirm
            // dialog asks before anything is saved.
            boolean copy = (boolean)oldValue;
            container.feedIsPublic = copy;
            container.notifyChange("feedIsPublic");

            String title = copy ? Strings.get(R.string.feed_mode_change_dialog_title_to_public) : Strings.get(R.string.feed_mode_change_dialog_title_to_private);
            String subtitle;
            if(copy) {
                subtitle = Strings.get(R.string.feed_mode_change_dialog_text_to_public);
            }
            else{
                subtitle = Strings.get(R.string.feed_mode_change_dialog_text_to_private);
            }

            // Only the confirm button carries payload 1, which onDialog checks to decide between
            // saving and reverting.
            Message[] buttons = new Message[]{
                    new Message(Strings.get(R.string.cancel), true),
                    new Message(Strings.get(R.string.feed_mode_change_dialog_button_confirm), false, 1)
            };

            pendingDialog = new DialogText(title, subtitle, buttons, this);
            // The tag stores privacy, the inverse of the public flag: switching to public (copy
            // true) stores false, so confirming saves IsPrivate false.
            pendingDialog.tag = !copy;
            appModel.setDialog(pendingDialog);
            return true;
        }

        return true;
    }

    private boolean onStateChanged(DialogProfile profile, Action requested, Object oldValue, boolean cleanse) {
        // Actions other than follow and unfollow pass unchanged. Both of those are refused for a
        // private profile, for a dialog with no user id, and for the user's own profile.
        if (requested != profile.followAction && requested != profile.unfollowAction)
            return true;

        if (profile.isPrivate)
            return false;
        // Compared with intValue so that two distinct Integer objects holding the same id still
        // match.
        if (profile.sessionId == null || profile.sessionId.intValue() == appModel.sessionState.userId.intValue())
            return false;

        if (requested == profile.followAction) {
            // A non-null savedAt means the user is already followed. Follow is allowed only when
            // it is null, and unfollow only when it is set.
            if (profile.savedAt != null)
                return false;

            if (cleanse)
                return true;

            RequestProfileSave save = new RequestProfileSave();

            save.setValue(profile.sessionId, "ProfileUserId");
            save.setValue(true, "IsFollow");

            save.sendMode = 2;
            appModel.requests.add(save);
            return true;
        }

        if (requested == profile.unfollowAction) {
            if (profile.savedAt == null)
                return false;

            if (cleanse)
                return true;

            RequestProfileSave save = new RequestProfileSave();

            save.setValue(profile.sessionId, "ProfileUserId");
            save.setValue(false, "IsFollow");

            save.sendMode = 2;
            appModel.requests.add(save);
        }

        return true;
    }

    @Override
    public void onStateChanged(Observable observed, String property, Object oldValue, Object newValue) {
        super.onStateChanged(observed, property, oldValue, newValue);

        // Reacts only to term edits on a follows list; this listener is attached in
        // onItemHighlighted for search lists.
        if (observed instanceof ContainerFollows && property.equals("term")) {
            ContainerFollows follows = (ContainerFollows)observed;
            // Drops the first queued search request (Type 3) so a superseded term does not get
            // sent; the break stops the loop after that one removal.
            for (int i = 0; i < appModel.requests.size(); i++) {
                if (appModel.requests.get(i) instanceof RequestProfiles && ((RequestProfiles)appModel.requests.get(i)).getInteger("Type") == 3) {
                    appModel.requests.remove(appModel.requests.get(i));
                    break;
                }
            }

            // Edits to a list that is no longer on top do not start a search.
            if (appModel.queue.peek() != follows)
                return;

            //  Only start a search after 2 characters
            String text = follows.term;
            if (text != null)
                text = text.trim();

            // Example: " ab " trims to "ab" (length 2) and starts a search; " a" trims to "a" and
            // only clears any shown results.
            if (text != null && text.length() >= 2) {
                // The listener is removed while the trimmed term is written back, so that
                // notifyChange does not re-enter this method for the same edit.
                follows.removeListener(this);
                follows.term = text;
                follows.notifyChange("term");
                follows.addListener(this);
                // Queues the search request for the trimmed term through the same path used when
                // the list is shown.
                onItemHighlighted(follows, false);
            }
            else if (follows.containers != null && follows.containers.size() > 0){
                follows.setContainers(null);
            }
        }
    }

    @Override
    public boolean shouldProceed(TrainingSession item, Object value, boolean cleanse) {
        // Proceeding on a user row opens that user's profile unless this is a cleanse pass; other
        // items proceed only during cleanse.
        if (item instanceof ContainerUser) {
            if (!cleanse)
                queueProfileRequest(((TrainingSession)item).sessionId);
            return true;
        }
        return cleanse;
    }

    @Override
    public void onItemTapped(TrainingSession item) {
        // Detaches the term listener so a tapped-away search list no longer starts requests.
        if (item instanceof ContainerFollows)
            ((ContainerFollows)item).removeListener(this);
    }

    @Override
    public void onRequestSuccess(ObservableList responses, RequestBase completed) {
        // Responses delivered through any list other than the shared appModel.responses are
        // ignored.
        if (responses != appModel.responses) {
            return;
        }

        if (completed instanceof RequestProfileBase) {
            // Every profile-type response is removed from the shared list here, before its data is
            // read.
            responses.remove(completed);

            FTResponse data = ((RequestProfileBase)completed).response;
            if (data instanceof RequestProfileBase.ResponseProfileBase) {
                // Follower and following counts are cached under "x" and "w" as strings, using "0"
                // when missing; onItemHighlighted reads them back and parses them into the
                // settings view.
                appModel.cache.source.perform(SettingsStore.singleEntry("x", ((RequestProfileBase.ResponseProfileBase) data).getInteger("CountFollowers") != null ? ((RequestProfileBase.ResponseProfileBase) data).getInteger("CountFollowers").toString() : "0"), false);
                appModel.cache.source.perform(SettingsStore.singleEntry("w", ((RequestProfileBase.ResponseProfileBase) data).getInteger("CountFollowing") != null ? ((RequestProfileBase.ResponseProfileBase) data).getInteger("CountFollowing").toString() : "0"), false);
            }
        }

        if (completed instanceof RequestProfile) {
            RequestProfile request = (RequestProfile)completed;
            request.getBoolean("GetBasic");
            // GetBasic is set only by onStateActive for the user's own profile, whose privacy flag
            // is cached under "v" ("1" private, "0" public) instead of opening a dialog.
            if (request.getBoolean("GetBasic")) {
                FTResponse response = request.response;
                if (response instanceof RequestProfile.ResponseProfile) {
                    appModel.cache.source.perform(SettingsStore.singleEntry("v", ((RequestProfile.ResponseProfile)response).getBoolean("IsPrivate") ? "1" : "0"), false);
                }
            }
            else {
                FTResponse response = request.response;
                if (response instanceof RequestProfile.ResponseProfile) {
                    DialogBase currentDialog = appModel.dialog;
                    // A profile dialog replaces no dialog or an existing profile dialog, but never
                    // a dialog of another type.
                    if (currentDialog == null || currentDialog instanceof DialogProfile) {
                        DialogProfile profile = new DialogProfile();
                        profile.isPrivate = ((RequestProfile.ResponseProfile) response).getBoolean("IsPrivate");
                        profile.sessionId = ((RequestProfile.ResponseProfile) response).getInteger("Id");
                        profile.name = ((RequestProfile.ResponseProfile) response).getName();
                        // The dialog shows a gender for private profiles too: none (0).
                        profile.gender = 0;

                        if (!profile.isPrivate) {
                            ((ContainerBaseFile) profile).height = ((RequestProfile.ResponseProfile) response).getInteger("PhotoId");

                            // Maps Gender to the dialog's codes: missing gives 0, 1 gives 1, and
                            // any other value gives 2.
                            profile.gender = ((RequestProfile.ResponseProfile) response).getInteger("Gender") != null ? ((RequestProfile.ResponseProfile)response).getInteger("Gender") == 1 ? 1 : 2 : 0;
                            // Birthday and the other timestamps arrive in seconds and are
                            // multiplied by 1000 for Date. For example, 946684800 becomes
                            // 946684800000 ms, and its age is the years from then to now.
                            profile.age = ((RequestProfile.ResponseProfile) response).getLong("Birthday") != null ? TextFormatter.yearsBetween(new Date(), new Date(((RequestProfile.ResponseProfile)response).getLong("Birthday") * 1000)) : null;
                            profile.createdAt = new Date(((RequestProfile.ResponseProfile) response).getLong("CreatedOn") * 1000);
                            // savedAt comes from ConnectedOn, and the follow and unfollow checks
                            // read it to tell whether the user is already followed.
                            profile.savedAt = ((RequestProfile.ResponseProfile) response).getLong("ConnectedOn") != null ? new Date(((RequestProfile.ResponseProfile) response).getLong("ConnectedOn") * 1000) : null;
                            profile.notifyChange("connectedOn");

                            profile.lastSport = (String)((RequestProfile.ResponseProfile) response).getValue("SportsTitle");
                            profile.lastStage = (String)((RequestProfile.ResponseProfile) response).getValue("StageTitle");

                            profile.countTests = ((RequestProfile.ResponseProfile) response).getInteger("CountTests");
                            profile.countPins = ((RequestProfile.ResponseProfile) response).getInteger("CountPins");
                            profile.countChallenges = ((RequestProfile.ResponseProfile) response).getInteger("CountChallenges");
                            profile.countTrainings = ((RequestProfile.ResponseProfile) response).getInteger("CountTrainings");
                            profile.countFollowers = ((RequestProfile.ResponseProfile) response).getInteger("CountProfileFollowers");
                        }

                        AppState caller = appModel;
                        // Handlers are notified before the dialog is set, so the profile's actions
                        // are available once it is shown.
                        notifyHandlers(profile);
                        caller.setDialog(profile);
                    }
                }
            }
        }
        else if (completed instanceof RequestProfileSave) {
            RequestProfileSave changed = ((RequestProfileSave)completed);

            FTResponse response = changed.response;
            if (response instanceof RequestProfile.ResponseProfile) {
                // A save for the user's own id refreshes the cached privacy flag. Otherwise the
                // save came from a follow or unfollow, and it is applied to the open profile
                // dialog of that user.
                if (((RequestProfile.ResponseProfile) response).getInteger("Id").intValue() == appModel.sessionState.userId.intValue()) {
                    //  The current user's own profile was saved
                    appModel.cache.source.perform(SettingsStore.singleEntry("v", ((RequestProfile.ResponseProfile)response).getBoolean("IsPrivate") ? "1" : "0"), false);
                }
                else if (appModel.dialog instanceof DialogProfile && ((DialogProfile)appModel.dialog).sessionId.intValue() == ((RequestProfile.ResponseProfile) response).getInteger("Id").intValue()) {
                    //  This is the profile we're in
                    if (((RequestProfile.ResponseProfile) response).getLong("ConnectedOn") != null) {
                        ((DialogProfile) appModel.dialog).savedAt = new Date(((RequestProfile.ResponseProfile) response).getLong("ConnectedOn") * 1000);
                        ((DialogProfile) appModel.dialog).notifyChange("connectedOn");
                    }
                    else {
                        // ConnectedOn is absent after an unfollow, so the dialog is closed and the
                        // user is removed from a following list (type 2) that is on top.
                        appModel.setDialog(null);

                        if (appModel.queue.peek() instanceof ContainerFollows) {
                            ContainerFollows follows = (ContainerFollows)appModel.queue.peek();
                            if (follows.type == 2 && follows.containers != null) {
                                for (int i = 0; i < follows.containers.size(); i++) {
                                    // Rows are matched by the ProfileUserId sent in the request,
                                    // not by the id in the response.
                                    if (((TrainingSession)follows.containers.get(i)).sessionId.intValue() == changed.getInteger("ProfileUserId").intValue()) {
                                        follows.containers.remove(i);
                                        follows.setContainers(follows.containers);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else if (completed instanceof RequestProfiles) {
            RequestProfiles request = (RequestProfiles)completed;
            FTResponse response = request.response;

            if (response instanceof RequestProfiles.ResponseProfiles) {
                // data is the follows list that onItemHighlighted attached when it queued this
                // request.
                ContainerFollows follows = (ContainerFollows)request.data;

                //  Results of an older request are dropped
                if (follows == appModel.queue.peek()) {
                    ArrayList<TrainingSession> containers = new ArrayList<>();

                    List<RequestProfile.ResponseProfile> users = (List<RequestProfile.ResponseProfile>)((RequestProfiles.ResponseProfiles) response).getValue("Users");
                    if (users != null) {
                        for (RequestProfile.ResponseProfile user : users) {
                            ContainerUser container = new ContainerUser();
                            containers.add(container);

                            container.sessionId = user.getInteger("Id");
                            container.name = user.getName();
                            container.height = user.getInteger("PhotoId");
                            // List rows use a different gender mapping from the dialog: only
                            // Gender 2 gives 2, and anything else, missing included, gives 1.
                            container.gender = user.getInteger("Gender") != null && user.getInteger("Gender") == 2 ? 2 : 1;
                            container.since = user.getLong("ConnectedOn") != null ? new Date(user.getLong("ConnectedOn") * 1000) : null;

                            notifyHandlers(container);
                        }
                    }

                    // A response without Users still sets an empty list, which clears earlier
                    // results.
                    follows.setContainers(containers);
                }
            }
        }

        if (completed instanceof RequestProfileBase) {
            // After any profile-type response, a settings view on top is refreshed from the cache
            // values written above.
            if (appModel.queue.peek() instanceof ContainerSettings)
                onItemHighlighted(((ContainerSettings)appModel.queue.peek()), false);
        }
    }

    @Override
    public void onRequestSuccess(ObservableList responses, Object completed) {
        // Routes untyped completions to the typed overload; a completion that is not a RequestBase
        // fails the cast.
        onRequestSuccess(responses, (RequestBase) completed);
    }

    @Override
    public boolean confirmChange(Action requested, Object oldValue, boolean validateOnly) {
        // Picks the overload by the action's owner type; an owner of any other type lets the
        // action through.
        if (requested.owner instanceof Navigation) {
            if (!onStateChanged((Navigation)requested.owner, requested, oldValue, validateOnly))
                return false;
        }
        else if (requested.owner instanceof DialogProfile) {
            if (!onStateChanged((DialogProfile)requested.owner, requested, oldValue, validateOnly))
                return false;
        }
        else if (requested.owner instanceof ContainerFeeds) {
            if (!onStateChanged((ContainerFeeds)requested.owner, requested, oldValue, validateOnly))
                return false;
        }
        else if (requested.owner instanceof ContainerFeed) {
            if (!onStateChanged((ContainerFeed)requested.owner, requested, oldValue, validateOnly))
                return false;
        }
        else if (requested.owner instanceof ContainerFeedsNotification) {
            if (!onStateChanged((ContainerFeedsNotification)requested.owner, requested, oldValue, validateOnly))
                return false;
        }
        else if (requested.owner instanceof ContainerSettings) {
            if (!onStateChanged((ContainerSettings)requested.owner, requested, oldValue, validateOnly))
                return false;
        }
        else if (requested.owner instanceof ContainerFollows) {
            if (!onStateChanged((ContainerFollows)requested.owner, requested, oldValue, validateOnly))
                return false;
        }

        return true;
    }

    @Override
    public void onItemHighlighted(TrainingSession highlighted, boolean silent) {
        if (highlighted instanceof ContainerFollows) {
            ContainerFollows follows = (ContainerFollows)highlighted;
            // Type 0 lists are never loaded. Search lists (type 3) need a term, while other lists
            // load only while they are still empty.
            if (follows.type == 0)
                return;

            if (follows.type == 3) {
                if (!follows.listeners.contains(this))
                    follows.addListener(this);
                if (follows.term == null || follows.term.length() == 0)
                    return;
            }
            else if (follows.containers != null && follows.containers.size() > 0)
                return;

            // Skips queuing when a request for this same list object is already waiting.
            for (Object request : appModel.requests) {
                if (request instanceof RequestProfiles && ((RequestProfiles)request).data == follows) {
                    return; //  Already queued
                }
            }

            RequestProfiles get = new RequestProfiles();
            get.setValue(follows.type, "Type");

            if (follows.type == 3)  //  Make sure to use the current term
                get.setValue(follows.term, "SearchTerm");

            get.setValue(appModel.sessionState.userId, "ProfileUserId");

            get.sendMode = 2;
            get.data = follows;
            appModel.requests.add(get);

            return;
        }
        else if (highlighted instanceof ContainerSettings) {
            ContainerSettings settings = (ContainerSettings)highlighted;
            Boolean isPrivate;
            // While the confirm dialog is open, its pending value wins. Otherwise a cached "v"
            // other than "0", including no entry at all, counts as private.
            if (pendingDialog != null && pendingDialog.tag instanceof Boolean)
                isPrivate = (Boolean)pendingDialog.tag;
            else
                isPrivate = !"0".equals(appModel.cache.overrides.get("v"));

            String following = (String)appModel.cache.overrides.get("w");
            String followers = (String)appModel.cache.overrides.get("x");

            // Missing counts show as 0. The cached strings come from Integer.toString, so they
            // parse back cleanly.
            settings.countFollowing = following != null ? Integer.parseInt(following) : 0;
            settings.countFollowers = followers != null ? Integer.parseInt(followers) : 0;

            settings.feedIsPublic = !isPrivate;
            settings.notifyChange("feedIsPublic");
        }
    }

    @Override
    public void onDialog(DialogText dialog, Message item) {
        if (dialog == pendingDialog) {
            // The tag holds the IsPrivate value set when the switch changed.
            final Boolean isPrivate = (Boolean) dialog.tag;

            if (appModel.dialog == pendingDialog)
                appModel.setDialog(null);
            // pendingDialog is cleared before the revert below, so onItemHighlighted falls back to
            // the cached privacy flag and undoes the switch.
            pendingDialog = null;

            if (!(appModel.queue.peek() instanceof ContainerSettings))
                return;

            ContainerSettings settings = (ContainerSettings)appModel.queue.peek();
            // Only the confirm button, with payload 1, saves. Cancel or any other button restores
            // the switch from the cache.
            if (item.payload instanceof Integer && (int)item.payload == 1) {
                RequestProfileSave save = new RequestProfileSave();
                save.setValue(appModel.sessionState.userId, "ProfileUserId");
                save.setValue(isPrivate, "IsPrivate");

                save.sendMode = 2;
                appModel.requests.add(save);
            }
            else {
                onItemHighlighted(settings, false);
            }

        }
        else if (dialog == null) {
            if (appModel.dialog == null)
                appModel.setDialog(null);

            // With no dialog given, the cache entry "u" is set to "1", and the top item's onSave
            // action runs if it has one.
            appModel.cache.source.perform(SettingsStore.singleEntry("u", "1"), false);

            TrainingSession peek = (TrainingSession)appModel.queue.peek();
            if (peek != null && peek.onSave != null)
                peek.onSave.execute();
        }
    }

    @Override
    public void onStateActive() {
        // Only one profile request is kept in the queue; if any is already waiting, no basic
        // request for the own profile is added.
        for (Object request : appModel.requests) {
            if (request instanceof RequestProfile) {
                // A profile request is already queued
                return;
            }
        }

        RequestProfile request = new RequestProfile();
        // GetBasic marks this as the own-profile request, so its response updates the cached
        // privacy flag instead of opening a dialog.
        request.setValue(true, "GetBasic");
        request.setValue(appModel.sessionState.userId, "ProfileUserId");
        appModel.requests.add(request);
    }

    @Override
    public void deactivate() {
        // Closes the feed-mode dialog, but only if it is still the one shown, and drops it so a
        // later onDialog call no longer matches it.
        active = false;
        DialogText dialog = pendingDialog;
        if (dialog != null) {
            AppState state = appModel;
            if (state.dialog == dialog)
                state.setDialog(null);
            pendingDialog = null;
        }
    }

    @Override
    public void onItemUpdated(TrainingSession item, boolean update) {
        // Releases the actions that onItemChanged created for each item type, so they are no
        // longer bound after the item is updated.
        if (item instanceof DialogProfile) {
            release(((DialogProfile)item).followAction);
            release(((DialogProfile)item).unfollowAction);
        }
        else if (item instanceof ContainerFeeds) {
            release(((ContainerFeeds)item).searchAction);
        }
        else if (item instanceof ContainerFeed) {
            release(((ContainerFeed)item).onOpenProfile);
        }
        else if (item instanceof ContainerFeedsNotification) {
            release(((ContainerFeedsNotification)item).profileAction);
        }
        else if (item instanceof ContainerSettings) {
            release(((ContainerSettings)item).feedModeAction);
            release(((ContainerSettings)item).followersAction);
            release(((ContainerSettings)item).followingAction);
            release(((ContainerSettings)item).ownProfileAction);
        }
        else if (item instanceof ContainerFollows) {
            release(((ContainerFollows)item).searchAction);
        }
    }

    @Override
    public void onItemChanged(TrainingSession item, boolean update) {
        // Creates fresh actions owned by this presenter for each supported item; confirmChange
        // later routes them by their owner's type.
        if (item instanceof DialogProfile) {
            ((DialogProfile)item).followAction = new Action(this, item);
            ((DialogProfile)item).unfollowAction = new Action(this, item);
        }
        else if (item instanceof ContainerSettings) {
            ((ContainerSettings)item).feedModeAction = new Action(this, item);
            ((ContainerSettings)item).followersAction = new Action(this, item);
            ((ContainerSettings)item).followingAction = new Action(this, item);
            ((ContainerSettings)item).ownProfileAction = new Action(this, item);
        }
        else if (item instanceof ContainerFollows) {
            ((ContainerFollows)item).searchAction = new Action(this, item);
        }
        else if (item instanceof ContainerFeeds) {
            ((ContainerFeeds)item).searchAction = new Action(this, item);
        }
        else if (item instanceof ContainerFeed) {
            ((ContainerFeed)item).onOpenProfile = new Action(this, item);
        }
        else if (item instanceof ContainerFeedsNotification) {
            ((ContainerFeedsNotification)item).profileAction = new Action(this, item);
        }
    }

    /**
     * Passes every dependency straight to the base handler; the profile and follow actions are
     * created later, in register and onItemChanged.
     */
    public ProfilePresenter(MainController controller, AppState appState, DatabaseHelper database, Context context) {
        super(controller, appState, database, context);
    }
}
