/*
 * Drives the social feed screens: the feed list, a single feed with its comments and likes, the
 * separate comments and likes lists, and the feed notifications list. onItemChanged gives each
 * container its Action objects and onItemUpdated releases them. confirmChange turns a fired action
 * into a request on appModel.requests or into a dialog. onRequestSuccess reads the answers from
 * appModel.responses, writes them to the Feeds, Users, FeedsNotifications and
 * FeedsNotificationsNew tables, and rebuilds the container on top of appModel.queue from those
 * tables. The notification badge is the row count of FeedsNotificationsNew, and lastUpdate decides
 * when the feed list is fetched again.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.util.TextFormatter;
import app.model.TrainingSession;
import app.model.Message;
import app.model.Observable;
import app.model.ObservableList;
import app.model.Section;
import app.model.SettingsStore;
import app.model.UserState;
import app.util.Strings;
import app.training.AppConfig;
import app.fitness.codes.WorkoutCodes;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerBaseFile;
import de.belrilia.android.valueObjects.ContainerComment;
import de.belrilia.android.valueObjects.ContainerComments;
import de.belrilia.android.valueObjects.ContainerFeed;
import de.belrilia.android.valueObjects.ContainerFeeds;
import de.belrilia.android.valueObjects.ContainerFeedsNotification;
import de.belrilia.android.valueObjects.ContainerFeedsNotifications;
import de.belrilia.android.valueObjects.ContainerLike;
import de.belrilia.android.valueObjects.ContainerLikes;
import de.belrilia.android.valueObjects.ContainerListButton;
import de.belrilia.android.valueObjects.ContainerListText;
import de.belrilia.android.valueObjects.ContainerPin;
import de.belrilia.android.valueObjects.DialogInput;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestFeed;
import de.belrilia.android.valueObjects.RequestFeedBase;
import de.belrilia.android.valueObjects.RequestFeeds;
import de.belrilia.android.valueObjects.RequestFeedsComment;
import de.belrilia.android.valueObjects.RequestFeedsComments;
import de.belrilia.android.valueObjects.RequestFeedsLike;
import de.belrilia.android.valueObjects.RequestFeedsLikes;
import de.belrilia.android.valueObjects.RequestFeedsNotifications;
import de.belrilia.android.valueObjects.RequestUser;
import de.belrilia.android.valueObjects.ResponseBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps at most one open comment input dialog and one confirmation dialog in fields, so onDialog
 * can tell by identity which one answered and deactivate can close them.
 */
public final class FeedPresenter extends BaseHandler {

    /**
     * Set while the comment edit dialog opened by confirmChange is showing; onDialog compares the
     * answering dialog against it and clears it before acting on the answer.
     */
    public DialogInput inputDialog;
    /**
     * Set while the delete confirmation for a comment is showing; like inputDialog, it is cleared
     * both when answered and on deactivate.
     */
    public DialogText textDialog;
    /**
     * Time of the last successful feeds page. Login changes and responses flagging IsFeedChanged
     * reset it to the epoch, which makes it more than an hour old, so the next highlight of the
     * feed list triggers a refresh.
     */
    public Date lastUpdate;

    /**
     * Passes everything to the base handler; the sessionState listener is attached later, in
     * register.
     */
    public FeedPresenter(MainController activity, AppState model, DatabaseHelper database, Context context) {
        super(activity, model, database, context);
    }

    /**
     * Empties a feed list container. When the list ends in the paging button that loadFeedsPage
     * appends, that button's onClick action is released first, matching the Action created for it
     * there.
     */
    public static void clearFeeds(ContainerFeeds container) {
        // The null and size checks come first, so an unset or empty list is never passed to
        // getFromEnd.
        if (container.containers != null && container.containers.size() > 0 && WorkoutCodes.getFromEnd(1, container.containers) instanceof ContainerListButton) {
            ContainerListButton button = (ContainerListButton)WorkoutCodes.getFromEnd(1, container.containers);
            release(button.onClick);
        }

        // Setting null rather than clearing in place leaves the container with an unset list,
        // which onItemHighlighted treats the same as an empty one and loads again.
        container.setContainers(null);
    }

    // escapes single quotes for use inside an SQL string literal
    private static String sqlLiteral(String value) {
        // Doubles every single quote, so a'b becomes a''b and the value stays one quoted literal
        // in the where clauses built below; null is returned as null.
        return value != null ? value.replace("'", "''") : null;
    }

    // PUBLIC
    // --------------------------------------------------------------------------------

    @Override public void register() {
        // The base registration runs first; then the handler follows sessionState so
        // onStateChanged sees login changes, and the badge is computed once so it is current
        // before any notification response arrives.
        super.register();
        appModel.sessionState.addListener(this);
        updateBadges();
    }

    /**
     * Detaches from sessionState before the base teardown, the reverse of the order in register.
     */
    @Override public void destroy() {
        appModel.sessionState.removeListener(this);
        super.destroy();
    }

    /**
     * Closes only the dialogs this handler opened. The model's current dialog is cleared just when
     * it is one of them, so a dialog opened elsewhere stays. Both fields are dropped, so a late
     * answer no longer matches either branch in onDialog.
     */
    @Override public void deactivate() {
        active = false;
        if (inputDialog != null) {
            if (appModel.dialog == inputDialog) appModel.setDialog(null);
            inputDialog = null;
        }

        if (textDialog != null) {
            if (appModel.dialog == textDialog) appModel.setDialog(null);
            textDialog = null;
        }
    }

    /**
     * Releases exactly the actions onItemChanged made for the same container type and flag. Both
     * methods must stay in step.
     */
    @Override public void onItemUpdated(TrainingSession sender, boolean corrupted) {
        // For the feed list both actions are also set to null, and clearFeeds releases the paging
        // button's action as well; the other types only release and keep their references.
        if (sender instanceof ContainerFeeds) {
            ContainerFeeds item = (ContainerFeeds)sender;
            release(item.onRefresh);
            item.onRefresh = null;
            release(item.onNotifications);
            item.onNotifications = null;
            clearFeeds(item);
        } else if (sender instanceof ContainerFeed) {
            ContainerFeed item = (ContainerFeed)sender;
            // With corrupted true the four interaction actions are released; otherwise only
            // onRefresh, the one action a feed created without the flag receives.
            if (corrupted) {
                release(item.onComment);
                release(item.onShowComments);
                release(item.onLike);
                release(item.onShowLikes);
            } else release(item.onRefresh);
        } else if (sender instanceof ContainerLikes) {
            ContainerLikes item = (ContainerLikes)sender;
            release(item.onLike);
        } else if (sender instanceof ContainerComments) {
            ContainerComments item = (ContainerComments)sender;
            release(item.onComment);
        } else if (sender instanceof ContainerComment) {
            ContainerComment item = (ContainerComment)sender;
            release(item.onEdit);
            release(item.onDelete);
        } else if (sender instanceof ContainerFeedsNotifications) {
            ContainerFeedsNotifications item = (ContainerFeedsNotifications)sender;
            release(item.onRefresh);
            release(item.onFeeds);
        }
    }

    /**
     * Rebuilds a container's displayed state from pending requests or the local tables, and starts
     * loading when nothing is shown. onRequestSuccess also calls it after storing new like and
     * comment counts.
     */
    @Override public void onItemHighlighted(TrainingSession sender, boolean corrupted) {
        if (sender instanceof ContainerFeeds) {
            ContainerFeeds item = (ContainerFeeds)sender;

            boolean isLoading = false;
            // The list counts as loading while any RequestFeeds is still in appModel.requests,
            // whatever its page, because requestFeedsPage allows only one at a time.
            for (Object r : appModel.requests) if (r instanceof RequestFeeds) {
                isLoading = true;
                break;
            }
            item.setLoading(isLoading);

            if (!item.loading) {
                // Stored rows are shown first; page null reads every page in the Feeds table, so
                // cached feeds appear before any answer arrives.
                if (item.containers == null || item.containers.size() == 0) loadFeedsPage(item,null);
                // refresh if the last update is older than an hour
                if (new Date().getTime() - lastUpdate.getTime() > 1000 * 60 * 60) {
                    // This runs when lastUpdate is more than 1000 * 60 * 60 = 3,600,000 ms old.
                    // After a reset to the epoch the difference is the whole current time, so
                    // onRefresh fires. Within the hour the other branch refreshes only if the
                    // table gave nothing to show.
                    if (item.onRefresh != null) item.onRefresh.execute();
                } else {
                    if (item.containers == null || item.containers.size() == 0) {
                        if (item.onRefresh != null) item.onRefresh.execute();
                    }
                }
            }

            // Recomputed on every highlight so the notification badge on the list matches
            // FeedsNotificationsNew.
            updateBadges();
        } else if (sender instanceof ContainerFeed) {
            ContainerFeed item = (ContainerFeed)sender;
            // onRequestSuccess passes true when the feed is not the screen on top of the queue. In
            // that case only the like and comment counters are reread from its Feeds row, and each
            // is announced under the row's column name. Missing values fall back to false and 0;
            // with no row nothing changes.
            if (corrupted) {
                ContentValues data = null;
                ArrayList<ContentValues> rows = database.queryRows("Feeds", "id="+item.sessionId, null, null);
                if (rows.size() > 0) data = rows.get(0);
                if (data != null) {
                    item.feedVisible = data.getAsBoolean("likesIsLiked") != null && data.getAsBoolean("likesIsLiked");
                    item.notifyChange("likesIsLiked");
                    item.feedPosition = data.getAsInteger("likesCount") != null ? data.getAsInteger("likesCount") : 0;
                    item.notifyChange("likesCount");
                    item.feedLoaded = data.getAsBoolean("commentsIsCommented") != null && data.getAsBoolean("commentsIsCommented");
                    item.notifyChange("commentsIsCommented");
                    item.feedPage = data.getAsInteger("commentsCount") != null ? data.getAsInteger("commentsCount") : 0;
                    item.notifyChange("commentsCount");
                }
            } else {
                // For the detail screen the container counts as loading only while a RequestFeed
                // for this same feed id is pending; a pending request for another feed does not
                // count.
                boolean isLoading = false;
                for (Object r : appModel.requests) {
                    if ((r instanceof RequestFeed) && ((RequestFeed) r).getInteger("FeedId").intValue() == item.sessionId.intValue()) {
                        isLoading = true;
                        break;
                    }
                }
                item.setLoading(isLoading);

                // An empty detail list with no request in flight fires onRefresh, which sets
                // loading and queues a RequestFeed; the answer then fills the list.
                if (!item.loading && (item.containers == null || item.containers.size() == 0) && item.onRefresh != null) item.onRefresh.execute();
            }
        } else if (sender instanceof ContainerComments) {
            ContainerComments item = (ContainerComments)sender;
            // Only commentsIsCommented is read. With no row for the feed the flag is false, and
            // loading2 carries it under the isCommented notification.
            ArrayList<ContentValues> rows = database.queryRows("Feeds", "id="+item.sessionId, new String[] {"commentsIsCommented"}, null);
            item.loading2 = rows.size() > 0 ? rows.get(0).getAsBoolean("commentsIsCommented").booleanValue() : false;
            item.notifyChange("isCommented");
        } else if (sender instanceof ContainerLikes) {
            ContainerLikes item = (ContainerLikes)sender;
            // The liked flag for the likes list comes from the same Feeds row; confirmChange
            // copies this loading2 into the temporary feed it builds for the list's onLike.
            ArrayList<ContentValues> rows = database.queryRows("Feeds", "id="+item.sessionId, new String[] {"likesIsLiked"}, null);
            item.loading2 = rows.size() > 0 ? rows.get(0).getAsBoolean("likesIsLiked").booleanValue() : false;
            item.notifyListeners(null, null, "isLiked");
        } else if (sender instanceof ContainerFeedsNotifications) {
            ContainerFeedsNotifications item = (ContainerFeedsNotifications)sender;

            boolean isLoading = false;
            // Loading while a RequestFeedsNotifications is queued; onStateActive uses the same
            // check to add at most one.
            for (Object r : appModel.requests) {
                if (r instanceof RequestFeedsNotifications) {
                    isLoading = true;
                    break;
                }
            }
            item.setLoading(isLoading);

            // Once no request is pending and nothing is shown, the rows already stored in
            // FeedsNotifications are merged in without waiting for a new response.
            if (!item.loading && (item.containers == null || item.containers.size() == 0)) {
                mergeNotifications(item);
            }

            updateBadges();
        } else if (sender instanceof ContainerFeedsNotification) {
            ContainerFeedsNotification item = (ContainerFeedsNotification)sender;
            // text null marks an item built by mergeNotifications with only its identifier and
            // date. The rest of the row is filled here, and once text is set, later highlights
            // skip this block.
            if (item.text == null) {
                // The identifier passes through sqlLiteral because it is a string compared inside
                // quotes; the numeric ids elsewhere are concatenated directly.
                ArrayList<ContentValues> rows = database.queryRows("FeedsNotifications", "identifier='"+sqlLiteral(item.identifier)+"'", new String[] {"userId", "feedId", "imageId", "icon", "text"}, null);
                ContentValues data = rows.size() > 0 ? rows.get(0) : null;
                if (data != null) {
                    item.userId = data.getAsInteger("userId");
                    item.feedId = data.getAsInteger("feedId");
                    // imageId is stored into height, the same field createFeedFromRow fills from
                    // the Feeds imageId column.
                    item.height = data.getAsInteger("imageId");
                    item.icon = data.getAsString("icon");
                    item.text = data.getAsString("text");
                }

                // A notification is new while its identifier has a row in FeedsNotificationsNew.
                // Showing it deletes that row, so the badge drops by one, for example from 3 to 2,
                // and only this display shows it as new.
                item.isNew = database.countRowsWhere("FeedsNotificationsNew", "identifier='"+sqlLiteral(item.identifier)+"'") > 0;
                if (item.isNew) {
                    database.deleteRows("FeedsNotificationsNew", "identifier='"+sqlLiteral(item.identifier)+"'");
                    updateBadges();
                }
            }
        }
    }

    @Override public void onItemRemoved(TrainingSession sender, boolean corrupted) {
        if (sender instanceof ContainerFeedsNotification) {
            ContainerFeedsNotification item = (ContainerFeedsNotification)sender;
            // Clears the in-memory new flag only; the FeedsNotificationsNew row was already
            // deleted when the item was highlighted, so the badge is not recomputed here.
            if (item.isNew) item.isNew = false;
        }
    }

    /**
     * Creates the Action objects a container's buttons fire. Each Action is built with this
     * handler and the container, and confirmChange reads that container back through sender.owner
     * to tell which screen fired.
     */
    @Override public void onItemChanged(TrainingSession sender, boolean corrupted) {
        if (sender instanceof ContainerFeeds) {
            ContainerFeeds item = (ContainerFeeds)sender;
            item.onRefresh = new Action(this, sender);
            item.onNotifications = new Action(this, sender);
            // The list is emptied so that onItemHighlighted loads it from the Feeds table on its
            // first pass.
            clearFeeds(item);
        } else if (sender instanceof ContainerFeed) {
            ContainerFeed item = (ContainerFeed)sender;
            // A corrupted ContainerFeed gets the four actions that confirmChange maps to the
            // comment dialog (onComment), the comments list (onShowComments), the like toggle (onLike)
            // and the likes list (onShowLikes). Otherwise it gets only onRefresh. onItemUpdated must be
            // called with the same flag to release the matching set.
            if (corrupted) {
                item.onComment = new Action(this, sender);
                item.onShowComments = new Action(this, sender);
                item.onLike = new Action(this, sender);
                item.onShowLikes = new Action(this, sender);
            } else item.onRefresh = new Action(this, sender);
        } else if (sender instanceof ContainerLikes) {
            ContainerLikes item = (ContainerLikes)sender;
            // The likes list needs only onLike; confirmChange turns it into a like toggle through
            // a temporary ContainerFeed.
            item.onLike = new Action(this, sender);
        } else if (sender instanceof ContainerComments) {
            ContainerComments item = (ContainerComments)sender;
            item.onComment = new Action(this, sender);
        } else if (sender instanceof ContainerComment) {
            ContainerComment item = (ContainerComment)sender;
            // Every comment gets edit and delete; confirmChange refuses both unless the comment is
            // by the session user and not deleted.
            item.onEdit = new Action(this, sender);
            item.onDelete = new Action(this, sender);
        } else if (sender instanceof ContainerFeedsNotifications) {
            ContainerFeedsNotifications item = (ContainerFeedsNotifications)sender;
            // onRefresh reloads the notifications and onFeeds switches back to the feed list, both
            // handled in confirmChange.
            item.onRefresh = new Action(this, sender);
            item.onFeeds = new Action(this, sender);
        }
    }

    /**
     * Decides whether tapping an entry may go on and, when corrupted is false, also performs the
     * navigation the entry stands for. corrupted acts as the check-only flag here, as the
     * notification branch shows; a sender of any other type gets that flag back as the answer.
     */
    @Override public boolean shouldProceed(TrainingSession sender, Object param, boolean corrupted) {
        if (sender instanceof ContainerFeed) {
            ContainerFeed item = (ContainerFeed)sender;
            int feedType = item.feedType;

            // special types
            if (feedType == 3 || feedType == 4) return false;
            // Types 3 and 4 never proceed. Type 11 hands off to openLink with the store address
            // for AppConfig.platform and passes the check-only flag along.
            if (feedType == 11) return openLink(getStoreUrl(AppConfig.platform), corrupted);
            // Except for type 10, an entry needs feedLimit, filled from referenceId, or feedTitle,
            // filled from referenceIdentifier; with neither it is refused.
            if (feedType != 10 && item.feedLimit == null && item.feedTitle == null) return false;

            // require selected to proceed
            if (!corrupted) {
                // The target is looked up by the stored reference. For types 8 and 9, feedTitle is
                // looked up in flagsByKey after switching to the challenges section. For type 1
                // feedLimit is looked up in pageMap, and for type 2 in resultsByKey. Types 5, 6
                // and 7 only switch to the coach section and return.
                TrainingSession selected = null;
                if (item.feedTitle != null) {
                    if (feedType == 8 || feedType == 9) {
                        if (appModel.navigation.onStop != null) appModel.navigation.onStop.perform(Section.challenges, false);
                        if (appModel.flagsByKey.containsKey(item.feedTitle)) selected = (TrainingSession)appModel.flagsByKey.get(item.feedTitle);
                    }
                } else if (item.feedLimit != null) {
                    if (feedType == 1) {
                        if (appModel.pageMap.containsKey(item.feedLimit)) selected = (TrainingSession)appModel.pageMap.get(item.feedLimit);
                    } else if (feedType == 2) {
                        if (appModel.resultsByKey.containsKey(item.feedLimit)) selected = (TrainingSession)appModel.resultsByKey.get(item.feedLimit);
                    } else if (feedType == 5 || feedType == 6 || feedType == 7) {
                        if (appModel.navigation.onStop != null) appModel.navigation.onStop.perform(Section.coach, false);
                        return true;
                    }
                }
                // When no target is found the method still returns true; it just does not call
                // onStop.
                if (selected != null && item.onStop != null) {
                    item.onStop.perform(selected, false);
                }
            }

            return true;
        } else if (sender instanceof ContainerFeedsNotification) {
            ContainerFeedsNotification item = (ContainerFeedsNotification)sender;
            // The pushed feed holds only its id; showing it then fetches the detail, because its
            // list is empty. The check-only call pushes nothing.
            if (item.feedId != null && !corrupted) {
                ContainerFeed container = new ContainerFeed();
                container.sessionId = item.feedId;
                notifyHandlers(container);
                appModel.queue.push(container);
            }
            return true;
        }

        // Senders of any other type pass only the check-only call; a real call returns false.
        return corrupted;
    }

    /**
     * Each dialog is closed and its field cleared before the button is looked at. Cancel and
     * confirm both end the dialog, and a second answer from the same dialog matches neither
     * branch.
     */
    @Override public void onDialog(DialogText dialog, Message button) {
        if (dialog == inputDialog) {
            if (appModel.dialog == inputDialog) appModel.setDialog(null);
            inputDialog = null;

            // send the entered comment
            if (button.payload instanceof Integer && ((Integer) button.payload).intValue() == 1) {
                // Only payload 1, the value given to the save button in confirmChange, sends
                // anything. Input that is empty after trimming is dropped without a request.
                String text = ((DialogInput) dialog).value;
                if (text != null) text = text.trim();
                if (text == null || text.length() == 0) return;

                // The tag tells a new comment from an edit. A ContainerFeed tag gives a FeedId and
                // no Id, and a ContainerComment tag gives the comment's Id and no FeedId.
                ContainerFeed feed = dialog.tag instanceof ContainerFeed ? (ContainerFeed) dialog.tag : null;
                ContainerComment comment = dialog.tag instanceof ContainerComment ? (ContainerComment) dialog.tag : null;

                RequestFeedsComment request = new RequestFeedsComment();
                request.setValue(comment != null ? comment.commentId : null, "Id");
                request.setValue(feed != null ? feed.sessionId : null, "FeedId");
                // CreatedOn is in seconds with a fraction: a clock value of 2,500 ms becomes 2.5.
                request.setValue(new Date().getTime() / 1000.0, "CreatedOn");
                request.setValue(text, "Comment");
                request.sendMode = 2;
                // For an edit there is no feed tag, so data is null.
                request.data = feed;
                appModel.requests.add(request);
            }
        } else if (dialog == textDialog) {
            if (appModel.dialog == textDialog) appModel.setDialog(null);
            textDialog = null;
            // A text dialog not tagged with a comment is only closed.
            if (!(dialog.tag instanceof ContainerComment)) return;

            // delete the comment
            if (button.payload instanceof Integer && ((Integer) button.payload).intValue() == 1) {
                RequestFeedsComment request = new RequestFeedsComment();
                request.setValue(((ContainerComment) dialog.tag).commentId, "Id");
                // Deleting sends the same comment request with a NullifiedOn time and no text;
                // createCommentContainer treats any NullifiedOn as deleted.
                request.setValue(new Date().getTime() / 1000.0, "NullifiedOn");
                request.sendMode = 2;
                request.data = dialog.tag;
                appModel.requests.add(request);
            }
        }
    }

    /**
     * Returns false to refuse an action. When validateOnly is true only the guards run and no
     * request, dialog or navigation is started, so the result can be asked for without side
     * effects.
     */
    @Override public boolean confirmChange(Action sender, Object param, boolean validateOnly) {
        // sender.owner is the container the Action was made for, in onItemChanged or
        // loadFeedsPage. Each branch compares sender against that container's fields to find out
        // which button fired.
        Object data = sender.owner;
        if (data instanceof ContainerFeeds) {
            ContainerFeeds item = (ContainerFeeds)data;

            if (sender == item.onRefresh) {
                if (item.loading) return false;
                // requestFeedsPage itself refuses a second RequestFeeds; the loading check here
                // makes the answer false while one is pending, including in check-only calls.
                if (!validateOnly) requestFeedsPage(0);
            } else if (sender == item.onNotifications) {
                if (!validateOnly) {
                    while (appModel.queue.size() > 0) appModel.queue.pop();
                    // The whole navigation queue is emptied first, so the notifications list
                    // replaces the feed list rather than stacking on it. onFeeds below does the
                    // same in the other direction.
                    ContainerFeedsNotifications container = new ContainerFeedsNotifications();
                    container.phase = 0;
                    notifyHandlers(container);
                    appModel.queue.push(container);
                }
            }
        } else if (data instanceof ContainerListButton) {
            ContainerListButton item = (ContainerListButton)data;

            if (sender == item.onClick) {
                // The paging button works only while the feed list is the top screen, not loading
                // and not empty.
                if (!(appModel.queue.peek() instanceof ContainerFeeds)) return false;
                ContainerFeeds container = (ContainerFeeds)appModel.queue.peek();

                if (container.loading) return false;
                if (container.containers == null || container.containers.size() == 0) return false;

                // only if there is a next page
                if (!"1".equals(appModel.cache.overrides.get("p"))) return false;

                // The cached p entry is 1 when the last page response had HasNextPage, and o holds
                // that page's index. With o at 2 the next request asks for page 3; a missing o
                // counts as 0, so page 1 is requested.
                if (!validateOnly) {
                    int cache = 0;
                    String offset = (String)appModel.cache.overrides.get("o");
                    if (offset != null) cache = Integer.parseInt(offset);
                    requestFeedsPage(cache+1);
                }
            }
        } else if (data instanceof ContainerFeed) {
            ContainerFeed item = (ContainerFeed)data;

            if (sender == item.onComment) {
                // The dialog starts empty and is tagged with the feed, so onDialog sends a new
                // comment on that feed.
                if (!validateOnly) {
                    String title = Strings.get(R.string.feed_comment_edit_title);
                    Message[] buttons = {new Message(Strings.get(R.string.cancel)), new Message(Strings.get(R.string.feed_comment_edit_button_save), true, 1)};
                    inputDialog = new DialogInput(title, null, buttons, this);
                    inputDialog.tag = item;
                    appModel.setDialog(inputDialog);
                }
            } else if (sender == item.onShowComments) {
                // Opening the comments list is refused while the detail screen of this same feed
                // is on top, since that screen lists its comments itself.
                if ((appModel.queue.peek() instanceof ContainerFeed) && ((ContainerFeed)appModel.queue.peek()).sessionId.intValue() == item.sessionId.intValue()) return false;
                if (!validateOnly) {
                    RequestFeedsComments request = new RequestFeedsComments();
                    request.setValue(item.sessionId, "FeedId");
                    request.data = item;
                    request.sendMode = 2;
                    appModel.requests.add(request);
                }
            } else if (sender == item.onLike) {
                if (!validateOnly) {
                    RequestFeedsLike request = new RequestFeedsLike();
                    request.setValue(item.sessionId, "FeedId");
                    request.setValue(new Date().getTime() / 1000.0, "CreatedOn");
                    // The request asks for the opposite of feedVisible, which holds the stored
                    // likesIsLiked value: a liked feed sends IsLiked false.
                    request.setValue(!item.feedVisible, "IsLiked");
                    request.data = item;
                    request.sendMode = 2;
                    appModel.requests.add(request);
                }
            } else if (sender == item.onShowLikes) {
                // Refused for the same reason as onShowComments: the detail screen of this feed
                // already lists its likes.
                if ((appModel.queue.peek() instanceof ContainerFeed) && ((ContainerFeed)appModel.queue.peek()).sessionId.intValue() == item.sessionId.intValue()) return false;
                if (!validateOnly) {
                    RequestFeedsLikes request = new RequestFeedsLikes();
                    request.setValue(item.sessionId, "FeedId");
                    request.data = item;
                    request.sendMode = 2;
                    appModel.requests.add(request);
                }
            } else if (sender == item.onRefresh) {
                // A refresh needs an id and no request in flight. Loading is set here, before the
                // answer arrives, so a second tap in the meantime is refused by the first check.
                if (item.loading) return false;
                if (item.sessionId == null) return false;
                if (!validateOnly) {
                    item.setLoading(true);
                    RequestFeed request = new RequestFeed();
                    request.setValue(item.sessionId, "FeedId");
                    appModel.requests.add(request);
                }
            }
        } else if (data instanceof ContainerComments) {
            ContainerComments item = (ContainerComments)data;
            if (sender == item.onComment) {
                if (!validateOnly) {
                    ContainerFeed container = new ContainerFeed();
                    container.sessionId = item.sessionId;
                    // A temporary feed carries only the FeedId into the comment dialog. Its four
                    // actions are created, the dialog opened, then the actions are released again.
                    // The dialog keeps the feed as its tag for onDialog.
                    onItemChanged(container, true);
                    container.onComment.execute();
                    onItemUpdated(container, true);
                }
            }
        } else if (data instanceof ContainerComment) {
            ContainerComment item = (ContainerComment)data;
            if (sender == item.onEdit) {
                // Only the author may edit. sessionId is the comment's UserId from
                // createCommentContainer, and it stays null for deleted comments and comments
                // without a user, so those are refused too.
                if (item.deleted) return false;
                if (item.sessionId == null || item.sessionId.intValue() != appModel.sessionState.userId.intValue()) return false;
                if (!validateOnly) {
                    String title = Strings.get(R.string.feed_comment_edit_title);
                    Message[] buttons = {new Message(Strings.get(R.string.cancel)), new Message(Strings.get(R.string.feed_comment_edit_button_save), true, 1)};
                    inputDialog = new DialogInput(title, null, buttons, this);
                    // The edit dialog is prefilled with the current text and tagged with the
                    // comment, so onDialog sends the change under the comment's Id.
                    inputDialog.value = item.text;
                    inputDialog.tag = item;
                    appModel.setDialog(inputDialog);
                }
            } else if (sender == item.onDelete) {
                if (item.deleted) return false;
                if (item.sessionId == null || item.sessionId.intValue() != appModel.sessionState.userId.intValue()) return false;
                if (!validateOnly) {
                    String title = Strings.get(R.string.feed_comment_delete_title);
                    String text = Strings.get(R.string.feed_comment_delete_text);
                    Message[] buttons = {new Message(Strings.get(R.string.cancel)), new Message(Strings.get(R.string.feed_comment_delete_button_save), true, 1)};
                    // A text dialog with cancel and delete buttons; onDialog sends the NullifiedOn
                    // request only for payload 1.
                    textDialog = new DialogText(title, text, buttons, this);
                    textDialog.tag = item;
                    appModel.setDialog(textDialog);
                }
            }
        } else if (data instanceof ContainerLikes) {
            ContainerLikes item = (ContainerLikes)data;
            if (sender == item.onLike) {
                if (!validateOnly) {
                    ContainerFeed container = new ContainerFeed();
                    container.sessionId = item.sessionId;
                    // The current liked state goes in so onLike sends its opposite. The likes
                    // list is requested only if the toggle was accepted.
                    container.feedVisible = item.loading2;
                    container.notifyChange("likesIsLiked");
                    onItemChanged(container, true);
                    if (container.onLike.perform( null, false)) {
                        container.onShowLikes.execute();
                    }
                    onItemUpdated(container, true);
                }
            }
        } else if (data instanceof ContainerFeedsNotifications) {
            ContainerFeedsNotifications item = (ContainerFeedsNotifications)data;
            if (sender == item.onRefresh) {
                if (item.loading) return false;
                if (!validateOnly) {
                    // Loading is set before onStateActive, which queues RequestFeedsNotifications
                    // unless one is already pending; the response clears loading again.
                    item.setLoading(true);
                    onStateActive();
                }
            } else if (sender == item.onFeeds) {
                if (!validateOnly) {
                    while (appModel.queue.size() > 0) appModel.queue.pop();
                    // A fresh feed list starts empty, so its first highlight loads the stored
                    // rows.
                    ContainerFeeds container = new ContainerFeeds();
                    container.phase = 0;
                    notifyHandlers(container);
                    appModel.queue.push(container);
                }
            }
        }

        // Reached for every accepted case and for owners or senders that match no branch.
        return true;
    }

    /**
     * Handles answers only from appModel.responses. The IsFeedChanged check and the counter update
     * for RequestFeedBase run for any request. After them, at most one type branch consumes the
     * answer and removes it from the list.
     */
    @Override public void onRequestSuccess(ObservableList sender, RequestBase data) {
        if (sender != appModel.responses) return;

        if (data.response instanceof ResponseBase && ((ResponseBase)data.response).getBoolean("IsFeedChanged")) {
            // The epoch makes lastUpdate older than an hour, so a later highlight of the feed list
            // refreshes too; if the list is on top, it refreshes at once.
            lastUpdate = new Date(0);
            if (appModel.queue.peek() instanceof ContainerFeeds) {
                ContainerFeeds container = (ContainerFeeds)appModel.queue.peek();
                container.onRefresh.execute();
            }
        }

        // checks if this is type of feed response and data is a feed
        if (data instanceof RequestFeedBase) {
            RequestFeedBase item = (RequestFeedBase)data;
            if (item.response instanceof RequestFeedBase.ResponseFeedBase) {
                ArrayList<ContentValues> rows;
                ContentValues row;

                // Any feed-related answer can carry the feed's current like and comment counts.
                // They are written only into an existing Feeds row; a feed with no row is not
                // inserted here.
                RequestFeeds.ResponseFeed feed = (RequestFeeds.ResponseFeed)((RequestFeedBase.ResponseFeedBase) item.response).getValue("Feed");
                if (feed != null) {
                    // prepare row data
                    rows = database.queryRows("Feeds", "id="+feed.getInteger("Id"), null, null);
                    row = rows.size() > 0 ? rows.get(0) : null;

                    if (row != null) {
                        // update object
                        row.put("likesCount", feed.getInteger("LikesCount"));
                        row.put("likesIsLiked", Boolean.valueOf(feed.getBoolean("LikesIsLiked")));
                        row.put("commentsCount", feed.getInteger("CommentsCount"));
                        row.put("commentsIsCommented", Boolean.valueOf(feed.getBoolean("CommentsIsCommented")));

                        // update database
                        database.upsert("Feeds", row, "id="+ feed.getInteger("Id"));

                        // update ui
                        if (item.data instanceof  ContainerFeed) onItemHighlighted((ContainerFeed)item.data, appModel.queue.peek() != item.data);
                        // After the row is stored, the feed held as request data is repainted,
                        // with corrupted true unless it is the top screen, and an open comments or
                        // likes list rereads its own flag.
                        if (appModel.queue.peek() instanceof  ContainerComments) onItemHighlighted((ContainerComments)appModel.queue.peek(), false);
                        else if (appModel.queue.peek() instanceof  ContainerLikes) onItemHighlighted((ContainerLikes)appModel.queue.peek(), false);
                    }
                }
            }
        }

        // Answer for a feeds page: the paging cache, lastUpdate and the table are updated before
        // the list is rebuilt.
        if (data instanceof RequestFeeds) {
            // get feeds
            sender.remove(data);
            RequestFeeds item = (RequestFeeds) data;
            if (item.response instanceof RequestFeeds.ResponseFeeds) {
                // get data
                RequestFeeds.ResponseFeeds feeds = (RequestFeeds.ResponseFeeds) item.response;

                // remember paging state
                appModel.cache.source.perform(SettingsStore.singleEntry("p", feeds.getBoolean("HasNextPage") ? "1" : "0"), false);
                // The confirmChange branch for the paging button reads both cache entries back: p
                // says whether a next page exists, and o is the index this response was for.
                appModel.cache.source.perform(SettingsStore.singleEntry("o", item.getInteger("PageIndex").toString()), false);
                lastUpdate = new Date();

                // update database
                database.beginTransaction();
                // Page 0 or no index empties the whole table inside the same transaction as the
                // inserts, so a first page never mixes with rows from an older fetch; later pages
                // are added to it.
                if (item.getInteger("PageIndex") == null || item.getInteger("PageIndex") == 0) {
                    database.clearTable("Feeds");
                }
                // Users are saved before feeds. saveUser skips the session user, whom
                // createFeedFromRow takes from sessionState instead.
                if (feeds.getValue("Users") != null) {
                    for (RequestUser.ResponseUser user : (ArrayList<RequestUser.ResponseUser>) feeds.getValue("Users")) {
                        saveUser(user);
                    }
                }
                if (feeds.getValue("Feeds") != null) {
                    for (RequestFeeds.ResponseFeed feed : (ArrayList<RequestFeeds.ResponseFeed>) feeds.getValue("Feeds")) {
                        // Each feed is tagged with the requested page index, which loadFeedsPage
                        // uses to select just that page.
                        saveFeed(feed, item.getInteger("PageIndex"));
                    }
                }
                database.commitTransaction();

                if (appModel.queue.peek() instanceof ContainerFeeds) {
                    ContainerFeeds container = (ContainerFeeds) appModel.queue.peek();

                    // A page with feeds is added through loadFeedsPage. An answer with no feeds
                    // clears the whole list, whichever page was asked for.
                    if (feeds.getValue("Feeds") != null && ((ArrayList<?>) feeds.getValue("Feeds")).size() > 0) {
                        loadFeedsPage(container, item.getInteger("PageIndex"));
                    } else {
                        clearFeeds(container);
                    }
                }
            }

            // Loading ends even when the answer held no ResponseFeeds, so the list does not stay
            // marked as loading.
            if (appModel.queue.peek() instanceof ContainerFeeds) {
                ContainerFeeds container = (ContainerFeeds)appModel.queue.peek();
                container.setLoading(false);
            }
        } else if (data instanceof RequestFeed) {
            // get feed
            sender.remove(data);
            // The detail answer is used only while the detail screen for the same FeedId is on
            // top. Otherwise it is removed from the list and nothing is stored.
            if (!(appModel.queue.peek() instanceof ContainerFeed)) return;
            ContainerFeed container = (ContainerFeed)appModel.queue.peek();
            RequestFeed request = (RequestFeed)data;
            if (container.sessionId.intValue() != request.getInteger("FeedId").intValue()) return;
            container.setLoading(false);

            // prepare
            ArrayList<TrainingSession> containers = new ArrayList<>();

            // get response
            RequestFeed.ResponseFeedFull response = request.response instanceof RequestFeed.ResponseFeedFull ? (RequestFeed.ResponseFeedFull)request.response : null;

            // update data
            // ...database
            if (response != null && response.getFeed() != null) saveFeed(response.getFeed(), null);
            // saveFeed gets no page, so the feed keeps the pageIndex it already had, or -1 if it
            // is new. Only the feed's author is saved from the Users list.
            if (response != null && response.getFeed() != null && response.getFeed().getInteger("UserId") != null && response.getValue("Users") != null) {
                for (RequestUser.ResponseUser user : (List<RequestUser.ResponseUser>)response.getValue("Users")) {
                    if (user.getInteger("Id") != null && user.getInteger("Id").intValue() == response.getFeed().getInteger("UserId").intValue()) {
                        saveUser(user);
                        break;
                    }
                }
            }

            // ...ui
            if (response != null && response.getFeed() != null && response.getFeed().getInteger("Id") != null) {
                // The entry is rebuilt from the stored row, not from the response.
                // createFeedFromRow returns null for a feed not visible yet or with an unknown
                // author, and the list then stays empty.
                ArrayList<ContentValues> rows = database.queryRows("Feeds", "id="+response.getFeed().getInteger("Id").toString(), null, null);
                ContentValues row = rows.size() > 0 ? rows.get(0) : null;
                if (row != null) {
                    ContainerFeed item = createFeedFromRow(row, null);
                    if (item != null) containers.add(item);
                }
            }

            // Comments and likes are added only after a feed entry, each block under a style 1
            // header and in response order.
            if (containers.size() > 0 && response != null && response.getValue("Comments") != null && ((List<?>) response.getValue("Comments")).size() > 0) {
                ContainerListText header = new ContainerListText();
                header.style = 1;
                header.text = Strings.get(R.string.feed_comments);
                containers.add(header);

                for (RequestFeedsComments.ResponseFeedComment comment : (List<RequestFeedsComments.ResponseFeedComment>)response.getValue("Comments")) {
                    ContainerComment child = createCommentContainer(comment, (List<RequestUser.ResponseUser>) (response.getValue("Users")));
                    containers.add(child);
                }
            }

            if (containers.size() > 0 && response != null && response.getValue("Likes") != null && ((List<?>) response.getValue("Likes")).size() > 0) {
                ContainerListText header = new ContainerListText();
                header.style = 1;
                header.text = Strings.get(R.string.feed_likes);
                containers.add(header);

                for (RequestFeedsLikes.ResponseFeedLike like : (List<RequestFeedsLikes.ResponseFeedLike>)response.getValue("Likes")) {
                    ContainerLike child = createLikeContainer(like);
                    containers.add(child);
                }
            }

            // show
            container.setContainers(containers);
        } else if (data instanceof RequestFeedsComments) {
            // get comments
            sender.remove(data);
            // Answer for a comments list: the list on top is filled in place when it is a comments
            // screen; otherwise a new one is pushed.
            RequestFeedsComments item = (RequestFeedsComments) data;
            if (item.response != null && item.response instanceof RequestFeedsComments.ResponseFeedsComments) {
                // get data
                RequestFeedsComments.ResponseFeedsComments comments = (RequestFeedsComments.ResponseFeedsComments) item.response;

                // prepare
                ArrayList<TrainingSession> containers = new ArrayList<>();
                boolean isCommented = false;

                // update ui
                if (comments.getValue("Comments") != null) {
                    for (RequestFeedsComments.ResponseFeedComment comment : (List<RequestFeedsComments.ResponseFeedComment>)comments.getValue("Comments")) {
                        ContainerComment container = createCommentContainer(comment, (List<RequestUser.ResponseUser>)(comments.getValue("Users")));
                        containers.add(container);
                        // isCommented becomes true when any comment is by the session user;
                        // deleted comments have no sessionId and never count.
                        if (!isCommented && (container.sessionId != null && container.sessionId.intValue() == appModel.sessionState.userId.intValue())) isCommented = true;
                    }
                }

                // show
                ContainerComments container;
                if (appModel.queue.peek() instanceof ContainerComments) {
                    container = (ContainerComments) appModel.queue.peek();
                } else {
                    container = new ContainerComments();
                }

                // FeedId comes from the request or, when the request had none, from the Feed
                // object in the response.
                container.sessionId = item.getInteger("FeedId") != null ? item.getInteger("FeedId") : ((RequestFeeds.ResponseFeed) comments.getValue("Feed")).getInteger("Id");
                container.loading2 = isCommented;
                container.notifyChange("isCommented");
                container.setContainers(containers);

                // A list already on top stays where it is; only a newly built one is announced and
                // pushed.
                if (!(appModel.queue.peek() instanceof ContainerComments)) {
                    notifyHandlers(container);
                    appModel.queue.push(container);
                }
            }
        } else if (data instanceof RequestFeedsLikes) {
            // get likes
            sender.remove(data);
            RequestFeedsLikes item = (RequestFeedsLikes) data;
            if (item.response != null && item.response instanceof RequestFeedsLikes.ResponseFeedsLikes) {
                // A RequestFeedsLike answer only refreshes a likes list already on top and never
                // opens one; a plain RequestFeedsLikes answer opens the list if needed.
                if (item instanceof RequestFeedsLike && !(appModel.queue.peek() instanceof ContainerLikes)) return;

                // get data
                RequestFeedsLikes.ResponseFeedsLikes likes = (RequestFeedsLikes.ResponseFeedsLikes) item.response;

                // prepare
                ArrayList<TrainingSession> containers = new ArrayList<>();
                boolean isLiked = false;

                // update ui
                if (likes.getValue("Likes") != null) for (RequestFeedsLikes.ResponseFeedLike like : (List<RequestFeedsLikes.ResponseFeedLike>)likes.getValue("Likes")) {
                    ContainerLike container = createLikeContainer(like);
                    containers.add(container);
                    if (!isLiked && (container.sessionId != null && container.sessionId.intValue() == appModel.sessionState.userId.intValue())) isLiked = true;
                }

                // show
                ContainerLikes container;
                if (appModel.queue.peek() instanceof ContainerLikes) {
                    container = (ContainerLikes) appModel.queue.peek();
                } else {
                    container = new ContainerLikes();
                }

                // The id comes only from the request; unlike comments, there is no fallback to the
                // response.
                container.sessionId = item.getInteger("FeedId");
                container.setContainers(containers);

                if (!(appModel.queue.peek() instanceof ContainerLikes)) {
                    notifyHandlers(container);
                    appModel.queue.push(container);
                }
            }
        } else if (data instanceof RequestFeedsNotifications) {
            // get notifications
            sender.remove(data);

            // Loading ends on an open notifications list whether or not the body held
            // notifications.
            ContainerFeedsNotifications container = (appModel.queue.peek() instanceof ContainerFeedsNotifications) ? (ContainerFeedsNotifications)appModel.queue.peek() : null;
            if (container != null) container.setLoading(false);

            RequestFeedsNotifications item = (RequestFeedsNotifications) data;
            if (item.response instanceof RequestFeedsNotifications.ResponseFeedsNotifications) {
                // get data
                RequestFeedsNotifications.ResponseFeedsNotifications notifications = (RequestFeedsNotifications.ResponseFeedsNotifications) item.response;

                // update database
                if (notifications.getValue("Notifications") != null && ((ArrayList<?>) notifications.getValue("Notifications")).size() > 0) {
                    // Each notification is upserted by identifier and also written to
                    // FeedsNotificationsNew. Every notification in a response therefore counts
                    // toward the badge until it is shown, even one stored earlier.
                    database.beginTransaction();
                    for (RequestFeedsNotifications.ResponseFeedsNotification notification : (ArrayList<RequestFeedsNotifications.ResponseFeedsNotification>) notifications.getValue("Notifications")) {
                        ContentValues data1 = new ContentValues();
                        data1.put("identifier", (String) notification.getValue("Identifier"));
                        data1.put("feedId", notification.getInteger("FeedId"));
                        data1.put("userId", notification.getInteger("UserId"));
                        data1.put("timestamp", notification.getDouble("Timestamp"));
                        data1.put("text", (String) notification.getValue("Text"));
                        data1.put("icon", (String) notification.getValue("Icon"));
                        data1.put("imageId", notification.getInteger("ImageId"));
                        database.upsert("FeedsNotifications", data1, "identifier='" + sqlLiteral((String) notification.getValue("Identifier")) + "'");

                        ContentValues data2 = new ContentValues();
                        data2.put("identifier", (String) notification.getValue("Identifier"));
                        database.upsert("FeedsNotificationsNew", data2, "identifier='" + sqlLiteral((String) notification.getValue("Identifier")) + "'");
                    }
                    database.commitTransaction();

                    // The list takes in only identifiers it does not show yet; the badge then
                    // counts all FeedsNotificationsNew rows.
                    if (container != null) mergeNotifications(container);
                    updateBadges();
                }
            }
        }
    }

    @Override public void onRequestSuccess(ObservableList sender, Object data) {
        // Overload for untyped callers; the cast means whatever arrives here must be a
        // RequestBase.
        onRequestSuccess(sender, (RequestBase)data);
    }

    /**
     * Queues one notifications request unless one is already pending, so repeated activations or
     * refresh taps never add a second one.
     */
    @Override public void onStateActive() {
        boolean reminderLoaded = false;
        for (Object r : appModel.requests) if (r instanceof RequestFeedsNotifications) {
            reminderLoaded = true;
            break;
        }
        if (!reminderLoaded) appModel.requests.add(new RequestFeedsNotifications());
    }

    // INTERNAL
    // --------------------------------------------------------------------------------

    public void loadFeedsPage(ContainerFeeds container, Integer page) {
        // prepare
        ArrayList<TrainingSession> containers = container.containers != null ? container.containers : new ArrayList<TrainingSession>();

        // remove button
        if (containers.size() > 0 && WorkoutCodes.getFromEnd(1, containers) instanceof ContainerListButton) {
            // The paging button is released and removed before rows are added, so the list grows
            // by one page and still ends with a single button. After this, page null or 0 starts
            // again from a fresh list.
            ContainerListButton item = (ContainerListButton)WorkoutCodes.getFromEnd(1, containers);
            release(item.onClick);
            item.onClick = null;
            containers.remove(containers.size()-1);
        }

        // clear if on first page
        if (page == null || page == 0) containers = new ArrayList<>();

        // load feeds
        ArrayList<ContentValues> rows = database.queryRows("Feeds", page != null ? "pageIndex="+page : null, null, "visibleFrom, id");
        // Rows come ordered by visibleFrom, then id, and are reversed so the newest comes first.
        // Page null reads every stored page; otherwise only rows with that pageIndex are read. The
        // map shares each author's UserState among their feeds, so Users is queried once per
        // author.
        HashMap<Integer, UserState> map = new HashMap<>();
        Collections.reverse(rows);
        for (ContentValues row : rows) {
            ContainerFeed item = createFeedFromRow(row, map);
            // createFeedFromRow returns null for rows not visible yet or with an unknown author,
            // and those are skipped.
            if (item == null) continue;

            if (item.feedState != null && item.feedState.userId != null && !map.containsKey(item.feedState.userId)) map.put(item.feedState.userId, item.feedState);
            containers.add(item);
        }

        // button
        if (containers.size() > 0) {
            // A button is appended whenever anything is shown, whether or not a next page exists;
            // confirmChange checks the p cache entry when it is tapped.
            ContainerListButton b = new ContainerListButton();
            containers.add(b);
            // The Action is owned by the button, which is how it reaches confirmChange's
            // ContainerListButton branch.
            b.onClick = new Action(this, b);
            b.subtitle = Strings.get(R.string.feed_page);
        }

        // show
        container.setContainers(containers);
    }

    /**
     * Does nothing while a RequestFeeds is pending, so refresh and paging taps never overlap.
     * Otherwise the feed list, if on top, shows loading until onRequestSuccess clears it.
     */
    public void requestFeedsPage(int page) {
        // prevent load twice
        for (Object r : appModel.requests) if (r instanceof RequestFeeds) return;

        // show loading
        if (appModel.queue.peek() instanceof ContainerFeeds) {
            ContainerFeeds container = (ContainerFeeds)appModel.queue.peek();
            container.setLoading(true);
        }

        // request page
        RequestFeeds request = new RequestFeeds();
        request.setValue(page, "PageIndex");
        request.sendMode = 1;
        appModel.requests.add(request);
    }

    /**
     * Builds a list entry from a Feeds row, or returns null when the feed is not visible yet or
     * its author is unknown. The author is taken from sessionState, then from the map, then from
     * the Users table; the map is only read here, and the caller fills it.
     */
    public ContainerFeed createFeedFromRow(ContentValues row, HashMap map) {
        // get type
        int feedType = row.getAsInteger("typeId") != null ? row.getAsInteger("typeId") : 0;
        Integer visibleFrom = row.getAsInteger("visibleFrom");
        // Type 8 rows pass their visibleFrom seconds through TextFormatter.toDate before the
        // check. An entry whose visibleFrom is later than now in seconds is hidden: with now at
        // 1000 s, a row visible from 1001 gives null.
        if (feedType == 8) visibleFrom = (int)(TextFormatter.toDate((long)visibleFrom*1000).getTime()/1000);

        // check visibility
        if (visibleFrom > new Date().getTime() / 1000) return null;

        // get user
        UserState user = null;
        int userId = row.getAsInteger("userId");
        // Feeds by the session user take sessionState itself, since saveUser never writes the
        // session user into Users.
        if (userId == appModel.sessionState.userId) {
            user = appModel.sessionState;
        } else if (map != null && map.containsKey(userId)) {
            user = (UserState)map.get(userId);
        } else {
            ArrayList<ContentValues> rows = database.queryRows("Users", "id="+userId, new String[]{"name", "photoId", "gender"}, null);
            ContentValues row2 = rows.size() > 0 ? rows.get(0) : null;
            if (row2 != null) {
                user = new UserState();
                user.userId = userId;
                user.displayName = row2.getAsString("name");
                // Users columns gender and photoId fill the fields of the same names, which
                // createCommentContainer reads from sessionState.
                user.gender = row2.getAsInteger("gender");
                user.photoId = row2.getAsInteger("photoId");
            }
        }

        // An author with no Users row hides the feed entirely.
        if (user == null) return null;

        // create feed
        ContainerFeed item = new ContainerFeed();
        item.sessionId = row.getAsInteger("id");
        item.feedType = feedType;
        item.height = row.getAsInteger("imageId");
        item.feedState = user;
        // A photo id gives a ContainerBaseFile parent whose height carries that id, the same way
        // item.height carries the feed's image id.
        if (item.feedState.photoId != null) {
            item.parentContainer = new ContainerBaseFile();
            item.parentContainer.height = item.feedState.photoId;
        }
        // visibleFrom is in seconds; multiplying by 1000L works in long, so 2,000,000,000 s
        // becomes 2,000,000,000,000 ms without int overflow.
        item.feedDate = new Date(visibleFrom*1000L);
        item.subtitle = row.getAsString("title");
        item.feedText = row.getAsString("text");
        item.feedLimit = row.getAsInteger("referenceId");
        item.feedTitle = row.getAsString("referenceIdentifier");
        item.feedPosition = row.getAsInteger("likesCount") != null ? row.getAsInteger("likesCount") : 0;
        item.notifyChange("likesCount");
        item.feedVisible = row.getAsBoolean("likesIsLiked") != null && row.getAsBoolean("likesIsLiked");
        item.notifyChange("likesIsLiked");
        item.feedPage = row.getAsInteger("commentsCount") != null ? row.getAsInteger("commentsCount") : 0;
        item.notifyChange("commentsCount");
        item.feedLoaded = row.getAsBoolean("commentsIsCommented") != null && row.getAsBoolean("commentsIsCommented");
        item.notifyChange("commentsIsCommented");

        // pin feeds without image show the pin's icon
        if (item.height == null && item.feedType == 2 && item.feedLimit != null) {
            // Type 2 feeds without an image look up their pin in resultsByKey by referenceId and
            // use its icon name as a mipmap resource. getIdentifier returns 0 for an unknown name,
            // and feedCount is then not set.
            ContainerPin pin = (ContainerPin)appModel.resultsByKey.get(item.feedLimit);
            if (pin != null) {
                int id = context.getResources().getIdentifier(pin.icon, "mipmap", context.getPackageName());
                if (id > 0) item.feedCount = id;
            }
        }

        // mark active
        notifyHandlers(item);
        if (item.parentContainer != null) notifyHandlers(item.parentContainer);

        return item;
    }

    /**
     * CreatedOn and ModifiedOn are seconds with a fraction. longValue drops the fraction before
     * the multiply, so 12.9 becomes 12,000 ms.
     */
    public ContainerComment createCommentContainer(RequestFeedsComments.ResponseFeedComment data, List<RequestUser.ResponseUser> users) {
        ContainerComment item = new ContainerComment();
        item.commentId = data.getInteger("Id");
        // Any NullifiedOn value marks the comment deleted. A deleted comment gets no author id,
        // name or photo, which is why the edit and delete guards refuse it.
        item.deleted = data.getDouble("NullifiedOn") != null;
        item.since = new Date(data.getDouble("CreatedOn").longValue()*1000L);
        item.text = (String)data.getValue("Comment");

        if (!item.deleted && data.getInteger("UserId") != null) {
            item.sessionId = data.getInteger("UserId");

            // date
            item.date = data.getDouble("ModifiedOn") != null ? new Date(data.getDouble("ModifiedOn").longValue()*1000L) : null;

            // user
            if (item.sessionId.intValue() == appModel.sessionState.userId.intValue()) {
                // The session user's own name, gender and photo come from sessionState. Other
                // authors are matched by Id in the response's users; a Gender other than 2, or
                // none, becomes 1.
                item.name = appModel.sessionState.displayName;
                item.gender = appModel.sessionState.gender;
                item.userPhotoId = appModel.sessionState.photoId;
            } else if (users != null) for (RequestUser.ResponseUser user : users) {
                if (user.getInteger("Id") != null && user.getInteger("Id").intValue() == item.sessionId.intValue()) {
                    item.name = user.getName();
                    item.gender = user.getInteger("Gender") != null && user.getInteger("Gender") == 2 ? 2 : 1;
                    item.userPhotoId = user.getInteger("PhotoId");
                    break;
                }
            }
        }

        // height mirrors userPhotoId and is null when no author matched.
        item.height = item.userPhotoId;
        notifyHandlers(item);
        return item;
    }

    public ContainerLike createLikeContainer(RequestFeedsLikes.ResponseFeedLike data) {
        ContainerLike like = new ContainerLike();
        // Like rows carry the author's name, photo and gender themselves, so no users list is
        // needed. Gender is normalized as for comments: 2 stays 2, and anything else or missing
        // becomes 1.
        like.since = new Date(data.getDouble("CreatedOn").longValue() * 1000L);
        like.sessionId = data.getInteger("UserId");
        like.name = (String) data.getValue("UserName");
        like.userPhotoId = data.getInteger("UserPhotoId");
        int gender = data.getInteger("UserGender") != null ? (data.getInteger("UserGender") == 2 ? 2 : 1) : 1;
        like.gender = gender;
        like.height = like.userPhotoId;
        notifyHandlers(like);
        return like;
    }

    /**
     * Upserts the Feeds row keyed by id. A null page keeps the stored pageIndex, and a feed never
     * stored before gets -1. A paged read by a non-negative index never selects it, so
     * loadFeedsPage shows it only when it reads all pages.
     */
    public void saveFeed(RequestFeeds.ResponseFeed data, Integer page) {
        // keep the stored page if none is given
        if (page == null) {
            ContentValues previous = null;
            ArrayList<ContentValues> rows = database.queryRows("Feeds", "id=" + data.getInteger("Id").toString(), new String[]{"pageIndex"}, null);
            if (rows.size() > 0) previous = rows.get(0);
            if (previous != null) page = previous.getAsInteger("pageIndex");
        }
        Integer pageCurrent = page == null ? Integer.valueOf(-1) : page;

        ContentValues values = new ContentValues();
        values.put("id", data.getInteger("Id"));
        values.put("typeId", data.getInteger("TypeId"));
        values.put("referenceId", data.getInteger("ReferenceId"));
        values.put("referenceIdentifier", (String)data.getValue("ReferenceIdentifier"));
        values.put("userId", data.getInteger("UserId"));
        // Both times are stored from doubles; createFeedFromRow reads visibleFrom back as an
        // integer number of seconds.
        values.put("visibleFrom", data.getDouble("VisibleFrom"));
        values.put("visibleTo", data.getDouble("VisibleTo"));
        values.put("title", (String)data.getValue("Title"));
        values.put("text", (String)data.getValue("Text"));
        values.put("imageId", data.getInteger("ImageId"));
        values.put("likesCount", data.getInteger("LikesCount"));
        values.put("likesIsLiked", Boolean.valueOf(data.getBoolean("LikesIsLiked")));
        values.put("commentsCount", data.getInteger("CommentsCount"));
        values.put("commentsIsCommented", Boolean.valueOf(data.getBoolean("CommentsIsCommented")));
        values.put("pageIndex", pageCurrent);
        database.upsert("Feeds", values, "id=" + data.getInteger("Id"));
    }

    /**
     * Never writes the session user. An existing row is read first, so its other columns survive
     * the upsert; identifier still gets a fresh generateUuid value on every save, and state is set
     * back to 0.
     */
    public void saveUser(RequestUser.ResponseUser data) {
        if (data.getInteger("Id").intValue() == appModel.sessionState.userId.intValue()) return; // prevent session user

        // prepare row data
        ArrayList<ContentValues> rows = database.queryRows("Users", "id="+data.getInteger("Id"), null, null);
        ContentValues row = rows.size() > 0 ? rows.get(0) : new ContentValues();

        // update object
        row.put("id", data.getInteger("Id"));
        row.put("identifier", BaseHandler.generateUuid());
        row.put("name", data.getName());
        row.put("photoId", data.getInteger("PhotoId"));
        row.put("gender", data.getInteger("Gender"));
        row.put("state", Integer.valueOf(0));

        // update database
        database.upsert("Users", row, "id="+data.getInteger("Id"));
    }

    /**
     * Adds to the list each stored notification whose identifier it does not show yet, keeping
     * newer dates first. Items already shown are left as they are, and setContainers runs only if
     * something was added.
     */
    public void mergeNotifications(ContainerFeedsNotifications container) {
        // get identifiers
        HashSet<String> identifiers = new HashSet<>();
        if (container.containers != null) {
            for (Object item : container.containers) {
                if (!(item instanceof ContainerFeedsNotification)) continue;
                String identifier = ((ContainerFeedsNotification) item).identifier;
                if (identifier == null) continue;
                identifiers.add(identifier);
            }
        }

        // prepare (non-existing only)
        ArrayList<TrainingSession> containers = container.containers != null ? new ArrayList<TrainingSession>(container.containers) : new ArrayList<TrainingSession>();
        ArrayList<ContentValues> rows = database.queryRows("FeedsNotifications", null, new String[]{"identifier", "timestamp"}, null);
        boolean dirty = false;
        for (ContentValues row : rows) {
            String identifier = row.getAsString("identifier");
            if (identifier == null || identifiers.contains(identifier)) continue;

            // create container
            ContainerFeedsNotification item = new ContainerFeedsNotification();
            item.identifier = identifier;
            // timestamp is read as whole seconds and turned into milliseconds in long arithmetic.
            item.date = new Date(((long)row.getAsInteger("timestamp"))*1000);

            // get index
            int index = 0;
            // The new item goes before the first notification older than it. In a list dated 50,
            // 30, 10, an item at 40 lands at index 1, and one at 30 goes after the existing 30, at
            // index 2.
            for (TrainingSession temp : containers) {
                if (!(temp instanceof ContainerFeedsNotification)) continue;
                if (((ContainerFeedsNotification) temp).date.before(item.date)) break;
                index++;
            }

            // insert sorted by timestamp
            containers.add(index, item);
            notifyHandlers(item);
            dirty = true;
        }

        // show
        if (dirty) container.setContainers(containers);
    }

    /**
     * The badge text is the count of FeedsNotificationsNew rows, so 3 rows give 3, and it is null
     * when the count is zero. The same text goes to the feeds tab through the navigation's extra
     * map and to the feed or notifications list on top.
     */
    public void updateBadges() {
        int count = database.countRowsWhere("FeedsNotificationsNew", null);
        String text = count > 0 ? String.valueOf(count) : null;

        HashMap<Section, String> map = appModel.navigation.getExtraMap();
        map.put(Section.feeds, text);

        // The map is assigned back and tabsBadges is announced so that listeners pick up the new
        // text.
        appModel.navigation.extras = map;
        appModel.navigation.notifyListeners(null, null, "tabsBadges");

        if (appModel.queue.peek() instanceof ContainerFeeds) {
            ContainerFeeds container = (ContainerFeeds)appModel.queue.peek();
            container.notificationBadge = text;
            container.notifyListeners(null, null, "badgeNotifications");
        }

        if (appModel.queue.peek() instanceof ContainerFeedsNotifications) {
            ContainerFeedsNotifications container = (ContainerFeedsNotifications)appModel.queue.peek();
            container.notificationBadge = text;
            container.notifyListeners(null, null, "badgeNotifications");
        }
    }

    // STATE CHANGE
    // --------------------------------------------------------------------------------

    @Override public void onStateChanged(Observable sender, String property, Object oldValue, Object newValue) {
        // A change of isAuthenticated recounts the badge and resets lastUpdate to the epoch, so
        // the next highlight of the feed list refreshes it.
        super.onStateChanged(sender, property, oldValue, newValue);

        if (sender == appModel.sessionState && property.equals("isAuthenticated")) {
            updateBadges();
            lastUpdate = new Date(0);
        }
    }
}
