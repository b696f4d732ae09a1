/*
 * Chooses per-screen behaviour by the kind given at construction. Kind 0 puts an aphorism from the
 * "aphorisms" JSON asset on a completed-test record, walking a shuffled order kept under the "t"
 * override. Kind 1 gives each ContainerState an info action; confirming it parses a JSON list from
 * resource entry 1502 into a ContainerInfo tree and pushes that tree onto the queue. Every other
 * kind fills base and current levels from dialogsById. Kind 2 also copies the current level's
 * count into ThemeResources.colorAccent at registration and whenever session points change.
 * parseInfo turns Gson maps into ContainerInfo trees for the kind-1 path.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.ObservableStack;
import app.model.TimedEntry;
import app.model.Observable;
import app.model.SettingsStore;
import app.model.TrainingSession;
import app.ui.theme.ThemeResources;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerInfo;
import de.belrilia.android.valueObjects.ContainerState;
import de.belrilia.android.valueObjects.ContainerTestCompleted;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ContainerHandler extends BaseHandler
{
    /**
     * Fixed at construction and tested in every override. Kinds 0 and 1 have their own branches.
     * Kind 2 and any other value take the default branch of onItemChanged, and only kind 2 reacts
     * to points changes.
     */
    public final int kind;

    /**
     * Builds one ContainerInfo from a Gson map and recurses into the "Infos" list, so nested maps
     * become a tree. A null map gives null. Missing keys leave the fields at their defaults, and
     * an absent "Style" leaves style at its default rather than 0.
     */
    public ContainerInfo parseInfo(LinkedTreeMap params) {
        if(params == null)
            return null;
        ContainerInfo res = new ContainerInfo();

        res.text = (String) params.get("Text");
        if (params.containsKey("Style")) {
            String str = (String) params.get("Style");
            // Style codes map to numbers, h1..h3 to 1..3, t1..t3 to 4..6 and br to 7. Any other
            // string maps to 0, so "h4" gives 0.
            switch (str) {
                case "h1":
                    res.style = 1;
                    break;
                case "h2":
                    res.style = 2;
                    break;
                case "h3":
                    res.style = 3;
                    break;
                case "t1":
                    res.style = 4;
                    break;
                case "t2":
                    res.style = 5;
                    break;
                case "t3":
                    res.style = 6;
                    break;
                case "br":
                    res.style = 7;
                    break;
                default:
                    res.style = 0;
                    break;
            }
        }
        if (params.containsKey("ComponentId")) {
            // ComponentId must be a decimal string, or Integer.valueOf throws
            // NumberFormatException. An id that is not in optionsByKey leaves component null.
            Integer key = Integer.valueOf((String) params.get("ComponentId"));
            if (appModel.optionsByKey.containsKey(key))
                res.component = (ContainerComponent) appModel.optionsByKey.get(key);
        }
        if (params.containsKey("Infos")) {
            List<LinkedTreeMap> infos = (List<LinkedTreeMap>) params.get("Infos");
            res.infos = new ArrayList<>();
            // Children keep their list order. A child is dropped only when its map is null,
            // because that is the only case in which parseInfo returns null.
            for (LinkedTreeMap sub : infos)
            {
                ContainerInfo inf = parseInfo(sub);
                if (inf != null)
                    res.infos.add(inf);
            }
        }
        return res;
    }

    @Override
    public final void onItemChanged(TrainingSession item, boolean cancel) {
        switch (kind) {
            case 0:
                if (item instanceof ContainerTestCompleted) {
                    // Only the record at the top of the queue gets an aphorism.
                    if (appModel.queue.peek() != item)
                        break;
                    ContainerTestCompleted rec = (ContainerTestCompleted) item;
                    List<Map<?, ?>> aphoristics = (List<Map<?, ?>>) loadJsonAsset("aphorisms");
                    // With an empty asset, the record and the stored order are both left
                    // untouched.
                    if (aphoristics.size() == 0)
                        break;

                    // The "t" override holds the indexes still to be shown, comma-separated. The
                    // first index is used and the rest is written back. For example, "4,1,3" shows
                    // entry 4 and stores "1,3".
                    ArrayList<Integer> offset = new ArrayList<>();
                    String str = (String) appModel.cache.overrides.get("t");
                    if (str != null) {
                        for (String s : str.split(",")) {
                            offset.add(Integer.parseInt(s));
                        }
                    }
                    int point = offset.size() > 0 ? offset.get(0) : -1;
                    // Only the first stored index is range-checked, for example after the asset
                    // shrank. A missing list or an out-of-range first index rebuilds a shuffled
                    // permutation of 0..n-1. With n=3 that might give [2,0,1], which shows 2 and
                    // stores "0,1".
                    if (point < 0 || point >= aphoristics.size()) {
                        offset.clear();
                        for (int i = 0; i < aphoristics.size(); i++) {
                            offset.add(i);
                        }
                        Collections.shuffle(offset);
                        point = offset.get(0);
                    }
                    offset.remove(0);
                    ArrayList<String> offsetStr = new ArrayList<>();
                    for (int z : offset) {
                        offsetStr.add(Integer.toString(z));
                    }
                    // Once the last index is used, null is stored, so the next completed test
                    // reshuffles the whole list.
                    appModel.cache.source.perform(SettingsStore.singleEntry("t", offsetStr.size() > 0 ? TextUtils.join(",", offsetStr) : null), false);

                    Map<?, ?> map = aphoristics.get(point);
                    // The aphorism's "text" becomes periodTitle and its "author" becomes
                    // periodText.
                    rec.periodTitle = (String) getMapValue(map, "text", String.class);
                    rec.periodText = (String) getMapValue(map, "author", String.class);
                }
                break;
            case 1:
                if (item instanceof ContainerState) {
                    ContainerState rec = (ContainerState) item;
                    // confirmChange recognises this action by identity, and onItemUpdated releases
                    // it.
                    rec.infoAction = new Action(this, rec);
                }
                break;
            default:
                if (item instanceof ContainerState) {
                    ContainerState rec = (ContainerState) item;
                    // Entry 0 is the base level and the entry keyed by pointsTotal is the current
                    // level. Either one is null when dialogsById has no such key.
                    rec.baseLevel = (appModel.dialogsById.containsKey(0)) ? (TimedEntry) appModel.dialogsById.get(0) : null;
                    rec.currentLevel = (appModel.dialogsById.containsKey(appModel.sessionState.pointsTotal)) ? (TimedEntry) appModel.dialogsById.get(appModel.sessionState.pointsTotal) : null;
                }
                break;
        }
    }

    @Override
    public void onItemUpdated(TrainingSession item, boolean cancel) {
        switch (kind) {
            case 1:
                if (item instanceof ContainerState) {
                    ContainerState rec = (ContainerState) item;
                    // The action is cleared after release, so a later confirmChange no longer
                    // matches it. cancel does not change this.
                    BaseHandler.release(rec.infoAction);
                    rec.infoAction = null;
                }
                break;
        }
    }

    @Override
    public boolean shouldProceed(TrainingSession current, Object obj, boolean result) {
        switch (kind) {
            case 1:
                if (current instanceof ContainerInfo)
                {
                    ContainerInfo info = (ContainerInfo) current;
                    ContainerComponent selected = info.component;
                    if (selected != null && !selected.selected) {
                        appModel.navigation.onStop.perform(selected, false);
                        result = true;
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public boolean confirmChange(Action action, Object obj, boolean validateOnly) {
        switch (kind) {
            case 1:
                if (action.owner instanceof ContainerState)
                {
                    ContainerState step = (ContainerState) action.owner;
                    if (action == step.infoAction) {
                        // A validation call never loads or pushes anything.
                        if (!validateOnly) {
                            List<Map<?, ?>> list = null;
                            Map<?, ?> res = (Map<?, ?>) loadJsonAsset("resources");
                            // Resource 1502 is a string that holds JSON. Only a top-level array is
                            // used. Anything else, or a missing entry, leaves list null, and then
                            // nothing is pushed.
                            String str = (String) getMapValue(res, Integer.toString(1502), String.class);
                            if (str != null) {
                                Gson manager = new Gson();
                                TypeToken t = TypeToken.get(Object.class);
                                Object obj2 = manager.fromJson(new StringReader(str), t);
                                obj2 = Primitives.wrap(Object.class).cast(obj2);
                                if (obj2 != null && obj2 instanceof List)
                                    list = (List<Map<?, ?>>) obj2;
                            }
                            ContainerInfo tx = null;
                            if (list != null) {
                                // Wrapping the list under "Infos" makes parseInfo return a root
                                // with no text or style whose children are the list's elements.
                                LinkedTreeMap m2 = new LinkedTreeMap(true);
                                m2.put("Infos", list);
                                tx = parseInfo(m2);
                            }
                            if (tx != null) {
                                ObservableStack current = appModel.queue;
                                // Other handlers are notified of tx before it becomes the top of
                                // the queue.
                                notifyHandlers(tx);
                                current.push(tx);
                            }
                        }
                    }
                }
                return true;
        }
        return super.confirmChange(action, obj, validateOnly);
    }

    @Override
    public void onStateChanged(Observable sender, String key, Object oldValue, Object newValue) {
        switch (kind) {
            case 2:
                super.onStateChanged(sender, key, oldValue, newValue);
                // The key is "points", but the value read in syncPoints is pointsTotal.
                if ((sender == appModel.sessionState) && (key.equals("points")))
                    this.syncPoints();
                break;
            default:
                super.onStateChanged(sender, key, oldValue, newValue);
                break;
        }
    }

    /**
     * Sets the accent colour to the count of the dialogsById entry at pointsTotal. Without such an
     * entry it falls back to ThemeResources.defaultColor. For example, if pointsTotal is 3 and
     * entry 3 has count c, colorAccent becomes c.
     */
    public void syncPoints() {
        int points = ThemeResources.defaultColor;
        if (appModel.dialogsById.containsKey(appModel.sessionState.pointsTotal))
        {
            points = ((TimedEntry) appModel.dialogsById.get(appModel.sessionState.pointsTotal)).count;
        }
        ThemeResources.colorAccent = points;
    }

    @Override
    public void register() {
        super.register();
        // Kind 2 syncs once here, so the accent is correct before any points change.
        if (kind == 2)
            this.syncPoints();
    }

    public ContainerHandler(MainController holder, AppState appState, DatabaseHelper dh, Context context, int kind) {
        // kind already holds its value while the BaseHandler constructor runs.
        this.kind = kind;
        super(holder, appState, dh, context);
    }
}
