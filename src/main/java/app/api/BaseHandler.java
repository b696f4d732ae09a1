/*
 * Shared base for handlers that react to session-state changes, response-stack pushes and pops,
 * dialogs and network request callbacks, with no-op or fixed-result defaults for subclasses to
 * override. A handler must call register() after construction to start getting events, and
 * destroy() to stop them; destroy() also drops its references, so nothing may run on it
 * afterwards. The activity flags are driven by markActive(), activate() and deactivate(). A state
 * change on sessionState goes through checkState() to onStateActive(). Shared helpers cover
 * private preferences, file and purchase rows in the database, plan limits, JSON assets from the
 * APK, store and external links, and the subscription check.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.network.RequestCallback;
import app.plan.PlanInfo;
import app.util.Strings;
import app.state.DialogController;
import app.model.DialogListener;
import app.model.Message;
import app.model.Observable;
import app.model.ObservableList;
import app.model.ObservableStack;
import app.model.Preferences;
import app.model.Snapshot;
import app.model.StackListener;
import app.model.StateListener;
import app.model.TrainingSession;
import app.model.Version;
import app.training.TrainingTypes;
import app.fitness.codes.WorkoutCodes;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProduct;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestBase;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class BaseHandler implements
    RequestCallback, StackListener, StateListener, DialogListener
{
    public MainController controller;
    public AppState appModel;
    public DatabaseHelper database;
    public Context context;
    /**
     * Set true by the constructor and by markActive(), false only by deactivate(); activate() does
     * not change it.
     */
    public boolean active;
    /**
     * Set by markActive() and cleared by activate(), which first runs checkState() when it was
     * set.
     */
    public boolean needsRefresh = false;

    public BaseHandler(MainController controller, AppState appModel, DatabaseHelper database, Context context){
        this.controller = controller;
        this.appModel = appModel;
        this.database = database;
        this.context = context;
        this.active = true;
    }

    /**
     * Clears the three references an action holds; a null action is ignored.
     */
    public static void release(Action action){
        if(action == null){
            return;
        }
        action.source = null;
        action.payload = null;
        action.owner = null;
    }

    // JSON numbers arrive as Double and are narrowed to the requested type
    public static Object castValue(Object value, Class type){
        if(value == null){
            return null;
        }
        if(type.isInstance(value)){
            return type.cast(value);
        }
        if(type == Integer.class){
            if(value instanceof Double){
                return type.cast(((Double) value).intValue());
            }
        }
        else if(type == Byte.class && value instanceof Double){
            return type.cast(((Double) value).byteValue());
        }
        return null;
    }

    /**
     * Null map, null key and an absent key all give null; a present value goes through castValue,
     * so a wrongly typed value is also null.
     */
    public static <T> T getMapValue(Map map, String key, Class<T> type){
        if(map != null && key != null){
            if(!map.containsKey(key)){
                return null;
            }
            return (T) castValue(map.get(key), type);
        }
        return null;
    }

    /**
     * These hooks and buildFilterList return null or false, meaning nothing was resolved or
     * handled.
     */
    public Boolean resolveFlag(boolean isFirstPage){
        return null;
    }

    public boolean handleDialog(DialogBase message, boolean isOk){
        return false;
    }

    public boolean canHandleAction(Snapshot snapshot){
        return false;
    }

    public boolean consumeData(HashMap data){
        return false;
    }

    /**
     * Lets the content reach into the display cutout on short edges, as the translucent bars do.
     */
    public static void setCutoutMode(WindowManager.LayoutParams attributes){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * A random version-4 UUID in its 36-character text form.
     */
    public static String generateUuid(){
        return UUID.randomUUID().toString();
    }

    /**
     * Reads from the same private preference file that setPreference writes; returns null when the
     * key was never stored or was removed.
     */
    public final String getPreference(String key){
        SharedPreferences sharedPref = context.getSharedPreferences (
            "BaseHandlerSharedPreferencesKey",
            Context.MODE_PRIVATE
        );
        String result = sharedPref.getString(key, null);
        return result;
    }

    /**
     * A null value deletes the key rather than storing null. apply() updates memory at once and
     * writes to disk in the background.
     */
    public final void setPreference(String key, String value){
        SharedPreferences sharedPref =  context.getSharedPreferences (
            "BaseHandlerSharedPreferencesKey",
            Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPref.edit();
        if(value != null){
            editor.putString(key, value);
        }
        else {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * The type match ignores case, and a null or unknown type is stored as 0. ("Video", "abc",
     * "mp4") stores type 1 and hash "abc.mp4", while ("image", "abc", "png") stores type 2 and
     * hash "abc". The row is upserted by a where clause built from the id.
     */
    public final void saveFile(Integer id, String type, String fileHash, String extension, Integer size){
        String lowerType;
        if(type != null){
            lowerType = type.toLowerCase();
        }
        else {
            lowerType = "";
        }
        int fileType;
        if(lowerType.equals("image")){
            fileType = 2;
        }
        else if(lowerType.equals("video")){
            fileType = 1;
        }
        else {
            fileType = 0;
        }
        // only videos keep their extension in the stored hash
        String storedHash = fileType == 1 && extension != null ? fileHash + "." + extension : fileHash;
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", Integer.valueOf(fileType));
        values.put("fileHash", storedHash);
        values.put("size", size);
        database.upsert("Files", values, "id=" + id);
    }

    /**
     * A null type gives limit 0 and flag FALSE. For types 1 to 4 without a positive entry in
     * pointsByComponent, the override "m" is parsed as the limit with flag TRUE: type 2, no points
     * and override "5" give PlanInfo(5, TRUE, 4, false). Other types return the looked-up value as
     * is, even null, with FALSE.
     */
    public final PlanInfo getPlanInfo(Integer type){
        if(type == null){
            return new PlanInfo(Integer.valueOf(0), Boolean.FALSE, 4, false);
        }
        Integer limit = (Integer) appModel.sessionState.pointsByComponent.get(type);
        if(limit == null || limit.intValue() <= 0){
            int value = type;
            if(value == 1 || value == 2 || value == 3 || value == 4){
                // fall back to the configured default
                String configured = (String) appModel.cache.overrides.get("m");
                // A missing override gives 0; non-numeric text makes parseInt throw
                // NumberFormatException.
                return new PlanInfo(Integer.valueOf(configured != null ? Integer.parseInt(configured) : 0), Boolean.TRUE, 4, false);
            }
        }
        return new PlanInfo(limit, Boolean.FALSE, 4, false);
    }

    // tries the plain name, then the localized and finally the English asset
    public final Object loadJsonAsset(String name){
        String[] names = new String[3];
        String localized = name + "_" + Strings.get(R.string.language_code);
        names[0] = name;
        names[1] = localized;
        names[2] = name.concat("_en");
        Object result = null;
        for(int i = 0; i < 3; i++){
            String eachName = names[i];
            InputStream stream;
            InputStreamReader reader;
            try {
                stream = context.getAssets().open("data/" + eachName + ".json");
                // Starting as null makes a failed reader creation skip the parse below.
                reader = null;
            }
            catch (Exception e) {
                continue;
            }
            try {
                reader = new InputStreamReader(stream);
            }
            catch (Exception e) {}
            if(reader != null){
                try {
                    // Parsing into Object makes Gson build maps, lists and Double numbers, which
                    // is why castValue narrows from Double.
                    Object parsed = new Gson().fromJson(reader, TypeToken.get(Object.class));
                    result = Primitives.wrap(Object.class).cast(parsed);
                }
                catch (Exception e) {}
            }
            if(reader != null){
                try {
                    reader.close();
                }
                catch (Exception e) {}
            }
            if(stream != null){
                try {
                    stream.close();
                }
                catch (Exception e) {}
            }
            // A file whose JSON is null counts as a miss, so the next candidate is tried.
            if(result != null){
                return result;
            }
        }
        return result;
    }

    public ArrayList buildFilterList(Preferences preferences){
        return null;
    }

    public void onError(){}

    public void onFinished(){}

    /**
     * Both Object overloads cast to RequestBase before forwarding, so an item of another type
     * throws ClassCastException.
     */
    public void onRequestSuccess(ObservableList list, Object item){
        onRequestSuccess(list, (RequestBase)item);
    }

    public void onRequestSuccess(ObservableList list, RequestBase response){}

    public void onRequestFailure(ObservableList list, Object item){
        onRequestFailure(list, (RequestBase)item);
    }

    public void onRequestFailure(ObservableList list, RequestBase response){}

    public void onInit(){}

    @Override
    public boolean confirmChange(Action action, Object identifier, boolean validateOnly){
        return true;
    }

    @Override
    public void onDialog(DialogText text, Message dialog){}

    public void onItemDisposed(TrainingSession item){}
    public void onItemRemoved(TrainingSession item, boolean forAppState){}
    public void onItemUpdated(TrainingSession item, boolean forApp){}
    public void onItemChanged(TrainingSession item, boolean forSession){}
    public void onItemSelected(TrainingSession item, boolean forSession){}
    @Override
    public void onPop(ObservableStack stack, Object item){
        onError();
    }
    public void onPageChanged(Version prev, Version current){}
    public void onItemHighlighted(TrainingSession item, boolean forSession){}
    public void onItemAdded(TrainingSession item){}
    /**
     * By default proceeds exactly when the change is for the app state.
     */
    public boolean shouldProceed(TrainingSession prev, Object action, boolean forAppState){
        return forAppState;
    }
    @Override
    public void onPush(ObservableStack stack, Object item){
        onFinished();
    }

    @Override
    public void onStateChanged(Observable observable, String key, Object previous, Object current){
        if(observable == appModel.sessionState && key.equals("state") && appModel.sessionState.state == 8){
            checkState();
        }
    }

    public void onStateActive(){}
    public void onItemTapped(TrainingSession item){}

    public void checkState(){
        if(appModel.sessionState.state == 8 || appModel.sessionState.state == 9) {
            onStateActive();
        }
    }

    /**
     * Listeners are removed before appModel is nulled, since removal goes through it; afterwards
     * any method that touches these fields throws NullPointerException.
     */
    public void destroy(){
        appModel.sessionState.removeListener(this);
        appModel.responses.removeListener(this);
        controller = null;
        appModel = null;
        database = null;
        context = null;
    }

    public void deactivate(){
        active = false;
    }

    public void activate(){
        if(needsRefresh){
            checkState();
        }
        needsRefresh = false;
    }

    /**
     * Adds this handler to both sessionState and responses, matching the two removals in
     * destroy().
     */
    public void register(){
        appModel.sessionState.addListener(this);
        appModel.responses.addListener(this);
    }

    public void markActive(){
        active = true;
        needsRefresh = true;
    }

    /**
     * Passes the item to every handler in controller.children, which may include this one; a null
     * item notifies nobody.
     */
    public final void notifyHandlers(TrainingSession item){
        if(item != null){
            for(BaseHandler eachChild : (ArrayList<BaseHandler>) controller.children){
                eachChild.onItemAdded(item);
            }
        }
    }

    /**
     * Store 1 gives a fixed web URL and store 2 a market URL built from this app's package name;
     * any other value gives null.
     */
    public final String getStoreUrl(int forStore){
        String result = null;
        if(forStore == 1){
            result = "https://itunes.com/apps/exampleapp";
        }
        else if(forStore == 2){
            result = "market://details?id="+context.getPackageName();
        }
        return result;
    }

    /**
     * With testOnly set, only null is rejected and nothing is launched. mailto links open a send
     * intent and all others a view intent; a launch failure, such as no app to handle the link,
     * returns false.
     */
    public final boolean openLink(String link, boolean testOnly){
        if(link == null) return false;
        if(!testOnly) {
            try {
                Intent intent;
                Uri uri = Uri.parse(link);
                if(link.startsWith("mailto:")){
                    intent = new Intent(Intent.ACTION_SENDTO);
                }
                else {
                    intent = new Intent(Intent.ACTION_VIEW);
                }
                intent.setData(uri);
                context.startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when no purchase row has an expiry; otherwise it reads the row that
     * WorkoutCodes.getFromEnd(1, payments) picks.
     */
    public final ContainerProduct loadLatestProduct(){
        ArrayList<ContentValues> payments = database.queryRows(
                "ProductsPurchases",
                "expiresOn IS NOT NULL",
                null,
                "expiresOn"
        );
        if(payments.size() == 0){
            return null;
        }
        ContentValues value =  (ContentValues) WorkoutCodes.getFromEnd(1, payments);
        ContainerProduct result = new ContainerProduct();
        result.id = value.getAsInteger("productId");
        // Stored times are seconds and Date wants milliseconds: 1000 becomes 1000000.
        Date d1 = new Date(value.getAsLong("timestamp") * 1000);
        result.expiresOn =  new Date(value.getAsLong("expiresOn") * 1000);
        // A missing isWithCode value counts as false.
        result.withCode = value.getAsBoolean("isWithCode") != null && value.getAsBoolean("isWithCode");
        return result;
    }

    /**
     * Checks the first Coach row, then the local purchases. Each expiry is extended by
     * TrainingTypes.cacheDuration seconds, so expiresOn 1000, a duration of 60 and a current time
     * of 1050 seconds still count as active.
     */
    public final boolean hasActiveSubscription(){
        boolean result = false;
        ArrayList<ContentValues> serverProducts = database.queryRows("Coach", null,
                new String[]{"expiresOn"},
                null
        );
        if(serverProducts.size() > 0){
            if(serverProducts.get(0).getAsInteger("expiresOn") != null){
                if ((serverProducts.get(0).getAsInteger("expiresOn") + TrainingTypes.cacheDuration) >
                        (new Date().getTime() / 1000)) {
                    return true;
                }
            }
        }
        // check local transactions
        ContainerProduct latestLocal = loadLatestProduct();
        if(latestLocal != null){
            // Here the comparison is in milliseconds, so the duration is scaled by 1000 to match.
            if(latestLocal.expiresOn.getTime() + (TrainingTypes.cacheDuration * (long)1000) > new Date().getTime()){
                return true;
            }
        }
        return result;
    }

}
