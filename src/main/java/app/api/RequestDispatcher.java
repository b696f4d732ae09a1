/*
 * Sends queued app requests from the shared request list to a server, and turns the replies into
 * status codes, dialogs and cached timestamps. Changes to the list are debounced before sending.
 * sendPendingRequests keeps at most two calls in flight: one lane carries ordinary requests,
 * wrapped in a RequestList when there are several, and the other carries a single file or tracking
 * request. Each call is serialized to JSON and posted as a multipart form through OkHttp.
 * handleResponse passes the reply to processResponse, which sets each request's status, moves the
 * request from the requests list to the responses list, frees its lane and calls
 * sendPendingRequests again. The update dialogs raised by status codes 9 and 12 get actions that
 * turn on offline mode or record the last update check.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import de.belrilia.android.R;
import de.belrilia.android.controller.InterfaceHandler;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.DialogUpdate;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestCoach;
import de.belrilia.android.valueObjects.RequestFeedsComments;
import de.belrilia.android.valueObjects.RequestFeedsLikes;
import de.belrilia.android.valueObjects.RequestFile;
import de.belrilia.android.valueObjects.RequestFileSave;
import de.belrilia.android.valueObjects.RequestNotifications;
import de.belrilia.android.valueObjects.RequestPins;
import de.belrilia.android.valueObjects.RequestTests;
import de.belrilia.android.valueObjects.RequestTracking;
import de.belrilia.android.valueObjects.ResponseBase;
import de.priverix.ftcore.FTRequest;
import de.priverix.ftcore.FTResponse;

import app.core.Action;
import data.ResponseData;
import data.ResponseListener;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.BusyState;
import app.model.ObservableList;
import app.model.SettingsStore;
import app.model.TrainingSession;
import app.util.Strings;
import app.training.AppConfig;
import app.training.BuildVariant;
import app.training.EventDispatcher;
import app.training.TrackingEvent;
import util.PlanInfo;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.ByteString;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Listens to the app model's requests list from register until destroy. The fields pendingRequest
 * and pendingFileRequest are its only record of which calls are in flight.
 */
public final class RequestDispatcher extends BaseHandler implements ResponseListener
{
    // members
    public final String deviceIdentifier;
    /**
     * The fixed en-US locale makes cached timestamps use '.' as the decimal separator on any
     * device locale. The constructor turns grouping off, so 1234567 is written as "1234567" and
     * not "1,234,567", which parse would stop reading at the first comma.
     */
    public final NumberFormat timestampFormat = NumberFormat.getNumberInstance(new Locale("en","US"));
    /**
     * Holds the Gson instance used for both request and reply JSON, and converts between JSON
     * trees and value objects. The constructor sets its listener to this dispatcher.
     */
    public final PlanInfo serializer = new PlanInfo(5);
    /**
     * The ordinary lane: one request or a RequestList whose reply has not yet been processed.
     * While it is non-null, no other ordinary request is sent.
     */
    public RequestBase pendingRequest;
    /**
     * The file lane: the one RequestFile or RequestTracking in flight. It runs alongside
     * pendingRequest and is cleared by processResponse in the same way.
     */
    public RequestBase pendingFileRequest;
    /**
     * Handler for the debounced send. It is replaced on every list change and dropped whenever
     * sendPendingRequests runs.
     */
    public Handler handler;
    /**
     * Time the version-3 update dialog was last dismissed. The epoch default makes the 24-hour
     * check in processResponse pass until a dismissal is recorded.
     */
    public Date lastUpdateCheck = new Date(0);
    /**
     * While true, ordinary requests get a local offline reply (-3) instead of being sent. The
     * later action of a version-4 update dialog sets it, and activate clears it.
     */
    public boolean offlineMode;

    // init
    public RequestDispatcher(MainController app, AppState model, DatabaseHelper sqlite, Context context)
    {
        super(app, model, sqlite, context);
        // read device identifier
        String deviceIdentifier = this.getPreference("IdentifierDevice");
        if (deviceIdentifier == null)
        {
            // generate device identifier
            deviceIdentifier = BaseHandler.generateUuid();
            this.setPreference("IdentifierDevice", deviceIdentifier);
        }
        this.deviceIdentifier = deviceIdentifier;
        // init timestamp number format
        this.timestampFormat.setGroupingUsed(false);
        // set serializer response listener
        this.serializer.listener = this;
    }

    @Override
    public final void destroy()
    {
        // Detaching first stops list changes from scheduling sends on a dispatcher that
        // super.destroy is releasing.
        this.appModel.requests.removeListener(this);
        super.destroy();
    }

    @Override
    public final void activate()
    {
        super.activate();
        // Each activation leaves offline mode, so requests queued afterwards are sent for real
        // again.
        this.offlineMode = false;
    }

    @Override
    public final void register()
    {
        super.register();
        // read last update check timestamp
        String cacheUpdate = (String) this.appModel.cache.overrides.get("1");
        if (cacheUpdate != null)
        {
            try
            {
                this.lastUpdateCheck = new Date(timestampFormat.parse(cacheUpdate).longValue());
            }
            catch (Exception exception)
            {
            }
        }
        // add pending listener and send pending requests
        this.appModel.requests.addListener(this);
        this.sendPendingRequests();
    }

    // on requests updated
    @Override
    public final void onRequestSuccess(ObservableList list, RequestBase request_base)
    {
        // check notifier
        if (list == this.appModel.requests)
        {
            // reset delayed handler
            if (this.handler != null)
            {
                // Debounce: each list change cancels the previous task. For example, three
                // additions within 250 ms leave only the task posted after the third, which runs
                // 250 ms later.
                this.handler.removeCallbacksAndMessages(null);
            }
            // add handler
            this.handler = new Handler();
            // Handler() binds to the Looper of the thread that reports the change.
            this.handler.postDelayed(new TaskRunner(0, this), 250);
        }
    }

    @Override
    public final void onRequestSuccess(ObservableList list, Object item)
    {
        // The untyped callback forwards to the typed one, so item must be a RequestBase or the
        // cast throws.
        this.onRequestSuccess(list, (RequestBase) item);
    }

    // send requests
    public final void sendPendingRequests()
    {
        // release
        if (this.appModel == null)
        {
            // A null appModel means the dispatcher has been released, which covers debounced sends
            // that fire after teardown.
            return;
        }
        // update busy state
        if (this.appModel.busyState == null || this.appModel.busyState.owner == this)
        {
            boolean waitSend = false;
            for (RequestBase request : (ArrayList<RequestBase>) this.appModel.requests)
            {
                if (request.sendMode == 2)
                {
                    waitSend = true;
                    break;
                }
            }
            if (waitSend && this.appModel.busyState == null)
            {
                this.appModel.setBusyState(new BusyState(this, 0, null));
            }
            else if (!waitSend && this.appModel.busyState != null)
            {
                this.appModel.setBusyState(null);
            }
        }
        // reset handler
        if (this.handler != null)
        {
            // The send happens now, so any scheduled debounced send is cancelled.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        // check models
        if (this.appModel.requests.size() == 0)
        {
            return;
        }
        // get requests and files and send next request
        boolean sendRequests = false;
        // A new batch is built only when the ordinary lane is free. Otherwise new requests wait
        // until processResponse frees the lane.
        if (this.pendingRequest == null)
        {
            // get pending requests
            ArrayList<RequestBase> requests = new ArrayList<>();
            for (RequestBase request_pending : (ArrayList<RequestBase>) this.appModel.requests)
            {
                // File and tracking requests are left to the file lane below.
                if (request_pending instanceof RequestFile || request_pending instanceof RequestTracking)
                {
                    continue;
                }
                requests.add(request_pending);
                // set last update timestamp
                Double timestamp = null;
                // TimestampLast is the timestamp cached under getRequestKey from the last
                // successful reply of this request type. It is null when the session is not
                // authenticated, no entry exists or the entry does not parse. For example, an
                // entry "12345" gives 12345.0.
                if (this.appModel.sessionState.authenticated)
                {
                    String value = (String) this.appModel.cache.overrides.get(getRequestKey(request_pending));
                    if (value != null)
                    {
                        try
                        {
                            timestamp = timestampFormat.parse(value).doubleValue();
                        }
                        catch (Exception exception)
                        {
                        }
                    }
                }
                request_pending.setValue(timestamp, "TimestampLast");
                // break on file save request
                if (request_pending instanceof RequestFileSave)
                {
                    requests.clear();
                    requests.add(request_pending);
                    break;
                }
            }
            // generate pending requests
            if (requests.size() > 0)
            {
                sendRequests = true;
                // A single request is sent unwrapped. Two or more go into a RequestList under
                // "Requests", and processResponse matches the replies to them by position.
                if (requests.size() == 1)
                {
                    this.pendingRequest = requests.get(0);
                }
                else
                {
                    InterfaceHandler.RequestList r_list = new InterfaceHandler.RequestList();
                    r_list.setValue(requests,"Requests");
                    this.pendingRequest = r_list;
                }
            }
        }
        boolean sendFiles = false;
        if (this.pendingFileRequest == null)
        {
            // get pending file request
            for (RequestBase request_pending : (ArrayList<RequestBase>) this.appModel.requests)
            {
                if (request_pending instanceof RequestFile || request_pending instanceof RequestTracking)
                {
                    this.pendingFileRequest = request_pending;
                    sendFiles = true;
                    break;
                }
            }
        }
        // check pending requests
        if (!sendRequests && !sendFiles)
        {
            return;
        }
        // send requests
        ArrayList<RequestBase> requests = new ArrayList<>();
        if (sendRequests)
        {
            requests.add(this.pendingRequest);
        }
        if (sendFiles)
        {
            requests.add(this.pendingFileRequest);
        }
        for (RequestBase request_send : requests)
        {
            // simulate offline response
            if (this.offlineMode && request_send == this.pendingRequest)
            {
                FTResponse response = new FTResponse();
                response.setValue(-3, "StatusCode");
                this.processResponse(request_send,response);
                continue;
            }
            // set request variables
            String base_url = AppConfig.serverUrl != null ? AppConfig.serverUrl : AppConfig.buildVariant == BuildVariant.live ? "https://apps.service.example" : "https://test.service.example";
            String url = base_url + "/Interface";
            request_send.setValue(AppConfig.platform, "DeviceType");
            request_send.setValue(this.deviceIdentifier, "DeviceIdentifier");
            // Tracking requests go to their own path and carry only the device type and
            // identifier. The fields set below apply only to other requests.
            if (request_send instanceof RequestTracking)
            {
                url = base_url + "/6cc33852";
            }
            else
            {
                // set request version
                try
                {
                    // ApplicationBuild comes from the versionName of the app's own package. If the
                    // lookup fails, the field stays unset and the request is still sent.
                    PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                    request_send.setValue(pInfo.versionName, "ApplicationBuild");
                }
                catch (PackageManager.NameNotFoundException exception)
                {
                    exception.printStackTrace();
                }
                // set request strings
                request_send.setValue(Strings.get(R.string.language_code), "LanguageCode");
                request_send.setValue(TimeZone.getDefault().getID(), "TimeZone");
                // read user identifier
                String userIdentifier = (String)request_send.getValue("UserIdentifier") != null ? (String)request_send.getValue("UserIdentifier") : this.appModel.sessionState.token;
                request_send.setValue(userIdentifier, "UserIdentifier");
            }
            // add request class identifiers
            RequestDispatcher.addClassIdentifiers(request_send);
            // serialize json
            Object tree = PlanInfo.toTree(request_send);
            Gson gson = (Gson) this.serializer.gson;
            String json;
            // A null tree is written as JSON null. IOExceptions from the writer are rethrown
            // unchecked as JsonIOException.
            if (tree == null)
            {
                StringWriter writer = new StringWriter();
                try
                {
                    gson.toJson(JsonNull.INSTANCE, gson.newJsonWriter(writer));
                }
                catch (IOException exception)
                {
                    throw new JsonIOException(exception);
                }
                json = writer.toString();
            }
            else
            {
                Class treeClass = tree.getClass();
                StringWriter writer = new StringWriter();
                try
                {
                    gson.toJson(tree, treeClass, gson.newJsonWriter(writer));
                }
                catch (IOException exception)
                {
                    throw new JsonIOException(exception);
                }
                json = writer.toString();
            }
            // Debug builds log every outgoing request body under the tag "Interface".
            if (AppConfig.isDebug)
            {
                Log.d("Interface","\n\n");
                Log.d("Interface",json);
            }
            // generate and set multipart request body
            String boundary = UUID.randomUUID().toString();
            ByteString boundaryByteString = ByteString.EMPTY;
            boundaryByteString = ByteString.encodeUtf8(boundary);
            MediaType multipartType = MultipartBody.FORM;
            ArrayList parts = new ArrayList<>();
            // generate request body
            MediaType jsonType = MultipartBody.FORM;
            // MultipartBody.FORM has the type "multipart", so this check passes.
            Intrinsics.checkNotNullParameter(jsonType, "type");
            if (!Intrinsics.areEqual(jsonType.type(),"multipart"))
            {
                throw new IllegalArgumentException("multipart != " + jsonType);
            }
            Intrinsics.checkNotNullParameter(json, "value");
            // The JSON goes in as UTF-8 bytes in the form field "Request", with no content type of
            // its own.
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            int size = bytes.length;
            Util.checkOffsetAndCount(bytes.length, 0, size);
            MultipartBody.Part name_part = MultipartBody.Part.createFormData("Request",null,RequestBody.create(bytes,null,0,size));
            parts.add(name_part);
            // generate file parts
            if (request_send instanceof RequestFileSave)
            {
                RequestFileSave r_file_save = (RequestFileSave)request_send;
                if (r_file_save.file != null)
                {
                    String filename2 = r_file_save.file.getName();
                    File file2 = r_file_save.file;
                    String filename3 = "application/octet-stream";
                    MediaType fileType = null;
                    try
                    {
                        fileType = MediaType.get(filename3);
                    }
                    catch (IllegalArgumentException exception)
                    {
                    }
                    Intrinsics.checkNotNullParameter(file2, "<this>");
                    RequestBody fileBody = RequestBody.create(file2, fileType);
                    MultipartBody.Part file_part = MultipartBody.Part.createFormData("File",filename2,fileBody);
                    parts.add(file_part);
                }
            }
            // create and set post request
            Request.Builder post_builder = new Request.Builder();
            // map websocket schemes to http schemes
            if (StringsKt.startsWith(url, "ws:", true))
            {
                url = "http:".concat(url.substring(3));
            }
            else if (StringsKt.startsWith(url, "wss:", true))
            {
                url = "https:".concat(url.substring(4));
            }
            post_builder.url(HttpUrl.get(url));
            List partsList = parts;
            // This check always passes, since the "Request" part is always added above.
            if (partsList.isEmpty())
            {
                throw new IllegalStateException("Multipart body must have at least one part.".toString());
            }
            MediaType type = multipartType;
            // The body uses the random boundary and the multipart/form-data type, and takes an
            // immutable copy of the parts.
            MultipartBody post_body = new MultipartBody(boundaryByteString, type, Util.toImmutableList(partsList));
            post_builder.method("POST",post_body);
            Request post = post_builder.build();
            // create and set send request
            OkHttpClient http_client = new OkHttpClient();
            Call send_request = http_client.newCall(post);
            // execute it
            PlanInfo get_json = new PlanInfo(this, 2, request_send);
            send_request.enqueue(get_json);
        }
    }

    // process responses
    @SuppressWarnings("unchecked")
    public final void processResponse(FTRequest request, FTResponse response)
    {
        // release
        if (this.controller == null)
        {
            // After release, replies are dropped without clearing either lane.
            return;
        }
        // read global status
        int global_status = 0;
        // The global status defaults to 0 when the reply is null or has no StatusCode.
        if (response != null && response.getInteger("StatusCode") != null)
        {
            global_status = response.getInteger("StatusCode");
        }
        // read request list
        ArrayList<RequestBase> requests = new ArrayList<>();
        // For a batch, the inner requests are processed in the same order in which they were sent.
        if (request instanceof InterfaceHandler.RequestList)
        {
            requests = (ArrayList<RequestBase>) ((InterfaceHandler.RequestList)request).getValue("Requests");
        }
        else
        {
            requests.add((RequestBase)request);
        }
        // process responses
        for (int index = 0; index < requests.size(); index++)
        {
            RequestBase request_base = (RequestBase)requests.get(index);
            // read response properties
            request_base.response = response;
            // read list response properties
            if ((global_status == 0 || global_status == 12) && response instanceof InterfaceHandler.ResponseList)
            {
                FTResponse response_list = response;
                ArrayList<FTResponse> responses = (ArrayList<FTResponse>) ((InterfaceHandler.ResponseList)response_list).getValue("Responses");
                if (responses != null)
                {
                    request_base.response = responses.get(index);
                }
            }
            // set response status code
            if (request_base.response != null && request_base.response.getInteger("StatusCode") == null)
            {
                request_base.response.setValue(0,"StatusCode");
            }
            request_base.statusCode = request_base.response != null && request_base.response.getInteger("StatusCode") != null ? request_base.response.getInteger("StatusCode") : -99;
            request_base.statusMessage = request_base.response != null ? (String)request_base.response.getValue("StatusMessage") : null;
            // A global 12 overrides a per-request 0. For example, global 12 with an item status of
            // 0 makes the item 12, with the top-level message. Case 12 below sets it back to 0
            // after the dialog check.
            if (request_base.statusCode == 0 && global_status == 12)
            {
                request_base.statusCode = 12;
                request_base.statusMessage = (String)response.getValue("StatusMessage");
            }
            // read response timestamp
            if ((request_base.statusCode == 0 || request_base.statusCode == 12) && this.appModel.sessionState.authenticated && request_base.response instanceof ResponseBase)
            {
                ResponseBase respond_status = (ResponseBase)request_base.response;
                if (respond_status.getDouble("Timestamp") != null)
                {
                    String timestamp = timestampFormat.format(respond_status.getDouble("Timestamp"));
                    this.appModel.cache.source.perform(SettingsStore.singleEntry(RequestDispatcher.getRequestKey(request_base),timestamp),false);
                }
            }
            // show error dialog
            if (request_base.sendMode != 0 || request_base.statusCode == 12 || request_base.statusCode == 9 || request_base.statusCode == 11)
            {
                if (request_base.statusCode == 1 && request_base.statusMessage == null)
                {
                    // Status 1 with no message has nothing to show, so it falls through to the
                    // generic app error.
                    request_base.statusCode = -1;
                }
                switch(request_base.statusCode)
                {
                    case -1:{
                        String error_app_title = Strings.get(R.string.server_error_app_title);
                        String error_app_text = Strings.get(R.string.server_error_app_text);
                        this.appModel.setDialog(new DialogText(error_app_title, error_app_text));
                    break;}
                    case -3:
                        if (request_base.sendMode != 0)
                        {
                            String error_offline_text = Strings.get(R.string.server_error_offline_text);
                            this.appModel.setDialog(new DialogText(Strings.get(R.string.server_error_app_title), error_offline_text));
                        }
                        break;
                    case 1:
                    {
                        this.appModel.setDialog(new DialogText(null, request_base.statusMessage));
                    break;}
                    case 9:{
                        // An update dialog of either version that is already showing is not
                        // replaced.
                        if (!(this.appModel.dialog instanceof DialogUpdate))
                        {
                            this.appModel.setDialog(new DialogUpdate(4));
                        }
                    break;}
                    case 11:{
                        // This only runs while authenticated. A handler must have set
                        // r_settings.logoutCallback during notifyHandlers or onItemChanged, or
                        // perform throws. account and profile are refreshed around the logout only
                        // when they are set.
                        if (this.appModel.sessionState.authenticated)
                        {
                            ContainerSettings r_settings = new ContainerSettings();
                            this.notifyHandlers(r_settings);
                            // The handlers attach their settings actions (the logout among them)
                            // before they are run and released below; no handler attaches account
                            // or profile.
                            for (BaseHandler handler : (ArrayList<BaseHandler>)this.controller.children)
                            {
                                handler.onItemChanged(r_settings, false);
                            }
                            if (r_settings.account != null)
                            {
                                r_settings.account.refresh();
                            }
                            r_settings.logoutCallback.perform(true,false);
                            if (r_settings.profile != null)
                            {
                                r_settings.profile.refresh();
                            }
                            for (BaseHandler handler : (ArrayList<BaseHandler>)this.controller.children)
                            {
                                handler.onItemUpdated(r_settings, false);
                            }
                        }
                    break;}
                    case 12: {
                        // The status is reset to 0 before the check, so the request is stored as a
                        // success. The version-3 dialog appears only when no dialog is open and
                        // more than 86,400,000 ms (24 hours) have passed since lastUpdateCheck.
                        // For example, a dismissal 25 hours ago shows it again.
                        request_base.statusCode = 0;
                        boolean show_update_info = this.appModel.dialog == null && (new Date().getTime() - this.lastUpdateCheck.getTime()) > 86400000;
                        if (show_update_info)
                        {
                            this.appModel.setDialog(new DialogUpdate(3));
                        }
                    break;}
                }
            }
            // remove pending request and add it to responses
            if (this.appModel.requests.contains(request_base))
            {
                // Only requests still queued are moved. A status 9 request is removed without a
                // response entry.
                if (request_base.statusCode != 9)
                {
                    this.appModel.responses.add(request_base);
                }
                this.appModel.requests.remove(request_base);
            }
        }
        // remove pending request
        if (request == this.pendingRequest)
        {
            this.pendingRequest = null;
        }
        else if (request == this.pendingFileRequest)
        {
            this.pendingFileRequest = null;
        }
        // send next pending requests
        this.sendPendingRequests();
    }

    // on dialog items changed
    @Override
    public final void onItemChanged(TrainingSession item, boolean collection)
    {
        // initialize dialog actions
        if (item instanceof DialogUpdate)
        {
            // Each DialogUpdate gets three actions when it enters the model, and they are released
            // in onItemUpdated. confirmChange tells them apart by identity.
            DialogUpdate r_dialog = (DialogUpdate)item;
            r_dialog.onUpdate = new Action(this,item);
            r_dialog.onLater = new Action(this,item);
            r_dialog.onCancel = new Action(this,item);
        }
    }

    // on dialog items updated
    @Override
    public final void onItemUpdated(TrainingSession item, boolean collection)
    {
        // release dialog actions
        if (item instanceof DialogUpdate)
        {
            DialogUpdate r_dialog = (DialogUpdate)item;
            // Releases the three actions attached in onItemChanged.
            BaseHandler.release(r_dialog.onUpdate);
            BaseHandler.release(r_dialog.onLater);
            BaseHandler.release(r_dialog.onCancel);
        }
    }

    // on change confirm
    @Override
    public final boolean confirmChange(Action action, Object value, boolean validateOnly)
    {
        // check dialog update actions
        Object sender = action.owner;
        // Only actions owned by a DialogUpdate are handled here. Any other action is confirmed
        // with true.
        if (sender instanceof DialogUpdate)
        {
            DialogUpdate dialog_update = (DialogUpdate)sender;
            // open store link
            if (action == dialog_update.onUpdate)
            {
                // validateOnly is passed through, so openLink decides both the check and the
                // opening.
                return this.openLink(this.getStoreUrl(AppConfig.platform), validateOnly);
            }
            // open offline mode
            else if (action == dialog_update.onLater)
            {
                // Later is only allowed on the version-4 dialog from status 9. Accepting it
                // answers ordinary requests locally with -3 until activate runs.
                if (dialog_update.version != 4)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    this.offlineMode = true;
                    this.appModel.setDialog(null);
                }
            }
            // close update dialog
            else if (action == dialog_update.onCancel)
            {
                // Cancel is only allowed on the version-3 dialog from status 12. It records the
                // current time, persists it under key "1" as a millisecond string that register
                // reads back, and closes the dialog.
                if (dialog_update.version != 3)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    this.lastUpdateCheck = new Date();
                    this.appModel.cache.source.perform(SettingsStore.singleEntry("1",Long.toString(this.lastUpdateCheck.getTime())),false);
                    this.appModel.setDialog(null);
                }
            }
        }
        return true;
    }

    // generate timestamp cache key
    public static String getRequestKey(RequestBase request)
    {
        // The listed types use fixed names, so a subclass shares its parent's cache slot, while
        // any other type uses its simple class name. For example, a RequestPins gives
        // "2_RequestPins". The "2_" prefix keeps these keys apart from key "1".
        String name = request instanceof RequestTests ? "RequestTests" : request instanceof RequestCoach ? "RequestCoach" : request instanceof RequestPins ? "RequestPins" : request instanceof RequestNotifications ? "RequestNotifications" : request instanceof RequestFeedsLikes ? "RequestFeedsLikes" : request instanceof RequestFeedsComments ? "RequestFeedsComments" : request.getClass().getSimpleName();
        return "2_" + name;
    }

    // response listener
    public static void handleResponse(RequestDispatcher dispatcher, FTRequest r_request, String r_json, Exception r_error)
    {
        // process response
        if (r_json != null)
        {
            // log response
            if (AppConfig.isDebug)
            {
                Log.d("Interface","\n\n");
                Log.d("Interface",r_json);
            }
            // read response json data
            PlanInfo serializer = dispatcher.serializer;
            Object response_data = null;
            // An empty body is not parsed. Only a converted ResponseData that is also an
            // FTResponse is passed on as is; anything else is processed as an internal app error.
            if (!r_json.equals(""))
            {
                Gson gson = (Gson) serializer.gson;
                TypeToken typeToken = TypeToken.get(Object.class);
                // The body is parsed into a generic tree of maps, lists and primitives, then
                // converted. Malformed JSON makes fromJson throw before any status is set.
                Object tree = gson.fromJson(new StringReader(r_json), typeToken);
                Object converted = serializer.fromTree(Primitives.wrap(Object.class).cast(tree));
                if (ResponseData.class.isInstance(converted))
                {
                    response_data = converted;
                }
            }
            // handle responses
            if (response_data instanceof FTResponse)
            {
                dispatcher.processResponse(r_request, (FTResponse) response_data);
            }
            else
            {
                FTResponse response = new FTResponse();
                response.setValue(-1,"StatusCode");
                dispatcher.processResponse(r_request, response);
            }
        }
        // handle error
        else
        {
            // dispatch framework event
            TrackingEvent r_event = new TrackingEvent(6);
            // The failure is reported as tracking event 6, with the error text under an empty key,
            // or empty text when there is no exception.
            r_event.extras.put("",r_error != null ? r_error.toString() : "");
            EventDispatcher.dispatch(r_event);
            // generate and process internal app error
            FTResponse response = new FTResponse();
            // A failed call becomes status -1, which frees its lane and shows the app error dialog
            // for requests whose sendMode is not 0.
            response.setValue(-1,"StatusCode");
            dispatcher.processResponse(r_request, response);
        }
    }

    // add class ids
    @SuppressWarnings("unchecked")
    public static void addClassIdentifiers(ResponseData object)
    {
        // add object class ids
        if (object instanceof InterfaceHandler.RequestList)
        {
            // The first matching type wins, so an object matching more than one gets the
            // identifier checked first.
            object.setValue("RequestList", "ClassIdentifier");
        }
        else if (object instanceof RequestTracking)
        {
            object.setValue("RequestTracking", "ClassIdentifier");
        }
        else if (object instanceof RequestTracking.RequestTrackingSession)
        {
            object.setValue("b", "ClassIdentifier");
        }
        else if (object instanceof RequestTracking.RequestTrackingAction)
        {
            object.setValue("c", "ClassIdentifier");
        }
        // release
        if (object.values == null)
        {
            // Without values there is nothing nested to visit.
            return;
        }
        // iterate through object properties
        for (String key : (Set<String>) object.values.keySet())
        {
            Object value = object.values.get(key);
            // process objects
            if (value instanceof ResponseData)
            {
                RequestDispatcher.addClassIdentifiers((ResponseData)value);
            }
            // process lists
            else if (value instanceof List<?>)
            {
                List<Object> value_list = (List<Object>)value;
                for (Object value_object : value_list)
                {
                    if (value_object instanceof ResponseData)
                    {
                        RequestDispatcher.addClassIdentifiers((ResponseData)value_object);
                    }
                }
            }
            // process maps
            else if (value instanceof Map<?,?>)
            {
                for (String map_key : ((Map<String,Object>)value).keySet())
                {
                    Object map_value = ((Map<String,Object>)value).get(map_key);
                    if (map_value instanceof ResponseData)
                    {
                        RequestDispatcher.addClassIdentifiers((ResponseData)map_value);
                    }
                }
            }
        }
    }
}
