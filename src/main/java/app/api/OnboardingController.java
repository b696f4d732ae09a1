/*
 * Runs the account side of the app: the slideshow, e-mail authentication, login, registration,
 * code confirmation, password recovery, the profile steps, account settings and progress resets.
 * The session state number and profileStep in appModel.sessionState decide which screen
 * showScreenForState and showProfileStep push onto appModel.queue, and both write the user row
 * through saveUserToDatabase. onItemChanged wires each screen with Action callbacks owned by that
 * screen. confirmChange handles those callbacks, first to validate input and then to act, usually
 * by queuing a request on appModel.requests. Finished requests come back through onRequestSuccess,
 * which updates sessionState, the Users, UsersSports and Fitness tables and the next screen.
 * Handler polls repeat every second until only file and tracking requests remain, to finish
 * synchronisation or a reset.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import app.core.Action;
import app.action.ActionRequest;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.BusyState;
import app.model.Message;
import app.model.Observable;
import app.model.ObservableList;
import app.model.ObservableStack;
import app.model.Preferences;
import app.model.RecordM;
import app.model.SettingsStore;
import app.model.Snapshot;
import app.model.TrainingSession;
import app.util.Strings;
import app.fitness.codes.WorkoutCodes;
import app.training.AppConfig;
import app.training.Goal;
import app.training.ImperialConverter;
import app.training.RenderMode;
import app.training.UnitSystem;
import app.util.TextFormatter;

import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerAuthenticate;
import de.belrilia.android.valueObjects.ContainerAuthenticateCustom;
import de.belrilia.android.valueObjects.ContainerConfirm;
import de.belrilia.android.valueObjects.ContainerLogin;
import de.belrilia.android.valueObjects.ContainerPasswordLost;
import de.belrilia.android.valueObjects.ContainerPasswordReset;
import de.belrilia.android.valueObjects.ContainerProfileBase;
import de.belrilia.android.valueObjects.ContainerProfileBirthday;
import de.belrilia.android.valueObjects.ContainerProfileBody;
import de.belrilia.android.valueObjects.ContainerProfileFitness;
import de.belrilia.android.valueObjects.ContainerProfileGender;
import de.belrilia.android.valueObjects.ContainerProfileName;
import de.belrilia.android.valueObjects.ContainerProfilePermissions;
import de.belrilia.android.valueObjects.ContainerProfileSport;
import de.belrilia.android.valueObjects.ContainerProfileUnitSystem;
import de.belrilia.android.valueObjects.ContainerRegister;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.ContainerSettingsMail;
import de.belrilia.android.valueObjects.ContainerSettingsMailConfirm;
import de.belrilia.android.valueObjects.ContainerSettingsName;
import de.belrilia.android.valueObjects.ContainerSettingsPassword;
import de.belrilia.android.valueObjects.ContainerSettingsPhoto;
import de.belrilia.android.valueObjects.ContainerSettingsProfile;
import de.belrilia.android.valueObjects.ContainerSettingsSport;
import de.belrilia.android.valueObjects.ContainerSlideshow;
import de.belrilia.android.valueObjects.ContainerState;
import de.belrilia.android.valueObjects.ContainerSynchronisation;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.ContainerUser;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogInput;
import de.belrilia.android.valueObjects.DialogReset;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestAccountDelete;
import de.belrilia.android.valueObjects.RequestAuthenticate;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestConfirm;
import de.belrilia.android.valueObjects.RequestFile;
import de.belrilia.android.valueObjects.RequestLogin;
import de.belrilia.android.valueObjects.RequestMail;
import de.belrilia.android.valueObjects.RequestPassword;
import de.belrilia.android.valueObjects.RequestPasswordLost;
import de.belrilia.android.valueObjects.RequestPasswordReset;
import de.belrilia.android.valueObjects.RequestRegister;
import de.belrilia.android.valueObjects.RequestReset;
import de.belrilia.android.valueObjects.RequestTracking;
import de.belrilia.android.valueObjects.RequestUser;
import de.belrilia.android.valueObjects.RequestUserPhotoDelete;
import de.belrilia.android.valueObjects.RequestUserPhotoSave;
import de.belrilia.android.valueObjects.RequestUserUpdate;
import de.belrilia.android.valueObjects.ResponseFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drives the sign-in, registration, profile-setup and account-settings screens. The session state
 * number picks the screen in showScreenForState: 1 slideshow, 2 login, 3 confirm code, 4 and 7
 * profile steps, 5 password lost, 6 password reset, 8 synchronisation, 9 the app's navigator, 10
 * authenticate, 11 register, 13 and 14 the custom authenticate screen. sessionState.profileStep is the
 * profile step: 1 name, 2 gender, 3 unit system, 4 body, 5 birthday, 6 sports, 7 fitness, 8
 * permissions, 9 complete.
 */
public final class OnboardingController extends BaseHandler {

    /**
     * Confirmation dialog opened over a full-mode DialogReset before any RequestReset is queued.
     * Its previousDialog is that DialogReset, so onDialog can restore it and run its callback
     * again when the confirm button (payload 1) is chosen. The field is cleared whenever the
     * dialog closes.
     */
    public DialogText resetConfirmDialog;
    /**
     * Holds the pending one-second reset poll. It is replaced when a RequestReset succeeds and on
     * each poll that still finds work, and set to null once the poll finishes. deactivate only
     * empties it and keeps the reference, so activate can see that a reset was still running and
     * resume it.
     */
    public Handler resetHandler;
    /**
     * Error dialog shown when a RequestReset fails. It keeps the dialog that was current at that
     * moment as previousDialog, and onDialog puts that dialog back when this one closes.
     */
    public DialogText resetErrorDialog;

    /**
     * Logout confirmation. onDialog compares the closing dialog to this field by identity, so the
     * field must hold the very dialog passed to setDialog until it closes.
     */
    public DialogText logoutDialog;
    /**
     * Account deletion dialog with a text input. The typed value goes out as the Reason of a
     * RequestAccountDelete when the delete button (payload 1) is chosen.
     */
    public DialogInput deleteAccountDialog;
    /**
     * Handler for the synchronisation poll started in state 8: a first check after 4000 ms, then
     * another every 1000 ms while work remains. deactivate and checkSynchronisation empty it and
     * set it to null.
     */
    public Handler syncHandler;

    /**
     * The sport from the sports asset whose typeId is 1, or null when no entry has it. With
     * several such entries the last one read wins. It is kept out of sportsList, and when chosen
     * it replaces every other selection.
     */
    public final Goal primarySport;
    /**
     * Every other sport of the asset, in file order. It feeds the search suggestions and turns a
     * sport id that the server sends without a title back into a label.
     */
    public final ArrayList<Goal> sportsList = new ArrayList<>();

    /**
     * Set only by retryPendingRequests after a full reset has finished. confirmChange consumes it
     * when the fitness step completes, and loadUserFromDatabase drops it when the profile lacks
     * anything besides the fitness choice.
     */
    public boolean profileSaveAfterSports = false;

    /**
     * Reads the sports list, loads the stored user and then clears the sign-in states. A restart
     * in the middle of login, code entry, password recovery, authentication or registration
     * therefore begins again at state 0 instead of reopening that screen.
     */
    public OnboardingController(MainController contextHolder, AppState model, DatabaseHelper database, Context context) {
        super(contextHolder, model, database, context);

        // Each asset entry is read as a map with an id, a title and a typeId. The Goal value is
        // the id and its label is the title.
        List<Map> sportsList = (List<Map>) loadJsonAsset("sports");

        Goal pSport = null;
        for(Map sport : sportsList) {
            Goal sportM = new Goal();
            sportM.value = (Integer) getMapValue(sport, "id", Integer.class);
            sportM.label = (String) getMapValue(sport, "title", String.class);

            // A typeId of 1 marks the primary sport. For example, the entries {id 1, typeId 1} and
            // {id 7, typeId 2} give a primarySport with value 1 and a sportsList holding only id
            // 7.
            if(((Integer) getMapValue(sport, "typeId", Integer.class)) == 1) {
                pSport = sportM;
            } else {
                this.sportsList.add(sportM);
            }
        }
        primarySport = pSport;
        // Must run before the check below, because it sets sessionState.state from the stored user
        // row, or to 0 when there is no row.
        loadUserFromDatabase();

        if(appModel.sessionState.state == 2 || appModel.sessionState.state == 3 ||
                appModel.sessionState.state == 5 || appModel.sessionState.state == 6 ||
                appModel.sessionState.state == 10 || appModel.sessionState.state == 11 ||
                appModel.sessionState.state == 13 || appModel.sessionState.state == 14) {
            // Only the in-memory state changes here. The row keeps its old value until the next
            // save, which register triggers through the state 0 branch of showScreenForState.
            appModel.sessionState.setState(0);
        }
    }

    @Override
    public final void register() {
        super.register();
        // false skips the final save for the screen of the stored state. A state of 0 still saves,
        // because that branch moves to 1 and calls the method again with true.
        showScreenForState(false);
    }

    /**
     * Builds the scheduled notifications: at most one birthday entry, then one usage entry, in
     * that order. Returns null, not an empty list, when the preferences are disabled.
     */
    @Override
    public final ArrayList buildFilterList(Preferences preferences) {
        if(!preferences.enabled) {
            return null;
        }

        ArrayList<Snapshot> filters = new ArrayList<>();
        // The birthday entry is built only once a birthday is known. A user who has not reached
        // that profile step gets only the usage entry.
        if(appModel.sessionState.birthday != null) {
            Date today = new Date();

            Date bDate = appModel.sessionState.birthday;
            // Applies shiftDate with field 1 and amount 1 again and again until the date is no
            // longer before now, so the entry is never dated before the moment stored in today. A
            // date already in the future leaves the loop at once.
            while(bDate.before(today)) {
                bDate = TextFormatter.shiftDate(bDate, 1, 1);
            }

            // The date found is truncated and then moved by 13 in field 11, the same adjustment
            // the usage entry gets, so both notifications share one time offset.
            bDate = TextFormatter.truncateDate(bDate);
            bDate = TextFormatter.shiftDate(bDate, 11, 13);

            Snapshot notBirthday = new Snapshot();
            filters.add(notBirthday);

            notBirthday.takenAt = bDate;
            notBirthday.label = Strings.get(R.string.notification_birtday);
        }

        // The usage reminder starts from today, truncated, then shifted by 1 in field 2 and by 13
        // in field 11. It is rebuilt on every call, so its date moves along with the current date.
        Date tDate = new Date();

        tDate = TextFormatter.truncateDate(tDate);
        tDate = TextFormatter.shiftDate(tDate, 2, 1);
        tDate = TextFormatter.shiftDate(tDate, 11, 13);

        Snapshot notUsage = new Snapshot();
        filters.add(notUsage);

        notUsage.takenAt = tDate;
        notUsage.label = Strings.get(R.string.notification_usage);

        return filters;
    }

    @Override
    public final void activate() {
        // Outside the main app (state 9), the screen for the stored state is shown again and the
        // user row is saved. Inside it, the only work is resuming a reset poll that deactivate had
        // paused.
        super.activate();
        if(appModel.sessionState.state != 9) {
            showScreenForState(true);
        } else if(resetHandler != null) {
            // resetHandler stays non-null after deactivate only while a reset is in progress. This
            // call restarts the poll at once, in place of the callbacks that deactivate removed.
            retryPendingRequests();
        }
    }

    @Override
    public final void deactivate() {
        // Marks the controller inactive and cancels the callbacks of both polls.
        active = false;

        if(syncHandler != null) {
            syncHandler.removeCallbacksAndMessages(null);
            // The sync handler is dropped entirely. The reset handler below is kept, so that
            // activate can tell a reset was under way.
            syncHandler = null;
        }

        if(resetHandler != null) {
            resetHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void logout() {
        // Empties the screen stack, fails every pending request, deletes all stored data and
        // reloads. This leaves sessionState at its signed-out defaults with state 0.
        while (appModel.queue.size() > 0) {
            appModel.queue.pop();
        }

        while (appModel.requests.size() > 0) {
            // Always takes the head of the list, and each pass removes that entry, so the loop
            // ends when the list is empty. Each request is marked with status -2 and moved to the
            // responses list instead of staying queued.
            RequestBase request = (RequestBase) appModel.requests.get(0);
            request.statusCode = -2;

            appModel.requests.remove(request);
            appModel.responses.add(request);
        }

        // With every table dropped, loadUserFromDatabase finds no user row and resets the session
        // fields to their defaults with state 0.
        database.dropAllTables(database.db);
        loadUserFromDatabase();

        // State 0 becomes state 1 here, so the user ends up on the slideshow, and the signed-out
        // row is saved.
        showScreenForState(true);
    }

    /**
     * Handles data passed in from outside. Two bundle keys are recognised, and for either one the
     * method returns true even when it ignores the value. Any other bundle gets false.
     */
    @Override
    public final boolean consumeData(HashMap bundle) {
        // The value under this key is a sign-in code. It is used only while no user is signed in
        // and one of the two values stored by a workflow 5 authentication exists.
        if(bundle.containsKey("daf51307")) {
            // A user with a userId is already signed in, so a sign-in code is ignored.
            if(this.appModel.sessionState.userId != null) {
                return true;
            }

            // These are the keys onRequestSuccess writes after a workflow 5 RequestAuthenticate:
            // the first holds the token, the second the e-mail address.
            String preferenceToken = getPreference("d17a6e6c");
            String preferenceEmail = getPreference("2708d398");

            if(preferenceToken == null && preferenceEmail == null) {
                return true;
            }

            int state = this.appModel.sessionState.state;
            // Unless the state is already 14, the stack is rebuilt as the slideshow plus the
            // custom screen. State 1 clears the stack and pushes the slideshow, skipped when the
            // state is already 1, and then state 14 pushes the custom screen with retryCount 3.
            if(state != 14) {
                if(state != 1) {
                    this.appModel.sessionState.setState(1);
                    this.showScreenForState(true);
                }

                this.appModel.sessionState.setState(14);
                this.showScreenForState(true);
            }

            // The code is submitted only when the top screen is that retryCount 3 screen. With a
            // stored token a RequestLogin is sent, with the token as UserIdentifier; otherwise a
            // RequestRegister is sent with the stored e-mail. Both use workflow 5 and send mode 2,
            // and both are appended to the end of the list.
            if(this.appModel.queue.peek() instanceof ContainerAuthenticateCustom
                    && ((ContainerAuthenticateCustom)this.appModel.queue.peek()).retryCount == 3) {
                if(preferenceToken != null) {
                    RequestLogin login = new RequestLogin();
                    login.setWorkflow(5);
                    login.setValue(preferenceToken, "UserIdentifier");
                    login.setValue(((String)bundle.get("daf51307")), "Code");
                    login.sendMode = 2;

                    this.appModel.requests.add(login);
                } else {
                    RequestRegister register = new RequestRegister();
                    register.setValue(preferenceEmail, "Mail");
                    register.setWorkflow(5);
                    register.setValue(((String)bundle.get("daf51307")), "Code");
                    register.sendMode = 2;

                    this.appModel.requests.add(register);
                }
            }
            return true;
        }

        // The value under this key is a confirmation code. It is written into the confirm screen
        // on top, and that screen's completion callback is then executed, the Action that
        // confirmChange checks for a non-empty message before it queues a RequestConfirm. The code
        // is dropped when another screen is on top.
        if(bundle.containsKey("d1ddb6b9")) {
            if (this.appModel.queue.peek() instanceof ContainerConfirm) {
                ContainerConfirm container =  ((ContainerConfirm)this.appModel.queue.peek());
                container.message = (String)bundle.get("d1ddb6b9");
                if(container.completionCallback != null) {
                    container.completionCallback.execute();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Clears a field's server error as soon as the user edits that field, because each of these
     * errors blocks submitting in confirmChange. super runs first.
     */
    @Override
    public final void onStateChanged(Observable observable, String property, Object oldValue, Object newValue) {
        super.onStateChanged(observable, property, oldValue, newValue);

        if(observable instanceof ContainerProfileName) {
            if(property.equals("name")) {
                ((ContainerProfileName)observable).error = null;
                ((ContainerProfileName)observable).notifyListeners(null, null, "error");
            }
        } else if(observable instanceof ContainerProfileSport) {
            // Every change of the search text rebuilds the suggestion list through
            // onItemHighlighted. That method checks the listener list, so the call does not
            // register the controller twice.
            if(property.equals("search")) {
                onItemHighlighted(((ContainerProfileSport)observable), false);
            }
        } else if(observable instanceof ContainerSettingsPassword) {
            ContainerSettingsPassword container = (ContainerSettingsPassword)observable;
            // An edit of the current password clears only its own error. An edit of either
            // new-password field clears the shared new-password error, including the mismatch
            // error set in confirmChange.
            if (property.equals("passwordCurrent")) {
                container.currentError = null;
                container.notifyListeners(null, null, "errorPasswordCurrent");
            } else if (property.equals("passwordNew") || property.equals("passwordNewRepeat")) {
                container.newError = null;
                container.notifyChange("errorPasswordNew");
            }
        }
    }

    /**
     * A DialogReset passes the confirm flag through unchanged. Any other dialog gets false.
     */
    @Override
    public final boolean handleDialog(DialogBase dialog, boolean isConfirmed) {
        if(dialog instanceof DialogReset) {
            return isConfirmed;
        }

        return false;
    }

    @Override
    public final void onDialog(DialogText dialog, Message message) {
        // Each branch identifies the closing dialog by identity against its stored field, then
        // closes it (or restores the dialog beneath) and clears the field before acting. A second
        // callback for the same dialog therefore falls through every branch.
        if(dialog == logoutDialog) {
            this.appModel.setDialog(null);
            logoutDialog = null;

            // Only the logout button was built with payload 1, so cancelling closes the dialog and
            // does nothing more.
            if(message.payload instanceof Integer && ((Integer)message.payload) == 1) {
                logout();
            }
        } else if(dialog == deleteAccountDialog) {
            this.appModel.setDialog(null);
            deleteAccountDialog = null;

            if(message.payload instanceof Integer && ((Integer)message.payload) == 1) {
                // The request goes to the front of the list, ahead of anything already queued, and
                // carries the typed text as Reason. Logout follows only when its response has
                // status 0.
                RequestAccountDelete request = new RequestAccountDelete();
                request.setValue(((DialogInput)dialog).value, "Reason");
                request.sendMode = 2;

                this.appModel.requests.add(0, request);
            }
        } else if(dialog == resetConfirmDialog) {
            // Puts back the DialogReset that opened this confirmation. On confirm, that dialog's
            // callback is performed with true as payload, so confirmChange skips the confirmation
            // step and sends the RequestReset.
            this.appModel.setDialog(((DialogReset)dialog.previousDialog));
            resetConfirmDialog = null;

            if(message.payload instanceof Integer && ((Integer)message.payload) == 1) {
                if(this.appModel.dialog instanceof DialogReset) {
                    ((DialogReset)this.appModel.dialog).callback.perform(true, false);
                }
            }
        } else if(dialog == resetErrorDialog) {
            // Restores whatever dialog was current when the reset failed, which may be null.
            this.appModel.setDialog(((DialogBase)dialog.previousDialog));
            resetErrorDialog = null;
        }
    }

    /**
     * Undoes the listener registration that onItemHighlighted makes for the name, sport and
     * password screens, so the controller stops getting their property changes in onStateChanged.
     */
    @Override
    public final void onItemTapped(TrainingSession screen) {
        if(screen instanceof ContainerProfileName) {
            screen.removeListener(this);
        } else if(screen instanceof ContainerProfileSport) {
            screen.removeListener(this);
        } else if(screen instanceof ContainerSettingsPassword) {
            screen.removeListener(this);
        }
    }

    /**
     * New profile screens start in phase 2, while the copies embedded in settings screens, which
     * are given phase 4, keep that phase. A new DialogReset gets a fresh callback Action owned by
     * it, which confirmChange recognises by that owner.
     */
    @Override
    public final void onItemAdded(TrainingSession screen) {
        if(screen instanceof ContainerProfileBase) {
            ContainerProfileBase container = ((ContainerProfileBase)screen);
            if(container.phase != 4) {
                container.phase = 2;
            }
        } else if(screen instanceof DialogReset) {
            ((DialogReset)screen).callback = new Action(this, screen);
        }
    }

    /**
     * Releases the Action callbacks that onItemChanged created for the same screen type, branch by
     * branch. Some fields are also set to null so a released Action is not used again.
     * ContainerTest is handled only when isEdit is false, the same condition under which
     * onItemChanged creates its callback.
     */
    @Override
    public final void onItemUpdated(TrainingSession screen, boolean isEdit) {
        if(screen instanceof ContainerSlideshow) {
            ContainerSlideshow container = ((ContainerSlideshow)screen);
            release(container.startCallback);
            container.startCallback = null;
        } else if(screen instanceof ContainerAuthenticate) {
            ContainerAuthenticate container = ((ContainerAuthenticate)screen);
            release(container.completionCallback);
            release(container.errorCallback);
            release(container.successCallback);
        } else if(screen instanceof ContainerAuthenticateCustom) {
            ContainerAuthenticateCustom container = ((ContainerAuthenticateCustom)screen);
            release(container.onFailure);
        } else if(screen instanceof ContainerLogin) {
            ContainerLogin container = ((ContainerLogin)screen);
            release(container.completionCallback);
            release(container.forgotCallback);
        } else if(screen instanceof ContainerPasswordLost) {
            ContainerPasswordLost container = ((ContainerPasswordLost)screen);
            release(container.completionCallback);
            release(container.resendCallback);
        } else if(screen instanceof ContainerPasswordReset) {
            ContainerPasswordReset container = ((ContainerPasswordReset)screen);
            release(container.completionCallback);
        } else if(screen instanceof ContainerRegister) {
            ContainerRegister container = ((ContainerRegister)screen);
            release(container.completionCallback);
        } else if(screen instanceof ContainerConfirm) {
            ContainerConfirm container = ((ContainerConfirm)screen);
            release(container.completionCallback);
            release(container.onConfirm);
        } else if(screen instanceof ContainerProfileBase) {
            ContainerProfileBase container = ((ContainerProfileBase)screen);
            release(container.completionCallback);
            container.completionCallback = null;

            // Sport steps own two more callbacks besides the completion callback that every
            // profile step has.
            if(screen instanceof ContainerProfileSport) {
                ContainerProfileSport categoryContainer = ((ContainerProfileSport) screen);
                release(categoryContainer.addCallback);
                release(categoryContainer.removeCallback);
            }
        } else if(screen instanceof ContainerSettings) {
            ContainerSettings container = ((ContainerSettings)screen);
            release(container.logoutCallback);
            container.logoutCallback = null;

            release(container.deleteCallback);
            container.deleteCallback = null;
        } else if(screen instanceof ContainerSettingsProfile) {
            ContainerSettingsProfile container = ((ContainerSettingsProfile)screen);
            release(container.saveCallback);
            container.saveCallback = null;
        } else if(screen instanceof ContainerSettingsPhoto) {
            ContainerSettingsPhoto container = ((ContainerSettingsPhoto)screen);
            release(container.pickCallback);
            container.pickCallback = null;

            // Forgets the photo id captured when the screen opened, so the next opening compares
            // against a fresh value.
            container.originalPhotoId = null;
        } else if(screen instanceof ContainerSettingsSport) {
            ContainerSettingsSport container = ((ContainerSettingsSport)screen);
            release(container.saveCallback);
            container.saveCallback = null;
        } else if(screen instanceof ContainerSettingsName) {
            ContainerSettingsName container = ((ContainerSettingsName)screen);
            release(container.saveCallback);
            container.saveCallback = null;
        } else if(screen instanceof ContainerSettingsMail) {
            ContainerSettingsMail container = ((ContainerSettingsMail)screen);
            release(container.submitCallback);
            container.submitCallback = null;
        } else if(screen instanceof ContainerSettingsMailConfirm) {
            ContainerSettingsMailConfirm container = ((ContainerSettingsMailConfirm)screen);
            release(container.submitCallback);
            container.submitCallback = null;
        } else if(screen instanceof ContainerSettingsPassword) {
            ContainerSettingsPassword container = ((ContainerSettingsPassword)screen);
            release(container.submitCallback);
            container.submitCallback = null;
        } else if(screen instanceof ContainerState) {
            ContainerState container = ((ContainerState)screen);
            release(container.resetCallback);
        } else if(screen instanceof ContainerTest && !isEdit) {
            ContainerTest container = ((ContainerTest)screen);
            release(container.resetCallback);
        }
    }

    /**
     * Prepares a screen: creates the Action callbacks that confirmChange dispatches on, and fills
     * the screen's fields from sessionState or the database. The ContainerUser check is a separate
     * if, so such a screen still goes through the chain below.
     */
    @Override
    public final void onItemChanged(TrainingSession screen, boolean isEdit) {
        if(screen instanceof ContainerUser) {
            ContainerUser test = (ContainerUser)screen;
            // Marks the row whose session id matches the signed-in user's userId.
            test.current = (screen.sessionId != null
                    && screen.sessionId.intValue() == this.appModel.sessionState.userId.intValue());
        }

        if(screen instanceof ContainerSlideshow) {
            ContainerSlideshow container = ((ContainerSlideshow)screen);
            container.startCallback = new Action(this, screen);
        } else if(screen instanceof ContainerAuthenticate) {
            ContainerAuthenticate container = ((ContainerAuthenticate)screen);
            container.completionCallback = new Action(this, screen);
            container.errorCallback = new Action(this, screen);
            container.successCallback = new Action(this, screen);
            // rememberMe starts as true, which makes the submit in confirmChange send workflow 5
            // rather than 1.
            container.rememberMe = true;
        } else if(screen instanceof ContainerAuthenticateCustom) {
            ContainerAuthenticateCustom container = ((ContainerAuthenticateCustom)screen);
            container.onFailure = new Action(this, screen);
        } else if(screen instanceof ContainerLogin) {
            ContainerLogin container = ((ContainerLogin)screen);
            container.completionCallback = new Action(this, screen);
            container.forgotCallback = new Action(this, screen);

            // Prefilled with the e-mail that the RequestAuthenticate response stored in
            // sessionState.
            container.email = this.appModel.sessionState.email;
        } else if(screen instanceof ContainerPasswordLost) {
            ContainerPasswordLost container = ((ContainerPasswordLost)screen);
            container.completionCallback = new Action(this, screen);
            container.resendCallback = new Action(this, screen);

            container.email = this.appModel.sessionState.email;

            // A code is requested as soon as the screen is prepared. This call passes true as
            // payload, so confirmChange sets sent to false and the response shows no "code sent"
            // dialog. A resend with a null payload does show it.
            container.resendCallback.perform(true, false);
        } else if(screen instanceof ContainerPasswordReset) {
            ContainerPasswordReset container = ((ContainerPasswordReset)screen);
            container.completionCallback = new Action(this, screen);
        } else if(screen instanceof ContainerRegister) {
            ContainerRegister container = ((ContainerRegister)screen);
            container.completionCallback = new Action(this, screen);
        } else if(screen instanceof ContainerConfirm) {
            ContainerConfirm container = ((ContainerConfirm)screen);
            container.completionCallback = new Action(this, screen);
            container.onConfirm = new Action(this, screen);

            // Shows the address that the confirmation code was sent to.
            container.title4 = this.appModel.sessionState.email;
        } else if(screen instanceof ContainerProfileBase) {
            ContainerProfileBase container = ((ContainerProfileBase)screen);
            container.completionCallback = new Action(this, screen);
            // Eight steps with the current one taken from profileStep, for example profileStep 3 shows step 3
            // of 8.
            container.totalSteps = 8;
            container.currentStep = appModel.sessionState.profileStep;

            if(screen instanceof ContainerProfileName) {
                ContainerProfileName containerM = (ContainerProfileName)screen;
                containerM.name = appModel.sessionState.displayName;

                containerM.notifyListeners(null, null, "name");
            } else if(screen instanceof ContainerProfileGender) {
                ContainerProfileGender containerM = ((ContainerProfileGender)screen);
                // An unset gender (0) is shown as 1, so the step opens with a choice already made.
                containerM.gender = appModel.sessionState.gender != 0 ? appModel.sessionState.gender : 1;
            } else if(screen instanceof ContainerProfileUnitSystem) {
                ContainerProfileUnitSystem containerM = ((ContainerProfileUnitSystem)screen);
                // With no saved unit system, the default follows the country of the device locale:
                // US, GB, LR and MM give imperial, and every other country gives metric. For a
                // de_DE locale the step opens on metric.
                if(appModel.sessionState.unitSystem == UnitSystem.unknown) {
                    String deviceCode = Locale.getDefault().getCountry().toUpperCase();
                    switch (deviceCode) {
                        case "US", "GB", "LR", "MM":
                            containerM.unitSystem = UnitSystem.imperial;
                            break;
                        default:
                            containerM.unitSystem = UnitSystem.metric;
                            break;
                    }
                } else {
                    containerM.unitSystem = appModel.sessionState.unitSystem;
                }
            } else if(screen instanceof ContainerProfileBody) {
                ContainerProfileBody containerM = ((ContainerProfileBody)screen);
                // Values are copied as stored. A null height or weight stays null here, and the
                // gender defaults replace it only when the step is completed.
                containerM.gender =appModel.sessionState.gender;
                containerM.unitSystem =appModel.sessionState.unitSystem;
                containerM.height =appModel.sessionState.height;
                containerM.weight =appModel.sessionState.weight;
            } else if(screen instanceof ContainerProfileBirthday) {
                ContainerProfileBirthday containerM = ((ContainerProfileBirthday)screen);
                // The picker range is set relative to now, using field 1 with amounts -100 and
                // -12. The stored birthday, which may be null, is then shown through the date
                // notification.
                containerM.minDate = TextFormatter.shiftDate(new Date(), 1, -100);
                containerM.maxDate = TextFormatter.shiftDate(new Date(), 1, -12);

                containerM.birthday = appModel.sessionState.birthday;
                containerM.notifyChange("date");
            } else if(screen instanceof ContainerProfileSport) {
                ContainerProfileSport containerM = ((ContainerProfileSport)screen);
                containerM.addCallback = new Action(this, screen);
                containerM.removeCallback = new Action(this, screen);

                // The selection is rebuilt from the UsersSports rows in their sorting order. If a
                // row holds the primary sport's id, everything read so far is dropped, the
                // selection becomes the primary sport alone and the loop stops. Rows (3, Run) and
                // then the primary id give just the primary sport. Rows (3, Run) and (null, Kayak)
                // give Run with value 3 and Kayak with no value assigned.
                containerM.selectedSports = new ArrayList<>();
                containerM.notifyListeners(null, null, "sportsSelected");

                containerM.primarySport = primarySport;

                ArrayList<ContentValues> categories = this.database.queryRows("UsersSports", null,
                        new String[]{"sportId", "title"}, "sorting");
                for (ContentValues category : categories) {
                    Integer categoryId = category.getAsInteger("sportId");
                    if(categoryId != null && containerM.primarySport != null && containerM.primarySport.value == categoryId) {
                        containerM.selectedSports = new ArrayList<>();
                        containerM.notifyListeners(null, null, "sportsSelected");
                        containerM.selectedSports.add(containerM.primarySport);
                        break;
                    }

                    Goal goal = new Goal();
                    containerM.selectedSports.add(goal);

                    if(categoryId != null) {
                        goal.value = categoryId;
                    }
                    goal.label = category.getAsString("title");
                }
            } else if(screen instanceof ContainerProfileFitness) {
                ContainerProfileFitness containerM = ((ContainerProfileFitness)screen);
                // Options come from the fitnesses asset in file order. The stored Fitness row, if
                // there is one, preselects the option with the same id. Each option's text is
                // textMale for gender 1 and textFemale for every other gender value, 0 included.
                containerM.options.clear();
                containerM.selected = null;

                List<Map> fitnesses = (List<Map>) loadJsonAsset("fitnesses");

                Integer selectedOption = null;
                ArrayList<ContentValues> fitnessSelection = this.database.queryRows("Fitness", null,
                        null, null);
                // Only the first row counts, because the fitness step writes a single row.
                if(fitnessSelection.size() > 0) {
                    selectedOption = fitnessSelection.get(0).getAsInteger("id");
                }

                for(Map fitness : fitnesses) {
                    RecordM option = new RecordM();
                    containerM.options.add(option);

                    option.index = (Integer) getMapValue(fitness, "id", Integer.class);
                    option.name = (String) getMapValue(fitness, "title", String.class);
                    option.code = (String) getMapValue(fitness, (this.appModel.sessionState.gender == 1) ? "textMale" : "textFemale", String.class);

                    if(selectedOption != null && option.index == selectedOption) {
                        containerM.selected = option;
                    }
                }
            }
        } else if(screen instanceof ContainerSettings) {
            ContainerSettings container = ((ContainerSettings)screen);
            container.logoutCallback = new Action(this, screen);
            container.deleteCallback = new Action(this, screen);
        } else if(screen instanceof ContainerSettingsProfile) {
            ContainerSettingsProfile container = ((ContainerSettingsProfile)screen);
            container.saveCallback = new Action(this, screen);

            // Embeds four profile steps in one screen: gender, unit system, body and birthday.
            // Each is given phase 4 and passed to notifyHandlers, and the save in confirmChange
            // later validates and runs their completion callbacks in this order.
            container.profiles = new ContainerProfileBase[] {
                    new ContainerProfileGender(),
                    new ContainerProfileUnitSystem(),
                    new ContainerProfileBody(),
                    new ContainerProfileBirthday()
            };

            for(ContainerProfileBase step: container.profiles) {
                step.phase = 4;
                notifyHandlers(step);
            }
        } else if(screen instanceof ContainerSettingsPhoto) {
            ContainerSettingsPhoto container = ((ContainerSettingsPhoto)screen);
            container.pickCallback = new Action(this, screen);

            // originalPhotoId is the reference that the save check compares against. It is
            // captured here when the screen is prepared and cleared again in onItemUpdated.
            container.gender = appModel.sessionState.gender;
            container.originalPhotoId = appModel.sessionState.photoId;
            // The photo shown (its file id), which the delete button clears.
            container.height = appModel.sessionState.photoId;
        } else if(screen instanceof ContainerSettingsSport) {
            ContainerSettingsSport container = ((ContainerSettingsSport)screen);
            container.saveCallback = new Action(this, screen);

            // The sport and name settings each wrap a fresh profile step screen. Their save
            // callbacks validate and run that screen's completion callback.
            ContainerProfileSport sportContainer = new ContainerProfileSport();
            notifyHandlers(sportContainer);

            sportContainer.phase = 4;
            container.profile = sportContainer;
        } else if(screen instanceof ContainerSettingsName) {
            ContainerSettingsName container = ((ContainerSettingsName)screen);
            container.saveCallback = new Action(this, screen);

            ContainerProfileName nameContainer = new ContainerProfileName();
            notifyHandlers(nameContainer);

            nameContainer.phase = 4;
            container.profile = nameContainer;
        } else if(screen instanceof ContainerSettingsMail) {
            ContainerSettingsMail container = ((ContainerSettingsMail)screen);
            container.submitCallback = new Action(this, screen);
        } else if(screen instanceof ContainerSettingsMailConfirm) {
            ContainerSettingsMailConfirm container = ((ContainerSettingsMailConfirm)screen);
            container.submitCallback = new Action(this, screen);
        } else if(screen instanceof ContainerSettingsPassword) {
            ContainerSettingsPassword container = ((ContainerSettingsPassword)screen);
            container.submitCallback = new Action(this, screen);
        } else if(screen instanceof ContainerState) {
            ContainerState container = ((ContainerState)screen);
            container.resetCallback = new Action(this, screen);
        } else if(screen instanceof ContainerTest && !isEdit) {
            ContainerTest container = ((ContainerTest)screen);
            container.resetCallback = new Action(this, screen);
        }
    }

    /**
     * Runs when a screen becomes current and, for the sport screen, after each search edit. It
     * registers the controller as a listener on editable screens and recomputes derived data.
     */
    @Override
    public final void onItemHighlighted(TrainingSession screen, boolean back) {
        if(screen instanceof ContainerProfileName) {
            screen.addListener(this);
        }  else if(screen instanceof ContainerProfileSport) {
            ContainerProfileSport containerM = ((ContainerProfileSport)screen);
            // This method also runs from onStateChanged on every search edit, so the check stops
            // the controller from being added to the listener list more than once.
            if(!((ArrayList)containerM.listeners).contains(this)) {
                containerM.addListener(this);
            }
            // Suggestions come from sportsList only, so the primary sport is not among them. A
            // null or blank search counts as an empty query.
            String nameQuery = containerM.search != null ? containerM.search.trim() : "";

            // Prefix matches come first, then substring matches, which repeat the prefix ones.
            // Duplicates by exact label are dropped and the list stops at five. For the query "ru"
            // and the sports Rugby, Running and Crunch, the result is Rugby, Running, Crunch.
            ArrayList<Goal> suggestions = new ArrayList<>();
            if (!nameQuery.isEmpty()) {
                ArrayList<Goal> prefix = new ArrayList<>();
                for (Goal item : this.sportsList) {
                    if (item.label.toLowerCase().startsWith(nameQuery.toLowerCase())) {
                        prefix.add(item);
                    }
                }

                for (Goal item : this.sportsList) {
                    if (item.label.toLowerCase().contains(nameQuery.toLowerCase())) {
                        prefix.add(item);
                    }
                }

                HashSet<String> unique = new HashSet<>();
                for (Goal item : prefix) {
                    if (unique.contains(item.label)) {
                        continue;
                    }
                    unique.add(item.label);
                    suggestions.add(item);

                    if (suggestions.size() == 5) {
                        break;
                    }
                }

                // Offer the typed text itself as a custom sport
                if (nameQuery.length() >= 3 && !unique.contains(nameQuery)) {
                    // The comparison is case-sensitive and uses only the labels collected before
                    // the cap was reached. With "Yoga" listed, the queries "Yog" and "yoga" are
                    // both still offered as a custom entry at the front, so up to six suggestions
                    // can result.
                    Goal exact = new Goal();
                    suggestions.add(0, exact);
                    exact.label = nameQuery;
                }
            }

            // An empty query leaves suggestions empty, so the results are cleared.
            containerM.searchResults = suggestions;
            containerM.notifyListeners(null, null, "sportsSearch");
        } else if(screen instanceof ContainerSettingsPassword) {
            screen.addListener(this);
        } else if(screen instanceof ContainerSettings) {
            ContainerSettings container = ((ContainerSettings)screen);
            // The overview shows the photo id, which is kept in height, and the selected sports by
            // title only, in their saved order.
            container.height = appModel.sessionState.photoId;
            container.sports = new ArrayList<>();

            ArrayList<ContentValues> categories = this.database.queryRows("UsersSports", null,
                    new String[]{"title"}, "sorting");
            for (ContentValues category : categories) {
                Goal goal = new Goal();
                container.sports.add(goal);
                goal.label = category.getAsString("title");
            }
        }
    }

    /**
     * The result depends on the top screen. With the custom authenticate screen on top the result
     * is null, and unless isSuper is set the state goes back to 10 without pushing a screen. Any
     * other screen that is not a profile step also gets null.
     */
    @Override
    public final Boolean resolveFlag(boolean isSuper) {
        if(this.appModel.queue.peek() instanceof ContainerAuthenticateCustom) {
            if(!isSuper) {
                this.appModel.sessionState.setState(10);
            }
            return null;
        }

        // On a profile step, the first step returns false. Otherwise isSuper only reports true,
        // and without it profileStep drops by one and the previous step's screen is pushed unless
        // it is already on top, then marked with round 2. From the birthday step (5), this pushes
        // the body screen (4).
        if(this.appModel.queue.peek() instanceof ContainerProfileBase) {
            if(((ContainerProfileBase)this.appModel.queue.peek()).currentStep == 1) {
                return false;
            }

            if(isSuper) {
                return true;
            }

            this.appModel.sessionState.profileStep--;

            this.showProfileStep();
            if(this.appModel.queue.peek() instanceof ContainerProfileBase) {
                ((ContainerProfileBase)this.appModel.queue.peek()).round = 2;
            }
            return true;
        }

        return null;
    }

    /**
     * Validates or runs the Action callbacks created in onItemChanged. The branch is picked by the
     * callback's owner screen and then by which of its callbacks it is. Each branch returns false
     * for invalid input and true early when validateOnly is set; otherwise it acts, usually by
     * changing the state or queuing a request. Callbacks that no branch matches reach the final
     * true.
     */
    @Override
    public final boolean confirmChange(Action callback, Object payload, boolean validateOnly) {
        if(callback.owner instanceof ContainerSlideshow) {
            if(callback == ((ContainerSlideshow)callback.owner).startCallback) {
                if(validateOnly) {
                    return true;
                }

                // Leaving the slideshow goes to state 10, which clears the stack and pushes the
                // authenticate screen.
                this.appModel.sessionState.setState(10);
                this.showScreenForState(true);
            }
        } else if(callback.owner instanceof ContainerAuthenticate) {
            ContainerAuthenticate container = ((ContainerAuthenticate)callback.owner);
            if(callback == container.completionCallback) {
                // The password field doubles as the error text that a status 7 answer writes
                // there, so a shown error blocks the submit. The username must also be non-empty.
                if(container.password != null ||
                        container.username == null || container.username.isEmpty()) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                // Token and e-mail are cleared before the request is sent, so only the response
                // sets them. rememberMe picks workflow 5, otherwise 1, and the request goes to the
                // front of the list.
                this.appModel.sessionState.setState(10);
                this.appModel.sessionState.token = null;
                this.appModel.sessionState.email = null;

                RequestAuthenticate request = new RequestAuthenticate();
                request.setValue(container.username, "Mail");
                request.setValue(!container.rememberMe ? 1 : 5, "Workflow");
                request.sendMode = 2;

                appModel.requests.add(0, request);
            } else if(callback == container.errorCallback) {
                // This route needs Google Play services; without them validation fails. It leads
                // to state 13, the custom screen with retryCount 2.
                if(!AppConfig.isPlayServicesAvailable(context)) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                this.appModel.sessionState.setState(13);
                this.showScreenForState(true);
            } else if(callback == container.successCallback) {
                if(validateOnly) {
                    return true;
                }

                // Returns to state 1, which clears the stack and shows the slideshow again.
                this.appModel.sessionState.setState(1);
                this.showScreenForState(true);
            }
        } else if(callback.owner instanceof ContainerAuthenticateCustom) {
            ContainerAuthenticateCustom container = ((ContainerAuthenticateCustom)callback.owner);
            if(callback == container.onFailure) {
                // Only the screen made for state 13 (retryCount 2) can start this sign-in. The
                // state 14 screen (retryCount 3) waits for a code through consumeData instead. A
                // busy state is set before the activity starts.
                if(container.retryCount != 2) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                this.appModel.setBusyState(new BusyState(this));

                if(container.retryCount == 2) {
                    // Builds Google sign-in options from a set of required scopes and an empty
                    // extras map. The Intent produced further down from these options is the one
                    // that gets started.
                    HashSet<Scope> requiredScopes = new HashSet<>();
                    HashMap options = new HashMap<>();

                    requiredScopes.add(GoogleSignInOptions.m);
                    requiredScopes.add(GoogleSignInOptions.l);

                    if (requiredScopes.contains(GoogleSignInOptions.o)) {
                        Scope scope = GoogleSignInOptions.n;
                        if (requiredScopes.contains(scope)) {
                            requiredScopes.remove(scope);
                        }
                    }

                    GoogleSignInOptions signOptions = new GoogleSignInOptions(3, new ArrayList<>(requiredScopes), null, false, false, false, null, null, options, null);

                    r0.a_2 exceptionMapper = new r0.a_2();
                    Looper looper = Looper.getMainLooper();
                    q0.e_2 settings = new q0.e_2(exceptionMapper, looper);
                    m0.j_2 api = k0.a_2.a;

                    Intent signInIntent = new U0.e_2(context, null, api, signOptions, settings).e();
                    // The activity's permissionHandler is replaced with ActionRequest(4, this)
                    // before the Intent is started for result with request code 1.
                    MainActivity activity = MainActivity.instance;
                    activity.permissionHandler = new ActionRequest(4, this);
                    activity.startActivityForResult(signInIntent, 1);
                }
            }
        } else if(callback.owner instanceof ContainerLogin) {
            ContainerLogin container = ((ContainerLogin)callback.owner);
            if(callback == container.completionCallback) {
                // Only the password is checked and sent. The request is appended to the end of the
                // list, and state 2 keeps the login screen current.
                if(container.password == null || container.password.isEmpty()) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                this.appModel.sessionState.setState(2);

                RequestLogin request = new RequestLogin();
                request.setWorkflow(1);
                request.setValue(container.password, "Password");
                request.sendMode = 2;

                appModel.requests.add(request);
            } else if(callback == container.forgotCallback) {
                if(validateOnly) {
                    return true;
                }

                // Goes to state 5, which pushes the password-lost screen. Preparing that screen
                // requests a code at once.
                this.appModel.sessionState.setState(5);
                this.showScreenForState(true);
            }
        } else if(callback.owner instanceof ContainerPasswordLost) {
            ContainerPasswordLost container = ((ContainerPasswordLost)callback.owner);
            if(callback == container.completionCallback) {
                // A non-empty code leads to state 6. showScreenForState must run first, so that
                // the new reset screen is on top to receive the code. If a reset screen was
                // already on top, no new one is pushed and that screen gets the code.
                if(container.code == null || container.code.isEmpty()) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                this.appModel.sessionState.setState(6);
                this.showScreenForState(true);

                if(this.appModel.queue.peek() instanceof ContainerPasswordReset) {
                    ((ContainerPasswordReset)this.appModel.queue.peek()).code = container.code;
                }
            } else if(callback == container.resendCallback) {
                if(validateOnly) {
                    return true;
                }

                RequestPasswordLost request = new RequestPasswordLost();
                // sent is true only for a null payload, and the response handler shows the "code
                // sent" dialog only for such requests.
                request.sent = payload == null;
                request.sendMode = 2;

                appModel.requests.add(request);
            }
        } else if(callback.owner instanceof ContainerPasswordReset) {
            ContainerPasswordReset container = ((ContainerPasswordReset)callback.owner);
            if(callback == container.completionCallback) {
                // Empty fields or an existing error block validation. The equality check runs only
                // on a real submit, after the validateOnly return; a mismatch sets the error text
                // and returns false without sending.
                if(container.error != null || container.password == null ||
                        container.password.length() == 0
                        || container.passwordRepeat == null || container.passwordRepeat.length() == 0) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                this.appModel.sessionState.setState(6);
                if(!container.password.equals(container.passwordRepeat)) {
                    container.error = Strings.get(R.string.error_passwords_different);
                    container.notifyChange("error");
                    return false;
                }

                RequestPasswordReset request = new RequestPasswordReset();
                request.setValue(container.code, "Code");
                request.setValue(container.password, "Password");
                request.sendMode = 2;

                appModel.requests.add(request);
            }
        } else if(callback.owner instanceof ContainerRegister) {
            ContainerRegister container = ((ContainerRegister)callback.owner);
            if(callback == container.completionCallback) {
                if(container.error != null || container.password == null || container.password.isEmpty()
                        || container.passwordRepeat == null || container.passwordRepeat.isEmpty()) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                // Follows the same steps as the password reset. The e-mail comes from
                // sessionState, where the RequestAuthenticate response put it, and the request
                // uses workflow 1.
                this.appModel.sessionState.setState(11);
                if(!container.password.equals(container.passwordRepeat)) {
                    container.error = Strings.get(R.string.error_passwords_different);
                    container.notifyChange("error");
                    return false;
                }

                RequestRegister request = new RequestRegister();
                request.setValue(this.appModel.sessionState.email, "Mail");
                request.setValue(container.password, "Password");
                request.setWorkflow(1);
                request.sendMode = 2;

                appModel.requests.add(request);
            }
        } else if(callback.owner instanceof ContainerConfirm) {
            ContainerConfirm container = ((ContainerConfirm)callback.owner);
            if(callback == container.completionCallback) {
                // buttonLabel holds the error text that a status 8 answer writes there, so, like
                // the other error fields, it blocks submitting until it is null.
                if(container.message == null || container.message.length() == 0
                        || container.buttonLabel != null) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                // State 3 keeps the confirm screen current while the code is checked. The request
                // goes to the end of the list.
                this.appModel.sessionState.setState(3);

                RequestConfirm request = new RequestConfirm();
                request.setValue(container.message, "Code");
                request.sendMode = 2;

                appModel.requests.add(request);
            } else if(callback == container.onConfirm) {
                if(validateOnly) {
                    return true;
                }

                // A resend sends Again set to true. A status 0 answer to it shows the "code sent"
                // dialog instead of moving on to the profile.
                RequestConfirm request = new RequestConfirm();
                request.setValue(true, "Again");
                request.sendMode = 2;

                appModel.requests.add(request);
            }
        } else if(callback.owner instanceof ContainerProfileBase) {
            ContainerProfileBase container = ((ContainerProfileBase)callback.owner);
            // Each step validates its own field and, when not only validating, copies it into
            // sessionState or the database. The name step then returns on its own; every other
            // step falls through to the shared code below, which marks pending edits and advances.
            if(callback == container.completionCallback) {
                if(container instanceof ContainerProfileName) {
                    ContainerProfileName containerM = ((ContainerProfileName)container);
                    if(containerM.error != null || containerM.name == null || containerM.name.trim().length() == 0) {
                        return false;
                    }

                    // A name still marked as loading cannot be submitted.
                    if(containerM.loading) {
                        return false;
                    }

                    if(validateOnly) {
                        return true;
                    }

                    appModel.sessionState.displayName = containerM.name;
                    // The name step returns here without advancing profileStep. It moves on only after
                    // the server answers, in the RequestUser handler (state 7 branch). A result
                    // code 4 answer puts the server message on this screen instead.
                    this.queueUserUpdate(2, container);
                    return true;
                } else if(container instanceof ContainerProfileGender) {
                    ContainerProfileGender containerM = ((ContainerProfileGender)container);
                    if(containerM.gender == 0) {
                        return false;
                    }

                    if(validateOnly) {
                        return true;
                    }

                    appModel.sessionState.gender = containerM.gender;
                } else if(container instanceof ContainerProfileUnitSystem) {
                    ContainerProfileUnitSystem containerM = ((ContainerProfileUnitSystem)container);
                    if(containerM.unitSystem == UnitSystem.unknown) {
                        return false;
                    }

                    if(validateOnly) {
                        return true;
                    }

                    appModel.sessionState.unitSystem = containerM.unitSystem;
                } else if(container instanceof ContainerProfileBody) {
                    ContainerProfileBody containerM = ((ContainerProfileBody)container);

                    if(validateOnly) {
                        return true;
                    }

                    // Missing values take the defaults from ImperialConverter for the gender shown
                    // on the step. This step has no invalid input, so its validation always
                    // passes.
                    appModel.sessionState.height = containerM.height != null ? containerM.height
                            : (Integer) ImperialConverter.defaultHeights.get(Integer.valueOf(containerM.gender));
                    appModel.sessionState.weight = containerM.weight != null ? containerM.weight
                            : (Integer) ImperialConverter.defaultWeights.get(Integer.valueOf(containerM.gender));
                } else if(container instanceof ContainerProfileBirthday) {
                    ContainerProfileBirthday birthdayContainer = ((ContainerProfileBirthday)container);
                    if(birthdayContainer.birthday == null) {
                        return false;
                    }

                    if(validateOnly) {
                        return true;
                    }

                    appModel.sessionState.birthday = ((ContainerProfileBirthday)container).birthday;
                } else if(container instanceof ContainerProfileSport) {
                    ContainerProfileSport containerM = ((ContainerProfileSport)container);
                    if(containerM.selectedSports == null || containerM.selectedSports.size() == 0) {
                        return false;
                    }

                    if(validateOnly) {
                        return true;
                    }

                    // The table is rewritten in selection order: sorting is the list index,
                    // sportId is written only for a positive value, and title is written whenever
                    // a label exists. A selection of Run (value 3) and then Kayak (value 0) gives
                    // the rows (0, 3, Run) and (1, no sportId, Kayak).
                    this.database.clearTable("UsersSports");
                    for(int i = 0; i < containerM.selectedSports.size(); i++) {
                        Goal selection = (Goal) containerM.selectedSports.get(i);

                        ContentValues sportSelection = new ContentValues();
                        sportSelection.put("sorting", i);

                        if(selection.value > 0) {
                            sportSelection.put("sportId", selection.value);
                        }

                        if(selection.label != null) {
                            sportSelection.put("title", selection.label);
                        }

                        this.database.upsert("UsersSports", sportSelection, null);
                    }
                } else if(container instanceof ContainerProfileFitness) {
                    ContainerProfileFitness containerM = ((ContainerProfileFitness)container);
                    if(containerM.selected == null) {
                        return false;
                    }

                    if(validateOnly) {
                        return true;
                    }

                    // Only one fitness choice is stored, so the table is cleared first and the new
                    // row replaces the old one.
                    this.database.clearTable("Fitness");

                    ContentValues optionSelection = new ContentValues();
                    optionSelection.put("id", containerM.selected.index);
                    this.database.upsert("Fitness", optionSelection, null);
                }

                // Steps without a branch above, such as the permissions step, reach this point
                // with no checks, so they always validate.
                if(validateOnly) {
                    return true;
                }

                // An "r" entry marks local profile edits not yet sent. onStateActive then pushes
                // a user update instead of fetching, and a successful user fetch clears the entry
                // again.
                this.appModel.cache.source.perform(SettingsStore.singleEntry("r", "1"), false);
                // In state 9 the steps are being edited from settings. They only update local data
                // here, and the settings save callback writes the row and queues the update, so no
                // step screen is pushed.
                if(this.appModel.sessionState.state == 9) {
                    return true;
                }

                // profileStep is the step just completed plus one; showProfileStep then pushes the
                // matching screen, or finishes at 9.
                this.appModel.sessionState.profileStep++;
                // profileSaveAfterSports is set after a full reset. When the fitness step finishes
                // (profileStep 7 becomes 8), the permissions step is skipped and the profile is marked
                // complete (9).
                if(this.profileSaveAfterSports && this.appModel.sessionState.profileStep == 8) {
                    this.profileSaveAfterSports =  false;
                    this.appModel.sessionState.profileStep = 9;
                }
                // Pushes the screen for the new step, or at step 9 moves on to synchronisation,
                // and saves the user row.
                this.showProfileStep();
            } else if(callback.owner instanceof ContainerProfileSport) {
                ContainerProfileSport sportContainer =  ((ContainerProfileSport)callback.owner);
                if(callback == sportContainer.addCallback) {
                    // Only a Goal payload is accepted, namely the suggestion the user picked.
                    if(!(payload instanceof Goal)) {
                        return false;
                    }

                    Goal item = ((Goal)payload);
                    if(validateOnly) {
                        return true;
                    }

                    // The primary sport replaces any other selection
                    ArrayList<Goal> selection = new ArrayList<>();
                    if(item == sportContainer.primarySport) {
                        selection.add(item);
                    } else {
                        // Any other sport is appended to a copy of the current selection unless a
                        // selected entry has the same label, ignoring case. For a selection [Run],
                        // adding "run" changes nothing but still clears the search below.
                        if (sportContainer.selectedSports != null) {
                            selection.addAll(sportContainer.selectedSports);
                        }

                        boolean exists = false;
                        if(sportContainer.selectedSports != null) {
                            for (Object selected : sportContainer.selectedSports) {
                                if (item.label.equalsIgnoreCase(((Goal) selected).label)) {
                                    exists = true;
                                    break;
                                }
                            }
                        }

                        if(!exists) {
                            selection.add(item);
                        }
                    }
                    // A new list replaces the old one and the listeners are told. Then the search
                    // text and the results are cleared.
                    sportContainer.selectedSports = selection;

                    sportContainer.notifyListeners(null, null, "sportsSelected");
                    sportContainer.search = null;
                    sportContainer.notifyChange("search");

                    sportContainer.searchResults = null;
                    sportContainer.notifyListeners(null, null, "sportsSearch");

                    // When the selection is edited from settings, the enclosing screen's save
                    // Action is refreshed, because its validation depends on the selection not
                    // being empty.
                    if(this.appModel.queue.peek() instanceof ContainerSettingsSport) {
                        Action callbackM = ((ContainerSettingsSport)this.appModel.queue.peek()).saveCallback;
                        if(callbackM != null) {
                            callbackM.refresh();
                        }
                    }
                } else if(callback == sportContainer.removeCallback) {
                    if(!(payload instanceof Goal)) {
                        return false;
                    }

                    Goal item = ((Goal)payload);
                    if(validateOnly) {
                        return true;
                    }

                    // Removal does nothing when the item is not in the selection. Only a real
                    // removal notifies the listeners and refreshes the settings save Action.
                    if(sportContainer.selectedSports != null && sportContainer.selectedSports.contains(item)) {
                        sportContainer.selectedSports.remove(item);

                        sportContainer.notifyListeners(null, null, "sportsSelected");

                        if(this.appModel.queue.peek() instanceof ContainerSettingsSport) {
                            Action callbackM = ((ContainerSettingsSport)this.appModel.queue.peek()).saveCallback;
                            if(callbackM != null) {
                                callbackM.refresh();
                            }
                        }
                    }
                }
            }
        } else if(callback.owner instanceof ContainerSettings) {
            ContainerSettings container = ((ContainerSettings)callback.owner);
            if(callback == container.logoutCallback) {
                // A non-null payload logs out directly. A null payload asks first with a dialog
                // whose logout button carries payload 1, which onDialog turns into the same
                // logout.
                if(payload != null) {
                    logout();
                    return true;
                }

                String logoutDialogTitle = Strings.get(R.string.settings_logout_dialog_title);
                String logoutDialogText = Strings.get(R.string.settings_logout_dialog_text);
                String cancelDialogButton = Strings.get(R.string.cancel);
                String logoutDialogButton = Strings.get(R.string.settings_logout_dialog_button_logout);

                logoutDialog = new DialogText(logoutDialogTitle, logoutDialogText, new Message[]{
                        new Message(cancelDialogButton, true),
                        new Message(logoutDialogButton, false, 1)
                }, this);
                this.appModel.setDialog(logoutDialog);
            } else if(callback == container.deleteCallback) {

                // Opens the delete dialog. onDialog sends the RequestAccountDelete when the delete
                // button (payload 1) is chosen, and the account is logged out when that request's
                // response has status 0.
                String deleteDialogTitle = Strings.get(R.string.settings_delete_dialog_title);
                String deleteDialogText = Strings.get(R.string.settings_delete_dialog_text);
                String cancelDialogButton = Strings.get(R.string.cancel);
                String deleteDialogButton = Strings.get(R.string.settings_delete_dialog_button_delete);

                deleteAccountDialog = new DialogInput(deleteDialogTitle, deleteDialogText, new Message[]{
                        new Message(cancelDialogButton, true),
                        new Message(deleteDialogButton, false, 1)
                }, this);
                deleteAccountDialog.hint = Strings.get(R.string.settings_delete_dialog_placeholder);

                this.appModel.setDialog(deleteAccountDialog);
            }
        } else if(callback.owner instanceof ContainerSettingsProfile) {
            ContainerSettingsProfile container = ((ContainerSettingsProfile)callback.owner);
            if(callback == container.saveCallback) {
                // All embedded steps are validated before any of them runs, so one invalid step
                // leaves every value unchanged. Run in state 9, the steps only update local data.
                // Then the row is saved, a user update with send mode 0 is queued at the front,
                // and the settings screen is popped.
                for(ContainerProfileBase step: container.profiles) {
                    if(!step.completionCallback.perform(null, true)) {
                        return false;
                    }
                }

                if(validateOnly) {
                    return true;
                }

                for(ContainerProfileBase step: container.profiles) {
                    step.completionCallback.execute();
                }

                this.saveUserToDatabase();
                this.queueUserUpdate(0, null);
                this.appModel.queue.pop();
            }
        } else if(callback.owner instanceof ContainerSettingsPhoto) {
            ContainerSettingsPhoto container = ((ContainerSettingsPhoto)callback.owner);
            if(callback == container.pickCallback) {
                // Without a new file, saving is allowed only when the photo shown differs from
                // the one captured when the screen opened. Such a save is sent as a delete.
                if(container.file == null) {
                    // Take a screen opened with photo 17. Clearing the photo (shown id null)
                    // allows a save, which sends a RequestUserPhotoDelete. Keeping 17, or opening
                    // with no photo and keeping none, fails validation.
                    Integer originalPhotoId = container.originalPhotoId;
                    Integer photoId = container.height;
                    if((originalPhotoId == null && photoId == null) ||
                            (originalPhotoId != null && photoId != null && originalPhotoId.intValue() == photoId.intValue())) {
                        return false;
                    }
                }

                if(validateOnly) {
                    return true;
                }

                // A picked file is uploaded; otherwise the shown photo was cleared and the delete
                // request is sent. Both requests are appended to the end of the list, and each
                // pops the screen on success.
                if (container.file != null) {
                    RequestUserPhotoSave request = new RequestUserPhotoSave();
                    request.file = container.file;
                    request.sendMode = 2;

                    appModel.requests.add(request);
                } else {
                    RequestUserPhotoDelete request = new RequestUserPhotoDelete();
                    request.sendMode = 2;

                    appModel.requests.add(request);
                }
            }
        } else if(callback.owner instanceof ContainerSettingsSport) {
            ContainerSettingsSport container = ((ContainerSettingsSport)callback.owner);
            if(callback == container.saveCallback) {
                // Works like the profile settings save, for the single embedded sport step.
                if(!container.profile.completionCallback.perform(null, true)) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                container.profile.completionCallback.execute();

                this.saveUserToDatabase();
                this.queueUserUpdate(0, null);
                this.appModel.queue.pop();
            }
        } else if(callback.owner instanceof ContainerSettingsName) {
            ContainerSettingsName container = ((ContainerSettingsName)callback.owner);
            if(callback == container.saveCallback) {
                // The name step's completion queues its own user update, with the embedded name
                // screen as data. The RequestUser handler pops this settings screen when that
                // answer arrives with this screen on top, so nothing is popped here.
                if(!container.profile.completionCallback.perform(null, true)) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                container.profile.completionCallback.execute();
            }
        } else if(callback.owner instanceof ContainerSettingsMail) {
            ContainerSettingsMail container = ((ContainerSettingsMail)callback.owner);
            if(callback == container.submitCallback) {
                if(container.password == null || container.password.length() == 0
                        || container.mail == null || container.mail.length() == 0) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                // The container travels as the request's data, so the response handler can write
                // errors back to it or build the confirm screen from its mail and password.
                RequestMail requestM = new RequestMail();
                requestM.sendMode = 2;
                requestM.data = container;
                requestM.setValue(container.password, "Password");
                requestM.setValue(container.mail, "Mail");

                appModel.requests.add(requestM);
            }
        } else if(callback.owner instanceof ContainerSettingsMailConfirm) {
            ContainerSettingsMailConfirm container = ((ContainerSettingsMailConfirm)callback.owner);
            if(callback == container.submitCallback) {
                if(container.code == null || container.code.length() == 0) {
                    return false;
                }

                if(validateOnly) {
                    return true;
                }

                // The confirm request repeats the mail and password carried over from the first
                // screen and adds the code.
                RequestMail requestM = new RequestMail();
                requestM.sendMode = 2;
                requestM.data = container;
                requestM.setValue(container.password, "Password");
                requestM.setValue(container.mail, "Mail");

                requestM.setCode(container.code);

                appModel.requests.add(requestM);
            }
        } else if(callback.owner instanceof ContainerSettingsPassword) {
            ContainerSettingsPassword container = ((ContainerSettingsPassword)callback.owner);
            // Any shown error, including an earlier mismatch, blocks the submit until an edit
            // clears it through onStateChanged.
            if(container.currentError != null || container.newError != null ||
                    container.current == null || container.current.length() == 0 ||
                    container.newPassword == null || container.newPassword.length() == 0 ||
                    container.repeat == null || container.repeat.length() == 0) {
                return false;
            }

            if(validateOnly) {
                return true;
            }

            // The match is checked only on a real submit. A mismatch shows the error and sends
            // nothing.
            if(!container.newPassword.equals(container.repeat)) {
                container.newError = Strings.get(R.string.error_passwords_different);
                container.notifyChange("errorPasswordNew");
                return false;
            }

            RequestPassword requestM = new RequestPassword();
            requestM.sendMode = 2;
            requestM.data = container;
            requestM.setPassword(container.current);
            requestM.setPasswordNew(container.newPassword);

            appModel.requests.add(requestM);
        } else if(callback.owner instanceof ContainerState) {
            ContainerState container = ((ContainerState)callback.owner);
            if(callback == container.resetCallback) {
                if(validateOnly) {
                    return true;
                }

                // Opens a full-mode DialogReset only when no other dialog is current. The
                // DialogReset branch below handles its callback.
                if(this.appModel.dialog != null) {
                    return false;
                }

                DialogReset dialog = new DialogReset();
                dialog.mode = RenderMode.full;
                this.appModel.setDialog(dialog);
            }
        } else if(callback.owner instanceof ContainerTest) {
            ContainerTest container = ((ContainerTest)callback.owner);
            if(callback == container.resetCallback) {
                // Only a completed test (state 4) can be reset.
                if (container.state != 4) {
                    return false;
                }

                if(this.appModel.dialog != null) {
                    return false;
                }

                if (validateOnly) {
                    return true;
                }

                // The component-mode dialog keeps the test, whose id is sent with the reset.
                DialogReset dialog = new DialogReset();
                dialog.mode = RenderMode.component;
                dialog.test = container;
                this.appModel.setDialog(dialog);
            }
        } else if(callback.owner instanceof DialogReset) {
            DialogReset container = ((DialogReset)callback.owner);

            if(callback == container.callback) {
                // The callback counts only while its own dialog is the current one. Once a
                // confirmation dialog covers it, the callback fails until onDialog restores it.
                if(this.appModel.dialog != container) {
                    return false;
                }

                RenderMode mode = (container.mode);
                if(mode == RenderMode.component) {
                    // A component reset needs a test with an id, because that id is sent as the
                    // test id.
                    if(container.test == null || container.test.id == null) {
                        return false;
                    }
                }

                if(validateOnly) {
                    return true;
                }

                // A full reset asks for confirmation first
                if(mode == RenderMode.full && payload == null) {
                    String resetConfirmDialogTitle =  Strings.get(R.string.reset_dialog_confirm_title);
                    String resetConfirmDialogText =  Strings.get(R.string.reset_dialog_confirm_text);
                    String resetConfirmDialogConfirm =  Strings.get(R.string.reset_dialog_confirm_button);
                    String resetConfirmDialogCancel =  Strings.get(R.string.cancel);

                    resetConfirmDialog = new DialogText(resetConfirmDialogTitle, resetConfirmDialogText, new Message[]{
                            new Message(resetConfirmDialogConfirm, false, 1),
                            new Message(resetConfirmDialogCancel, true)
                    }, this);
                    resetConfirmDialog.previousDialog = container;

                    this.appModel.setDialog(resetConfirmDialog);
                    return true;
                }

                // The busy state lasts until the reset poll finds no pending requests or the
                // request fails. The request carries the mode code as type id and, for a component
                // reset, the test id, and it is appended to the end of the list.
                this.appModel.setBusyState(new BusyState(this));

                RequestReset request = new RequestReset();
                request.setTypeId(container.mode.code);
                if(container.mode == RenderMode.component) {
                    request.setTestId(container.test.id);
                }
                appModel.requests.add(request);
            }
        }

        return true;
    }

    /**
     * Handles finished requests that appear in appModel.responses; any other list is ignored. Each
     * branch removes its request from the list first, so it is handled once.
     */
    @Override
    public final void onRequestSuccess(ObservableList list, RequestBase requestM) {
        if(list != this.appModel.responses) {
            return;
        }

        if(requestM instanceof RequestAuthenticate) {
            list.remove(requestM);
            RequestAuthenticate request = (RequestAuthenticate)requestM;

            // Status 7 puts the server message into the authenticate screen's password field,
            // where it acts as the error and blocks a second submit.
            if(request.statusCode == 7) {
                if(this.appModel.queue.peek() instanceof ContainerAuthenticate) {
                    ContainerAuthenticate container = ((ContainerAuthenticate)this.appModel.queue.peek());
                    container.password = request.statusMessage;
                    container.notifyListeners(null, null, "error");
                }
            } else if(request.response instanceof RequestAuthenticate.ResponseAuthenticate) {
                RequestAuthenticate.ResponseAuthenticate responseM = ((RequestAuthenticate.ResponseAuthenticate)request.response);
                // The token is the Identifier of the response and may be null. The e-mail is the
                // one that was sent.
                this.appModel.sessionState.token = (String) responseM.getValue("Identifier");
                this.appModel.sessionState.email = (String) request.getValue("Mail");

                // Workflow 4 goes straight on to login when a token came back, or otherwise to
                // registration with an identifier copied from the request. Both follow-up requests
                // keep workflow 4.
                if(request.getInteger("Workflow") == 4) {
                    if(this.appModel.sessionState.token != null) {
                        RequestLogin requestL = new RequestLogin();
                        requestL.setWorkflow(request.getInteger("Workflow"));
                        requestL.sendMode = 2;

                        appModel.requests.add(requestL);
                    } else {
                        RequestRegister requestR = new RequestRegister();
                        requestR.setValue(this.appModel.sessionState.email, "Mail");
                        requestR.setWorkflow(request.getInteger("Workflow"));
                        requestR.setValue((String) request.getValue("AppleUserIdentifier"), "AppleUserIdentifier");
                        requestR.sendMode = 2;

                        appModel.requests.add(requestR);
                    }
                } else if(request.getInteger("Workflow") == 5) {
                    // Workflow 5 stores the token and e-mail as preferences for consumeData, then
                    // shows the state 14 screen, which waits for the sign-in code.
                    setPreference("d17a6e6c", this.appModel.sessionState.token);
                    setPreference("2708d398", this.appModel.sessionState.email);

                    this.appModel.sessionState.setState(14);
                    this.showScreenForState(true);
                } else {
                    // Any other workflow picks the next screen by the token: no token leads to
                    // registration (11), and a token leads to the password login (2).
                    this.appModel.sessionState.setState(this.appModel.sessionState.token == null ? 11 : 2);
                    this.showScreenForState(true);
                }
            }
        } else if(requestM instanceof RequestUser) {
            list.remove(requestM);
            RequestUser request = ((RequestUser)requestM);

            // A failed answer only puts its message on the screen it concerns, and only for the
            // listed codes: the login screen for 3, the register screen for 5 or 3, and the name
            // step passed as data for 4. State and stored data stay as they were.
            if(request.statusCode != 0) {
                if(this.appModel.queue.peek() instanceof ContainerLogin) {
                    ContainerLogin container = ((ContainerLogin)this.appModel.queue.peek());

                    if(request.statusCode == 3) {
                        container.error = request.statusMessage;
                        container.notifyListeners(null, null, "error");
                    }
                } else if(this.appModel.queue.peek() instanceof ContainerRegister) {
                    ContainerRegister container = ((ContainerRegister)this.appModel.queue.peek());

                    if(request.statusCode == 5 || request.statusCode == 3) {
                        container.error = request.statusMessage;

                        container.notifyChange("error");
                    }
                } else if(request.data instanceof ContainerProfileName) {
                    ContainerProfileName container = ((ContainerProfileName)request.data);

                    if(request.statusCode == 4) {
                        container.error = request.statusMessage;

                        container.notifyListeners(null, null, "error");
                    }
                }
                return;
            }

            if(!(request.response instanceof RequestUser.ResponseUser)) {
                return;
            }

            RequestUser.ResponseUser responseM = ((RequestUser.ResponseUser)request.response);

            this.appModel.sessionState.userId = responseM.getInteger("Id");
            this.appModel.sessionState.token = (String) responseM.getValue("Identifier");
            this.appModel.sessionState.email = (String) responseM.getValue("Mail");
            this.appModel.sessionState.displayName = responseM.getName();

            // Server gender 1 stays 1, any other value becomes 2 and a missing one becomes 0.
            // UnitSystemId 1 is metric, 2 is imperial and anything else is unknown. Birthday
            // arrives in seconds, so 86400 becomes a Date at 86 400 000 ms.
            this.appModel.sessionState.gender = responseM.getInteger("Gender") != null ? (responseM.getInteger("Gender") == 1 ? 1 : 2) : 0;
            this.appModel.sessionState.unitSystem = responseM.getInteger("UnitSystemId") != null ?
                    (responseM.getInteger("UnitSystemId") == 1 ? UnitSystem.metric :
                            (responseM.getInteger("UnitSystemId") ==2 ? UnitSystem.imperial : UnitSystem.unknown)) : UnitSystem.unknown;

            this.appModel.sessionState.height = responseM.getInteger("Height");
            this.appModel.sessionState.weight = responseM.getInteger("Weight");

            this.appModel.sessionState.birthday = responseM.getLong("Birthday") != null ?
                    new Date(responseM.getLong("Birthday")*1000L) : null;

            this.appModel.sessionState.photoId = responseM.getInteger("PhotoId");

            // The row is written before anything is reloaded, so the new userId goes into the q
            // override and keys the row. Clearing the r entry then records that no local edits are
            // pending.
            saveUserToDatabase();

            this.appModel.cache.source.perform(SettingsStore.singleEntry("r", null), false);

            // The server's choices replace the local Fitness and UsersSports tables completely. A
            // missing field leaves its table empty.
            this.database.clearTable("Fitness");
            if(responseM.getInteger("SelectedFitnessId") != null) {
                ContentValues optionSelection = new ContentValues();
                optionSelection.put("id", responseM.getInteger("SelectedFitnessId"));

                this.database.upsert("Fitness", optionSelection, null);
            }

            this.database.clearTable("UsersSports");
            if(responseM.getValue("SportsSelected") != null) {
                for(int i = 0; i < ((ArrayList)responseM.getValue("SportsSelected")).size(); i++) {
                    RequestUser.Sport selection = (RequestUser.Sport)((ArrayList)responseM.getValue("SportsSelected")).get(i);

                    // A sport without a title is labelled from sportsList by its id. One that
                    // still has no label is not stored, and its index is skipped in sorting, so
                    // sorting values can have gaps such as 0 and 2.
                    String label = (String) selection.getValue("Title");
                    if(label == null && selection.getInteger("Id") != null) {
                        for(Goal option: this.sportsList) {
                            if(option.value == selection.getInteger("Id")) {
                                label = option.label;
                                break;
                            }
                        }
                    }

                    if(label != null) {
                        ContentValues sportSelection = new ContentValues();
                        sportSelection.put("sorting", i);
                        sportSelection.put("sportId", selection.getInteger("Id"));

                        sportSelection.put("title", label);

                        this.database.upsert("UsersSports", sportSelection, null);
                    }
                }
            }

            if(requestM instanceof RequestLogin) {
                // The login workflow is kept under s. loadUserFromDatabase maps 4 to version 2, 5
                // to version 3 and anything else to 1.
                this.appModel.cache.source.perform(SettingsStore.singleEntry("s", ((RequestLogin)requestM).getInteger("Workflow").toString()), false);
            }

            // Reloading recomputes profileStep from the freshly stored data, and the choices below
            // depend on it.
            this.loadUserFromDatabase();

            // An unconfirmed account goes to the code screen (3). A confirmed registration starts
            // the profile at step 0, which showProfileStep turns into 1. A confirmed login
            // synchronises (8) when the profile is complete, or otherwise resumes the profile (7)
            // at the first missing step.
            if(!responseM.getBoolean("IsConfirmed")) {
                this.appModel.sessionState.setState(3);
                this.showScreenForState(true);
            } else if(requestM instanceof RequestRegister) {
                this.appModel.sessionState.setState(7);
                this.appModel.sessionState.profileStep = 0;
                this.showScreenForState(true);
            } else if(requestM instanceof RequestLogin) {
                if (this.appModel.sessionState.profileStep == 9) {
                    this.appModel.sessionState.setState(8);
                } else {
                    this.appModel.sessionState.setState(7);
                }
                this.showScreenForState(true);
            } else if(this.appModel.sessionState.state == 7) {
                if(this.appModel.queue.peek() instanceof ContainerProfileBase) {
                    this.appModel.sessionState.profileStep = ((ContainerProfileBase)this.appModel.queue.peek()).currentStep + 1;
                }

                this.showScreenForState(true);
            } else if(this.appModel.queue.peek() instanceof ContainerSettingsName && request.data instanceof ContainerProfileName) {
                if(request.statusCode == 0) {
                    this.appModel.queue.pop();
                } else {
                    this.loadUserFromDatabase();
                }
            }

        } else if(requestM instanceof RequestPasswordLost) {
            list.remove(requestM);
            RequestPasswordLost request = (RequestPasswordLost)requestM;

            // Only a successful request with sent set shows the dialog. The automatic request made
            // when the screen opens shows none.
            if(request.statusCode != 0 || !request.sent) {
                return;
            }

            String title = Strings.get(R.string.password_lost_code_send_dialog_title);
            String text = Strings.get(R.string.password_lost_code_send_dialog_text);

            this.appModel.setDialog(new DialogText(title, text));
        } else if(requestM instanceof RequestPasswordReset) {
            list.remove(requestM);
            RequestPasswordReset request = (RequestPasswordReset)requestM;

            if(!(this.appModel.queue.peek() instanceof ContainerPasswordReset)) {
                return;
            }

            ContainerPasswordReset container = ((ContainerPasswordReset)this.appModel.queue.peek());
            // Status 3 shows the server message on the reset screen. Status 0 shows a success
            // dialog, pops every screen above the login screen and then the login screen itself,
            // and state 2 pushes a fresh login screen. A stack of authenticate, login, password
            // lost and reset ends as authenticate and a new login.
            if(request.statusCode == 3) {
                container.error = request.statusMessage;
                container.notifyChange("error");
            } else if(request.statusCode == 0) {
                String text = Strings.get(R.string.password_reset_success_dialog_text);
                this.appModel.setDialog(new DialogText(null, text));

                while (!(this.appModel.queue.peek() instanceof ContainerLogin)) {
                    this.appModel.queue.pop();
                }

                this.appModel.queue.pop();

                this.appModel.sessionState.setState(2);
                this.showScreenForState(true);
            }
        } else if(requestM instanceof RequestConfirm) {
            list.remove(requestM);
            RequestConfirm request = (RequestConfirm) requestM;

            // Status 8 shows the message through buttonLabel, which then blocks submitting. Status
            // 0 for a code check starts the profile at step 0; for a resend (Again true) it only
            // shows a dialog.
            if(request.statusCode == 8) {
                if(this.appModel.queue.peek() instanceof ContainerConfirm) {
                    ContainerConfirm container = ((ContainerConfirm)this.appModel.queue.peek());
                    container.buttonLabel = request.statusMessage;
                    container.notifyListeners(null, null, "error");
                }
            } else if(request.statusCode == 0) {
                if(!request.getBoolean("Again")) {
                    this.appModel.sessionState.setState(7);
                    this.appModel.sessionState.profileStep = 0;
                    this.showScreenForState(true);
                } else {
                    String title = Strings.get(R.string.confirm_code_send_dialog_title);
                    String text = Strings.get(R.string.confirm_code_send_dialog_text);

                    this.appModel.setDialog(new DialogText(title, text));
                }
            }
        } else if(requestM instanceof RequestMail) {
            list.remove(requestM);
            RequestMail request = (RequestMail) requestM;
            TrainingSession container = ((TrainingSession)request.data);

            // Status 5 or 8 writes the message to whichever mail screen sent the request.
            if(request.statusCode == 5 || request.statusCode == 8) {
                if(container instanceof ContainerSettingsMail) {
                    ((ContainerSettingsMail)container).error = request.statusMessage;
                    ((ContainerSettingsMail)container).notifyListeners(null, null, "error");
                } else if(container instanceof ContainerSettingsMailConfirm) {
                    ((ContainerSettingsMailConfirm)container).error = request.statusMessage;
                    ((ContainerSettingsMailConfirm)container).notifyListeners(null, null, "error");
                }
            } else if(request.statusCode == 0) {
                // Success of the first step pushes the confirm screen, which carries the new
                // address and password forward. Success of the confirm step stores and saves the
                // new address, then pops both the confirm screen and the mail screen.
                if(container instanceof ContainerSettingsMail) {
                    ContainerSettingsMailConfirm containerNew = new ContainerSettingsMailConfirm();
                    containerNew.mail = ((ContainerSettingsMail)container).mail;
                    containerNew.password = ((ContainerSettingsMail)container).password;

                    ObservableStack stack = this.appModel.queue;
                    notifyHandlers(containerNew);
                    stack.push(containerNew);
                } else {
                    this.appModel.sessionState.email = (String) request.getValue("Mail");
                    this.saveUserToDatabase();

                    this.appModel.queue.pop();
                    this.appModel.queue.pop();

                    String title = Strings.get(R.string.settings_mail_confirm_success_dialog_title);
                    String text = Strings.get(R.string.settings_mail_confirm_success_dialog_text);

                    this.appModel.setDialog(new DialogText(title, text));
                }
            }
        } else if(requestM instanceof RequestPassword) {
            list.remove(requestM);
            RequestPassword request = (RequestPassword) requestM;

            // Status 6 is shown on the current-password field and status 3 on the new-password
            // field. Status 0 shows a success dialog and pops the settings screen.
            if(request.statusCode == 6) {
                ContainerSettingsPassword container = ((ContainerSettingsPassword)request.data);
                container.currentError = request.statusMessage;
                container.notifyListeners(null, null, "errorPasswordCurrent");
            } else if(request.statusCode == 3) {
                ContainerSettingsPassword container = ((ContainerSettingsPassword)request.data);
                container.newError = request.statusMessage;
                container.notifyChange("errorPasswordNew");
            } else if(request.statusCode == 0) {
                String text = Strings.get(R.string.password_reset_success_dialog_text);
                this.appModel.setDialog(new DialogText(null, text));

                this.appModel.queue.pop();
            }
        } else if(requestM instanceof RequestAccountDelete) {
            list.remove(requestM);
            RequestAccountDelete request = ((RequestAccountDelete)requestM);

            // Only a successful deletion logs out. Other status codes leave the session as it is.
            if(request.statusCode == 0) {
                logout();
            }
        } else if(requestM instanceof RequestUserPhotoSave) {
            list.remove(requestM);
            RequestUserPhotoSave request = ((RequestUserPhotoSave)requestM);

            // Only the first file of a non-empty Files list is used. Otherwise the answer is
            // ignored and the photo id stays unchanged.
            if(!(request.response instanceof ResponseFiles) ||
                    ((ResponseFiles)request.response).getValue("Files") == null ||
                        ((ArrayList)((ResponseFiles)request.response).getValue("Files")).size() <= 0)
            {
                return;
            }

            ResponseFiles.File response = (ResponseFiles.File)((ArrayList) ((ResponseFiles)request.response).getValue("Files")).get(0);

            // Keep the uploaded photo under its hash so it needs no download
            File newPath = new File(AppConfig.filesDir, (String) response.getValue("Hash"));
            // When a file with that hash already exists, the picked file is deleted. Otherwise the
            // picked file is copied to the hash name.
            if(newPath.exists()){
                request.file.delete();
            } else {
                File oldPath = request.file;
                if(!newPath.exists()) {
                    try (InputStream in = new FileInputStream(oldPath);
                         OutputStream out = new FileOutputStream(newPath)) {

                        // Copies in 1024-byte chunks. A failed copy is removed, so that it does not
                        // count as the cached photo, and the new photo id is stored anyway.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch(Exception e) {
                        newPath.delete();
                    }
                }
            }

            // The file id becomes the photo id and is saved, and the photo screen is popped if it
            // is on top.
            this.appModel.sessionState.photoId = response.getInteger("Id");
            saveUserToDatabase();

            if(this.appModel.queue.peek() instanceof ContainerSettingsPhoto) {
                this.appModel.queue.pop();
            }
        } else if(requestM instanceof RequestUserPhotoDelete) {
            list.remove(requestM);
            RequestUserPhotoDelete request = ((RequestUserPhotoDelete)requestM);
            // On success the photo id is cleared and saved. On failure the screen stays open.
            if(request.statusCode == 0) {
                this.appModel.sessionState.photoId = null;
                saveUserToDatabase();

                if(this.appModel.queue.peek() instanceof ContainerSettingsPhoto) {
                    this.appModel.queue.pop();
                }
            }
        } else if(requestM instanceof RequestReset) {
            list.remove(requestM);
            RequestReset request = ((RequestReset)requestM);
            // A successful reset starts the poll: any older one is cancelled, a new handler is
            // created and a ReportTask with code 3 is posted after 1000 ms. The busy state set
            // before sending stays on.
            if(request.statusCode == 0) {
                if(this.resetHandler != null) {
                    this.resetHandler.removeCallbacksAndMessages(null);
                }

                this.resetHandler = new Handler();

                Runnable runnable = new ReportTask(this, 3);
                this.resetHandler.postDelayed(runnable, 1000);

            } else {
                // On failure the busy state ends and an error dialog covers the current dialog,
                // normally the DialogReset, which onDialog restores when the error is dismissed.
                this.appModel.setBusyState(null);

                String errorDialogTitle =  Strings.get(R.string.reset_error_title);
                String errorDialogText =  Strings.get(R.string.reset_error_text);
                String errorDialogDmiss =  Strings.get(R.string.ok);

                resetErrorDialog = new DialogText(errorDialogTitle, errorDialogText, new Message[]{
                        new Message(errorDialogDmiss, true)
                }, this);

                resetErrorDialog.previousDialog = this.appModel.dialog;

                this.appModel.setDialog(resetErrorDialog);
            }
        }
    }

    /**
     * The item is cast to RequestBase and then handled like any other finished request.
     */
    @Override
    public final void onRequestSuccess(ObservableList list, Object item) {
        onRequestSuccess(list, (RequestBase) item);
    }

    /**
     * Loads the stored user row into sessionState. The user id comes from the q entry of the cache
     * overrides, which saveUserToDatabase writes; without that entry the id is 0.
     */
    public final void loadUserFromDatabase() {
        String scoreLoad = (String)this.appModel.cache.overrides.get("q");
        // parseInt needs q to be a plain integer string, and saveUserToDatabase writes it with
        // String.valueOf of an int.
        int scoreUser = scoreLoad != null ? Integer.parseInt(scoreLoad) : 0;

        ArrayList<ContentValues> users = this.database.queryRows("Users", WorkoutCodes.appendInt(scoreUser, "id="), null, null);

        ContentValues user = users.size() > 0 ? users.get(0) : null;
        // Without a row, everything goes back to signed-out defaults: state 0, version 1, gender
        // 0, an unknown unit system and null for the other fields.
        if(user == null) {
            appModel.sessionState.setAuthenticated(false);

            appModel.sessionState.authenticatedOn = null;
            appModel.sessionState.version = 1;
            appModel.sessionState.setState(0);
            appModel.sessionState.userId = null;
            appModel.sessionState.token = null;

            appModel.sessionState.displayName = null;
            appModel.sessionState.email = null;

            appModel.sessionState.gender = 0;
            appModel.sessionState.unitSystem = UnitSystem.unknown;

            appModel.sessionState.height = null;
            appModel.sessionState.weight = null;
            appModel.sessionState.birthday = null;

            appModel.sessionState.photoId = null;

            return;
        }

        this.appModel.sessionState.setState(user.getAsInteger("state"));

        // Id 0 is the signed-out row, so it maps to a null userId.
        appModel.sessionState.userId = scoreUser != 0 ? Integer.valueOf(scoreUser) : null;
        appModel.sessionState.token = user.getAsString("identifier");

        appModel.sessionState.displayName = user.getAsString("name");
        appModel.sessionState.email = user.getAsString("mail");

        appModel.sessionState.gender = user.getAsInteger("gender");
        appModel.sessionState.unitSystem = user.getAsInteger("unitSystem") != null ?
                (user.getAsInteger("unitSystem") == 1 ? UnitSystem.metric :
                        (user.getAsInteger("unitSystem") ==2 ? UnitSystem.imperial : UnitSystem.unknown)) : UnitSystem.unknown;

        appModel.sessionState.height = user.getAsInteger("height");
        appModel.sessionState.weight = user.getAsInteger("weight");
        // The birthday is stored in seconds, so a stored 1000 becomes a Date at 1 000 000 ms.
        appModel.sessionState.birthday = user.getAsInteger("birthday") != null ?
                new Date(user.getAsInteger("birthday") * 1000L) : null;

        appModel.sessionState.photoId = user.getAsInteger("photoId");

        // A height without a unit system is taken as metric.
        if(appModel.sessionState.unitSystem == UnitSystem.unknown && appModel.sessionState.height != null) {
            appModel.sessionState.unitSystem = UnitSystem.metric;
        }

        // First profile step that still lacks data, 9 when the profile is complete
        appModel.sessionState.profileStep = 9;
        if (appModel.sessionState.displayName == null) {
            appModel.sessionState.profileStep = 1;
        } else if (appModel.sessionState.gender == 0) {
            appModel.sessionState.profileStep = 2;
        } else if (appModel.sessionState.unitSystem == UnitSystem.unknown) {
            appModel.sessionState.profileStep = 3;
        } else if (appModel.sessionState.height == null || appModel.sessionState.weight == null) {
            appModel.sessionState.profileStep = 4;
        } else if (appModel.sessionState.birthday == null) {
            appModel.sessionState.profileStep = 5;

        } else if (this.database.countRowsWhere("Fitness", null) == 0) {
            // Step 6 or 7 is chosen only when no fitness row exists: no sports gives 6, and sports
            // without a fitness choice give 7. With both tables filled, the profile stays complete
            // at 9.
            if (this.database.countRowsWhere("UsersSports", null) == 0) {
                appModel.sessionState.profileStep = 6;
            } else {
                appModel.sessionState.profileStep = 7;
            }
        }

        // The skip-permissions flag survives only when the profile is missing nothing but the
        // fitness choice (profileStep 7). Any other gap cancels it.
        if (this.profileSaveAfterSports && appModel.sessionState.profileStep != 7) {
            this.profileSaveAfterSports = false;
        }

        // An incomplete profile pulls state 9 back to 7, so showScreenForState resumes the profile
        // instead of opening the app.
        if(appModel.sessionState.profileStep != 9) {
            if(appModel.sessionState.state == 9) {
                appModel.sessionState.setState(7);
            }
        }

        // Maps the stored login workflow to the session version: 4 gives 2, 5 gives 3 and any
        // other value gives 1. Without an s entry the version keeps its current value.
        String versionLoad = (String)this.appModel.cache.overrides.get("s");
        Integer versionUser = versionLoad != null ? Integer.valueOf(versionLoad) : null;

        if(versionUser != null) {
            int version;
            switch (versionUser) {
                case 4:
                    version = 2;
                    break;
                case 5:
                    version = 3;
                    break;
                default:
                    version = 1;
                    break;
            }
            this.appModel.sessionState.version = version;
        }

        appModel.sessionState.authenticatedOn = null;
        // The authentication time is read in seconds. A signed-in user without one gets the
        // current time, which is saved at once.
        if(appModel.sessionState.userId != null && appModel.sessionState.userId != 0) {
            Double syncedTimestamp = user.getAsDouble("authenticatedOn");
            if(syncedTimestamp != null) {
                appModel.sessionState.authenticatedOn = new Date(((syncedTimestamp).longValue()*1000L));
            } else {
                appModel.sessionState.authenticatedOn = new Date();

                this.saveUserToDatabase();
            }
        }

        // Authenticated means a non-zero userId.
        appModel.sessionState.setAuthenticated(appModel.sessionState.userId != null && appModel.sessionState.userId != 0);
    }

    /**
     * Writes sessionState to the Users row. The row is found by the id stored in q before this
     * call, and q is then moved to the current userId, so the row changes its id along with the
     * user. For q "0" and userId 42, q becomes "42" and the row is written with id 42 under the
     * condition id=0.
     */
    public final void saveUserToDatabase() {
        String scoreLoad = (String)this.appModel.cache.overrides.get("q");
        int scoreUser = scoreLoad != null ? Integer.parseInt(scoreLoad) : 0;

        int score = appModel.sessionState.userId != null ? appModel.sessionState.userId : 0;

        this.appModel.cache.source.perform(SettingsStore.singleEntry("q", String.valueOf(score)), false);

        ContentValues user = new ContentValues();
        user.put("id", score);
        user.put("identifier", this.appModel.sessionState.token);
        user.put("state", this.appModel.sessionState.state);

        // Times are stored in whole seconds, and the birthday is narrowed to an int.
        user.put("authenticatedOn", this.appModel.sessionState.authenticatedOn != null ? this.appModel.sessionState.authenticatedOn.getTime() / 1000L : null);
        user.put("name", this.appModel.sessionState.displayName);
        user.put("mail", this.appModel.sessionState.email);

        user.put("gender", this.appModel.sessionState.gender);
        user.put("unitSystem", this.appModel.sessionState.unitSystem.code);

        user.put("height", this.appModel.sessionState.height);
        user.put("weight", this.appModel.sessionState.weight);
        user.put("birthday", this.appModel.sessionState.birthday != null ? Integer.valueOf((int) (this.appModel.sessionState.birthday.getTime() / 1000L)) : null);

        user.put("photoId", this.appModel.sessionState.photoId);

        this.database.upsert("Users", user, "id=" + scoreUser);
    }

    /**
     * Pushes the screen for the current profileStep unless it is already on top, then writes the user
     * row.
     */
    public final void showProfileStep() {
        ObservableStack stack = this.appModel.queue;
        switch (this.appModel.sessionState.profileStep) {
            // Step 0 stands for the start of the profile and becomes step 1. The recursive call
            // pushes and saves, so this case returns without saving a second time.
            case 0:
                this.appModel.sessionState.profileStep = 1;
                this.showProfileStep();
                return;
            case 1:
                // Each step pushes its screen only when a screen of that type is not already on
                // top. Repeated calls for the same step, as from showScreenForState and
                // confirmChange, therefore push it once.
                if(stack.peek() instanceof ContainerProfileName) {
                    break;
                }

                ContainerProfileName profileNameScreen = new ContainerProfileName();
                notifyHandlers(profileNameScreen);
                stack.push(profileNameScreen);

                break;
            case 2:
                if(stack.peek() instanceof ContainerProfileGender) {
                    break;
                }

                ContainerProfileGender profileGenderScreen = new ContainerProfileGender();
                notifyHandlers(profileGenderScreen);

                stack.push(profileGenderScreen);
                break;
            case 3:
                if(stack.peek() instanceof ContainerProfileUnitSystem) {
                    break;
                }

                ContainerProfileUnitSystem profileUnitSystemScreen = new ContainerProfileUnitSystem();
                notifyHandlers(profileUnitSystemScreen);

                stack.push(profileUnitSystemScreen);
                break;
            case 4:
                if(stack.peek() instanceof ContainerProfileBody) {
                    break;
                }

                ContainerProfileBody profileBodyScreen = new ContainerProfileBody();
                notifyHandlers(profileBodyScreen);

                stack.push(profileBodyScreen);
                break;
            case 5:
                if(stack.peek() instanceof ContainerProfileBirthday) {
                    break;
                }

                ContainerProfileBirthday profileBirthdayScreen = new ContainerProfileBirthday();
                notifyHandlers(profileBirthdayScreen);

                stack.push(profileBirthdayScreen);
                break;
            case 6:
                if(stack.peek() instanceof ContainerProfileSport) {
                    break;
                }

                ContainerProfileSport profileSportScreen = new ContainerProfileSport();
                notifyHandlers(profileSportScreen);

                stack.push(profileSportScreen);
                break;
            case 7:
                if(stack.peek() instanceof ContainerProfileFitness) {
                    break;
                }

                ContainerProfileFitness profileFitnessScreen = new ContainerProfileFitness();
                notifyHandlers(profileFitnessScreen);

                stack.push(profileFitnessScreen);
                break;
            case 8:
                if(stack.peek() instanceof ContainerProfilePermissions) {
                    break;
                }

                ContainerProfilePermissions profilePermissionsScreen = new ContainerProfilePermissions();
                notifyHandlers(profilePermissionsScreen);

                stack.push(profilePermissionsScreen);
                break;
            case 9:
                // A completed profile starts synchronisation (8) only during onboarding (state 7).
                // In any other state nothing is pushed.
                if(this.appModel.sessionState.state != 7) {
                    break;
                }

                this.appModel.sessionState.setState(8);
                this.showScreenForState(true);
                break;
            default:
                break;
        }

        // Saves the user row, including the current state, after every step change, even when
        // nothing was pushed.
        saveUserToDatabase();
    }

    /**
     * Pushes the screen for sessionState.state and, when save is set, writes the user row. When
     * the screen for the state is already on top, the method returns before the save.
     */
    public final void showScreenForState(boolean save) {
        ObservableStack stack = this.appModel.queue;
        int sessionState = this.appModel.sessionState.state;
        switch (sessionState) {
            case 0:
            {
                // State 0 has no screen of its own. It becomes 1, which the recursive call shows
                // and saves.
                this.appModel.sessionState.setState(1);
                this.showScreenForState(true);
                return;
            }
            case 1:
                if(stack.peek() instanceof ContainerSlideshow) {
                    return;
                }

                // The slideshow and the authenticate screen (state 10) start a new stack:
                // everything beneath them is popped before they are pushed.
                while (appModel.queue.size() > 0) {
                    appModel.queue.pop();
                }

                ContainerSlideshow slideshowScreen = new ContainerSlideshow();
                slideshowScreen.phase = 2;
                notifyHandlers(slideshowScreen);

                stack.push(slideshowScreen);

            break;
            case 2:
                if(stack.peek() instanceof ContainerLogin) {
                    return;
                }

                ContainerLogin loginScreen = new ContainerLogin();
                notifyHandlers(loginScreen);

                stack.push(loginScreen);
            break;
            case 3:
                if(stack.peek() instanceof ContainerConfirm) {
                    return;
                }

                ContainerConfirm confirmScreen = new ContainerConfirm();
                notifyHandlers(confirmScreen);

                stack.push(confirmScreen);
            break;
            case 4:
            case 7:
            {
                if(sessionState == 9) {
                    this.appModel.sessionState.setState(9);
                    this.showScreenForState(true);
                    return;
                }

                // States 4 and 7 both show the step held in profileStep.
                this.showProfileStep();
            }
            break;
            case 5:
                if(stack.peek() instanceof ContainerPasswordLost) {
                    return;
                }

                ContainerPasswordLost passwordScreen = new ContainerPasswordLost();
                notifyHandlers(passwordScreen);

                stack.push(passwordScreen);
            break;
            case 6:
                if(stack.peek() instanceof ContainerPasswordReset) {
                    return;
                }

                ContainerPasswordReset passwordCodeScreen = new ContainerPasswordReset();
                notifyHandlers(passwordCodeScreen);

                stack.push(passwordCodeScreen);
            break;
            case 8:
            {
                // Synchronisation pushes its screen once, shows a busy state that cannot be
                // cancelled and restarts the sync poll. Any older callbacks are removed, and a
                // ReportTask with code 0 runs after 4000 ms.
                if(!(stack.peek() instanceof ContainerSynchronisation)) {
                    ContainerSynchronisation synchronisationScreen = new ContainerSynchronisation();
                    synchronisationScreen.phase = 2;
                    notifyHandlers(synchronisationScreen);

                    stack.push(synchronisationScreen);
                }

                BusyState value = new BusyState(this, 0, Strings.get(R.string.synchronization_text));
                value.cancellable = false;

                appModel.setBusyState(value);

                if(this.syncHandler != null) {
                    this.syncHandler.removeCallbacksAndMessages(null);
                }

                this.syncHandler = new Handler();

                Runnable runnable = new ReportTask(this, 0);
                this.syncHandler.postDelayed(runnable, 4000);
            }
            break;
            case 9:
                // State 9 hands control to the app's navigation.
                this.appModel.navigation.onShowState.execute();
            break;
            case 10:
                if(stack.peek() instanceof ContainerAuthenticate) {
                    return;
                }

                while (appModel.queue.size() > 0) {
                    appModel.queue.pop();
                }

                ContainerAuthenticate authenticateScreen = new ContainerAuthenticate();
                notifyHandlers(authenticateScreen);

                stack.push(authenticateScreen);
            break;
            case 11:
                if(stack.peek() instanceof ContainerRegister) {
                    return;
                }

                ContainerRegister registerScreen = new ContainerRegister();
                notifyHandlers(registerScreen);

                stack.push(registerScreen);
            break;
            case 13:
            case 14:
                if(stack.peek() instanceof ContainerAuthenticateCustom) {
                    return;
                }

                ContainerAuthenticateCustom authenticateCustomScreen = new ContainerAuthenticateCustom();
                // State 13 builds the screen with retryCount 2, whose onFailure starts Google
                // sign-in. State 14 uses retryCount 3 and shows the stored e-mail as token while
                // it waits for a code.
                if(sessionState == 13) {
                    authenticateCustomScreen.retryCount = 2;
                } else if(sessionState == 14) {
                    authenticateCustomScreen.retryCount = 3;
                    authenticateCustomScreen.token = this.appModel.sessionState.email;
                }
                notifyHandlers(authenticateCustomScreen);

                stack.push(authenticateCustomScreen);
            break;
            default: break;
        }

        if(save) {
            saveUserToDatabase();
        }
    }

    /**
     * Refreshes the user when the controller becomes active, unless a RequestUser is already
     * pending. An r entry means local profile edits are pending, so they are pushed as an update
     * rather than overwritten by a fetch.
     */
    @Override
    public final void onStateActive() {
        Iterator iterator = appModel.requests.iterator();

        while (iterator.hasNext()) {
            Object request = iterator.next();

            if(request instanceof RequestUser) {
                return;
            }
        }

        if(appModel.cache.overrides.get("r") != null) {
            queueUserUpdate(0, null);
        } else {
            appModel.requests.add(new RequestUser());
        }
    }

    public final void queueUserUpdate(int priority, Object data) {
        // Builds a RequestUserUpdate whose User value holds the whole profile from sessionState
        // and the database. priority becomes its send mode, data is kept for the response handler,
        // and the request goes to the front of the list.
        RequestUserUpdate responseM = new RequestUserUpdate();
        responseM.sendMode = priority;
        responseM.data = data;

        RequestUser.ResponseUser userM = new RequestUser.ResponseUser();
        responseM.setValue(userM, "User");

        userM.setValue(appModel.sessionState.displayName, "Name");

        Integer gender = null;
        // Gender 0 is sent as null, 1 as 1 and any other value as 2. The unit system is left out
        // while it is unknown.
        if(appModel.sessionState.gender != 0) {
            gender = appModel.sessionState.gender == 1 ? 1 : 2;
        }
        userM.setValue(gender, "Gender");

        if(appModel.sessionState.unitSystem != UnitSystem.unknown) {
            userM.setValue(appModel.sessionState.unitSystem.code, "UnitSystemId");
        }

        userM.setValue(appModel.sessionState.weight, "Weight");
        userM.setValue(appModel.sessionState.height, "Height");
        // The birthday is sent as seconds with a fraction, as a Double.
        userM.setValue(appModel.sessionState.birthday != null ? Double.valueOf(appModel.sessionState.birthday.getTime()/1000.0) : null, "Birthday");

        userM.setValue(appModel.sessionState.photoId, "PhotoId");

        // Sports are sent in their saved order, with nothing sent when the table is empty. A sport
        // with an id is sent by id only, and a custom one by title. The rows (3, Run) and (none,
        // Kayak) become [{Id 3}, {Id null, Title Kayak}].
        ArrayList<ContentValues> categories = this.database.queryRows("UsersSports", null, new String[]{"sportId", "title"}, "sorting");
        if(categories.size() > 0) {
            ArrayList<RequestUser.Sport> categoryList = new ArrayList<>();

            for (ContentValues category : categories) {
                RequestUser.Sport cat = new RequestUser.Sport();
                categoryList.add(cat);

                cat.setValue(category.getAsInteger("sportId"), "Id");
                if (cat.getInteger("Id") == null) {
                    cat.setValue(category.getAsString("title"), "Title");
                }
            }
            userM.setValue(categoryList, "SportsSelected");
        }

        // Only the first fitness row is sent. With no row, SelectedFitnessId is left out.
        ArrayList<ContentValues> fitnesses = this.database.queryRows("Fitness", null, new String[]{"id"} , null);
        if(fitnesses.size() > 0) {
            userM.setValue(fitnesses.get(0).getAsInteger("id"), "SelectedFitnessId");
        }

        appModel.requests.add(0, responseM);
    }

    // Polls until only file and tracking requests are pending, then finishes the reset
    public final void retryPendingRequests() {
        // Looks for the first pending request that is neither a RequestFile nor a RequestTracking;
        // those two kinds are ignored.
        Iterator iterator = appModel.requests.iterator();

        Object requestFoundM = null;
        while (iterator.hasNext()) {
            Object request = iterator.next();

            if(request instanceof RequestFile || request instanceof RequestTracking) {
                continue;
            }

            requestFoundM =  request;
            break;
        }

        // With none left, the busy state ends, the poll stops and an open DialogReset is closed. A
        // component reset ends there. A full reset sets profileSaveAfterSports and queues a
        // RequestUser to fetch the user again.
        if(requestFoundM == null) {
            this.appModel.setBusyState(null);
            this.resetHandler.removeCallbacksAndMessages(null);
            this.resetHandler = null;

            if(!(this.appModel.dialog instanceof DialogReset)) {
                return;
            }

            DialogReset dialogReset = ((DialogReset)this.appModel.dialog);
            this.appModel.setDialog(null);

            if(dialogReset.mode == RenderMode.component) {
                return;
            }

            this.profileSaveAfterSports = true;
            this.appModel.requests.add(new RequestUser());
        } else {
            // Otherwise the check runs again: a new handler posts a ReportTask with code 2 after
            // 1000 ms.
            this.resetHandler = new Handler();

            Runnable runnable = new ReportTask(this, 2);
            this.resetHandler.postDelayed(runnable, 1000);
        }
    }

    // Leaves the synchronisation screen once only file and tracking requests are pending
    public static void checkSynchronisation(OnboardingController controller) {
        // The scan runs only in state 8. In any other state hasRequests stays false, and the
        // method finishes synchronisation at once.
        boolean hasRequests = false;

        if(controller.appModel.sessionState.state == 8) {
            Iterator iterator = controller.appModel.requests.iterator();
            while (iterator.hasNext()) {
                Object request = iterator.next();
                if(request instanceof RequestFile || request instanceof RequestTracking) {
                    continue;
                }

                hasRequests = true;
                break;
            }
        }

        // With nothing left to wait for, the busy state ends, the sync poll stops and state 9
        // opens the app.
        if(!hasRequests) {
            controller.appModel.setBusyState(null);

            controller.syncHandler.removeCallbacksAndMessages(null);
            controller.syncHandler = null;

            controller.appModel.sessionState.setState(9);
            controller.showScreenForState(true);
        } else {
            // Work remains, so a ReportTask with code 1 is posted after 1000 ms.
            controller.syncHandler = new Handler();

            Runnable runnable = new ReportTask(controller, 1);
            controller.syncHandler.postDelayed(runnable, 1000);
        }
    }
}
