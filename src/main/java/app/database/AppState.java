/*
 * Holds the app's shared in-memory state as one observable object. Public fields give direct
 * access to its stores, lists and maps, and the two setters change a field and then call
 * notifyListeners so observers learn of it. Only dialog, isActive and busyState are not final, so
 * every container is created once and lives as long as the object.
 */
package app.database;

import app.model.BusyState;
import app.model.UserState;
import app.model.Observable;
import app.model.ObservableList;
import app.model.ObservableStack;
import app.model.SettingsStore;

import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.Navigation;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppState extends Observable {
    /**
     * Replace this through setDialog so observers are told; assigning the public field directly
     * sends no notification.
     */
    public DialogBase dialog;
    public final SettingsStore cache = new SettingsStore();
    public final UserState sessionState = new UserState();
    public final Navigation navigation = new Navigation();
    public final ObservableStack queue = new ObservableStack();
    public final ObservableList requests = new ObservableList();
    public final ObservableList responses = new ObservableList();
    public final HashMap dialogsById = new HashMap();
    public final ArrayList history = new ArrayList();
    public final HashMap namesByKey = new HashMap();
    public final HashMap valuesByKey = new HashMap();
    public final ArrayList<ContainerComponent> pendingList = new ArrayList<>();
    public final HashMap optionsByKey = new HashMap();
    public final HashMap pageMap = new HashMap();
    public final HashMap flagsByKey = new HashMap();
    public final HashMap resultsByKey = new HashMap();
    public boolean isActive;
    /**
     * Set this through setBusyState; observers are told under the name isBusy, not busyState.
     */
    public BusyState busyState;

    /**
     * The field initializers have already run, so cache and queue exist here. Their inner
     * containers are created before anyone reads them.
     */
    public AppState() {
        cache.overrides = new HashMap<>();
        queue.listeners = new ArrayList<>();
    }

    public final DialogBase getDialog() {
        return this.dialog;
    }

    public final ObservableStack getQueue() {
        return this.queue;
    }

    public final void setDialog(DialogBase value) {
        // The previous dialog is read before assignment so listeners receive both the old and the
        // new value under the key dialog.
        DialogBase old = this.dialog;
        this.dialog = value;
        notifyListeners(old, value, "dialog");
    }

    public final SettingsStore getCache() {
        return this.cache;
    }

    public final HashMap getPageMap() {
        return this.pageMap;
    }

    public final UserState getSessionState() {
        return this.sessionState;
    }

    public final void setBusyState(BusyState value) {
        this.busyState = value;
        // Unlike setDialog, this passes null for both old and new values, so listeners only learn
        // that something changed and must read busyState themselves.
        notifyListeners(null, null, "isBusy");
    }
}
