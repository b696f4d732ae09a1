/*
 * Links the app to a wearable node through Play services capability and message clients. register
 * calls registerListeners(true), which creates both clients when Play services are available and
 * hands them to ScheduleTask once p0.d.c succeeds. The capability callback a picks a node and
 * sends the current ProfileDraft as a Java-serialised HashMap with single-letter keys. Screens
 * confirm their onReady action with a draft, which is posted to CallbackRunnable after a 500 ms
 * debounce. Watch messages are deserialised and handed to BackgroundTask on the main thread.
 * destroy unregisters both listeners under the same keys that were used to register them.
 */
package app.api;

import U0.C0_2;
import U0.X_2;
import U0.d0;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.ProfileDraft;
import app.model.TrainingSession;
import app.training.AppConfig;
import app.training.MeasureUnit;
import app.ui.theme.ThemeResources;
import app.util.Strings;
import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachTrainingRun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Keeps one wearable node informed of the current profile state. nodeId is null until a capability
 * update finds a node whose d flag is set, and sendState() does nothing while it is null.
 */
public final class WearStateHandler extends BaseHandler implements T0.a_2, MessageClient.OnMessageReceivedListener {
    /**
     * A null messageClient makes confirmChange refuse onReady and report the wearable as
     * unavailable. destroy unregisters both clients and sets them to null.
     */
    public U0.e_2 capabilityClient, messageClient;
    /**
     * Holds the pending delayed post. Each confirmed onReady clears its callbacks and replaces it,
     * so only the latest draft is posted.
     */
    public Handler delayHandler;
    /**
     * The draft that sendState serialises. Each send overwrites its title with a fresh id.
     */
    public ProfileDraft state;
    public String nodeId;
    public boolean sendPending;

    /**
     * With false, registers the capability and message listeners on the existing clients. With
     * true, creates both clients and continues asynchronously. In that case ScheduleTask receives
     * the clients on the main thread after success, and failures go to the A.c_2 listener.
     */
    public final void registerListeners(boolean createClients) {
        if (!createClients) {
            if (capabilityClient != null) {
                // Queries the capability once. The result goes to MultiTask(0, this), and an
                // exception is printed without stopping the listener registration below.
                try {
                    String capabilityName = Strings.get(R.string.wear_capability_message);
                    if (capabilityName == null) {
                        throw new IllegalArgumentException("capability must not be null");
                    }
                    r0.u clientIface = capabilityClient.h;
                    C0_2 future = new C0_2(clientIface, capabilityName, 1);
                    clientIface.b.d(0, future);
                    t0.h_2.k(future, new k1.e_2(12)).addOnCompleteListener(new MultiTask(0, this));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                q0.f_2 client = capabilityClient;
                String name = Strings.get(R.string.wear_capability_message);
                if (name == null) {
                    throw new IllegalArgumentException("capability must not be null");
                }
                IntentFilter intentFilter = new IntentFilter("com.google.android.gms.wearable.CAPABILITY_CHANGED");
                intentFilter.addDataScheme("wear");
                intentFilter.addDataAuthority("*", null);
                // The path must start with "/". A capability named "x" becomes "/x", with the
                // registration key "CapabilityListener:/x".
                if (!name.startsWith("/")) {
                    name = "/".concat(name);
                }
                intentFilter.addDataPath(name, 0);
                IntentFilter intentFilters[] = {intentFilter};
                // destroy rebuilds this exact key to unregister. The two must stay in step.
                String registrationKey = "CapabilityListener:".concat(String.valueOf(name));
                V.a_2 listenerHolder = t2.d.n(client.f, this, registrationKey);
                U0.d capabilityProvider = new U0.d(this, name);
                o0.o_2 regQueue = new o0.o_2();
                regQueue.d = listenerHolder;
                regQueue.b = new A.i_2(capabilityProvider, listenerHolder, intentFilters, 4);
                regQueue.c = new I.a_2(4, capabilityProvider);
                regQueue.a = 24013;
                client.b(regQueue.a());
            }
            if (messageClient != null) {
                IntentFilter intentFilter = new IntentFilter("com.google.android.gms.wearable.MESSAGE_RECEIVED");
                intentFilter.addDataScheme("wear");
                intentFilter.addDataAuthority("*", null);
                IntentFilter intentFilters[] = {intentFilter};
                // destroy also looks up the message listener under "MessageListener".
                V.a_2 listenerHolder = t2.d.n(messageClient.f, this, "MessageListener");
                o0.o_2 regQueue = new o0.o_2();
                regQueue.d = listenerHolder;
                regQueue.b = new A.i_2(this, listenerHolder, intentFilters, 5);
                regQueue.c = new I.a_2(5, this);
                regQueue.a = 24016;
                messageClient.b(regQueue.a());
            }
        } else if (AppConfig.isPlayServicesAvailable(context)) {
            U0.e_2 capabilityClient1 = new U0.e_2(context, q0.e_2.c, 0);
            U0.e_2 messageClient1 = new U0.e_2(context, q0.e_2.c, 1);
            try {
                Object api = p0.d.b_2;
                Task task = p0.d.c(capabilityClient1, messageClient1);
                ScheduleTask continuation = new ScheduleTask(this, capabilityClient1, messageClient1, 0);
                Executor executor = TaskExecutors.MAIN_THREAD;
                task.addOnSuccessListener(executor, continuation);
                task.addOnFailureListener(executor, new A.c_2(1));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without appModel or a chosen node. Values go in only when present: strings when
     * non-empty, doubles when not NaN, booleans only when true. The watch can therefore tell
     * missing values from defaults. subscribe adds the accent colour and the active flag.
     */
    public final void sendState(boolean subscribe)
    {
        if (appModel == null)
            return;

        if (nodeId == null)
            return;

        // A fresh id is made for each send, so a watch reply carrying "a" can be matched to the
        // send it answers.
        state.title = BaseHandler.generateUuid();
        HashMap<String, Object>m = new HashMap<>();
        m.put("a",state.title);
        int mode = state.mode;
        // Mode 1 is not sent; any mode other than 2 or 3 is rejected.
        if (mode != 1) {
            int modeValue;
            if (mode == 2)
                modeValue = 2;
            else if (mode == 3)
                modeValue = 3;
            else
                throw null;
            m.put("b", modeValue);
        }
        // The kind code is sent only in mode 2.
        if (state.mode == 2) {
            m.put("c", state.kind.code);
        }
        if (state.notes != null && !state.notes.isEmpty())
            m.put("f", state.notes);
        if (state.address != null && !state.address.isEmpty())
            m.put("g", state.address);
        if (state.phone != null && !state.phone.isEmpty())
            m.put("h", state.phone);
        // A non-empty city replaces country and zip, so "j" and "k" are sent only when city is
        // empty.
        if (state.city != null && !state.city.isEmpty()) {
            m.put("i", state.city);
        }
        else {
            if (state.country != null && !state.country.isEmpty())
                m.put("j", state.country);
            if (state.zip != null && !state.zip.isEmpty())
                m.put("k", state.zip);
        }
        if (state.code != null && !state.code.isEmpty())
            m.put("l", state.code);
        // Weight gates "o" and "n", so height is never sent without weight. In the same way,
        // latitude below gates "s", "q" and "r".
        if (!Double.isNaN(state.weight))
        {
            m.put("m", state.weight);
            if (state.verified)
                m.put("o", true);
            if (!Double.isNaN(state.height))
                m.put("n", state.height);
        }
        if (!Double.isNaN(state.latitude)) {
            m.put("p", state.latitude);
            if (state.unit != MeasureUnit.unknown)
                m.put("s", state.unit.code);
            if (state.active)
                m.put("q", true);
            if (!Double.isNaN(state.longitude))
                m.put("r", state.longitude);
        }
        if (state.locked)
            m.put("t", true);
        if (state.hidden)
            m.put("w", true);
        if (state.dirty)
            m.put("x", true);
        if (state.alias != null && !state.alias.isEmpty())
            m.put("y", state.alias);
        if (subscribe) {
            // toHexString gives lowercase digits with no zero padding. 0xFF336699 becomes
            // "#ff336699", and 0x00ABCDEF becomes "#abcdef".
            m.put("u", "#" + Integer.toHexString(ThemeResources.colorAccent));
            if (appModel.isActive)
                m.put("v", true);
        }

        // Each send builds a new client with the same arguments as the message client.
        U0.e_2 client = new U0.e_2(context, q0.e_2.c, 1);
        byte[] msgdata = null;
        String path = Strings.get(R.string.wear_capability_message);

        // Serialisation errors are swallowed. msgdata then holds whatever bytes were written,
        // possibly only the stream header.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(m);
            oos.close();
        }
        catch (Exception ignore) {}
        try {
            msgdata = baos.toByteArray();
            baos.close();
        }
        catch (Exception ignore) {}

        // The send is not awaited, and no result of it is checked here.
        X_2 future = new X_2(client.h, nodeId, path, msgdata);
        client.h.b.d(0, future);
        t0.h_2.k(future, new k1.e_2(14));
    }

    @Override
    public final boolean confirmChange(Action action, Object obj, boolean validateOnly)
    {
        Object owner = action.owner;
        if (owner instanceof TrainingSession) {
            TrainingSession ti = (TrainingSession) owner;
            if (action == ti.onReady) {
                if (messageClient == null)
                    return false;
                if (!validateOnly) {
                    if (appModel.queue.peek() != ti)
                        return false;
                    if (!(obj instanceof ProfileDraft))
                        return false;
                    ProfileDraft state = (ProfileDraft) obj;
                    // Confirmations at 0 ms and 300 ms lead to a single post, of the second draft,
                    // at 800 ms.
                    if (delayHandler != null)
                        delayHandler.removeCallbacksAndMessages(null);
                    delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new CallbackRunnable(this, ti, state, 4), 500);
                }
            }
        }
        if (action.owner instanceof ContainerCoachTrainingRun) {
            ContainerCoachTrainingRun run = (ContainerCoachTrainingRun) action.owner;
            if (action == run.watchStateAction) {
                if (!validateOnly) {
                    String message = "";
                    if (messageClient == null)
                        message = "Wearable.API is not available on this device. (<= 4.2, wear-device not connected, wear-app not installed)";
                    else if (nodeId == null)
                        message = "No node connected";
                    new AlertDialog.Builder(MainActivity.instance)
                            .setTitle("Watch state")
                            .setMessage(message)
                            .setNegativeButton("Close", null)
                            .setPositiveButton("Send last state", new SettingsClickListener(this, 2))
                            .show();
                }
            }
        }
        return true;
    }

    /**
     * Actions are released only when cancel is false, which mirrors onItemChanged.
     */
    @Override
    public final void onItemUpdated(TrainingSession item, boolean cancel) {
        if(!cancel) {
            BaseHandler.release(item.onReady);
        }
        if (item instanceof ContainerCoachTrainingRun) {
            ContainerCoachTrainingRun run = (ContainerCoachTrainingRun) item;
            if(!cancel) {
                BaseHandler.release(run.watchStateAction);
            }
        }
    }

    @Override
    public final void onItemChanged(TrainingSession item, boolean restore) {
        if(!restore) {
            item.onReady = new Action(this, item);
        }
        if (item instanceof ContainerCoachTrainingRun) {
            ContainerCoachTrainingRun run = (ContainerCoachTrainingRun) item;
            if(!restore) {
                run.watchStateAction = new Action(this, run);
            }
        }
    }

    @Override
    public final void a(T0.b capabilityInfo) {
        nodeId = null;
        for (d0 node : (Set<d0>) capabilityInfo.y()) {
            if (node.d) {
                nodeId = node.a;
                TrainingSession current = (TrainingSession) appModel.queue.peek();
                if (current != null && current.onReady != null)
                    current.onReady.refresh();
                sendState(true);
                break;
            }
        }
    }

    /**
     * A message from the watch, registered for in registerListeners: the path is the command and
     * the data a serialised HashMap like the one sendState sends, with "a" the id of the state the
     * watch answers and "e" the heart-rate samples. BackgroundTask handles it on the main thread.
     */
    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        HashMap<String, Object> m = new HashMap<>();
        // Data that does not deserialise to a map leaves it empty.
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(messageEvent.getData()));
            Object data = ois.readObject();
            ois.close();
            if (data instanceof HashMap)
                m = (HashMap<String, Object>) data;
        }
        catch (Exception ignore) {}
        // m.get("a") is null when the data did not deserialise to a map or carries no id.
        new Handler(Looper.getMainLooper()).post(new BackgroundTask(this, messageEvent.getPath(), m, m.get("a"), 1));
    }


    @Override
    public final void destroy() {
        if (capabilityClient != null) {
            String capabilityName = Strings.get(R.string.wear_capability_message);
            if (capabilityName == null) {
                throw new IllegalArgumentException("capability must not be null");
            }
            String path = !capabilityName.startsWith("/") ? "/".concat(capabilityName) : capabilityName;
            r0.k_2 listener = (r0.k_2) t2.d.n(capabilityClient.f, this, "CapabilityListener:".concat(String.valueOf(path))).c;
            Preconditions.checkNotNull(listener, "Key must not be null");
            capabilityClient.c(listener, 24003);
            capabilityClient = null;
        }
        if (messageClient != null) {
            r0.k_2 listener = (r0.k_2) t2.d.n(messageClient.f, this, "MessageListener").c;
            t2.l_2.c(listener, "Key must not be null");
            messageClient.c(listener, 24007);
            messageClient = null;
        }
        super.destroy();
    }

    @Override
    public final void register() {
        super.register();
        boolean register = true;
        // Only the clients are created here. The listeners need a later registerListeners(false).
        registerListeners(register);
    }

    @Override
    public final void deactivate() {
        active = false;
        sendState(true);
    }

    public WearStateHandler(MainController holder, AppState appState, DatabaseHelper dh, Context context) {
        super(holder, appState, dh, context);
        // The watch is told the defaults until the first screen sends its own state.
        state = new ProfileDraft();
    }
}
