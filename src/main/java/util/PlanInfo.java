package util;

import android.os.Handler;
import android.os.Looper;

import app.api.CallbackRunnable;
import app.api.ProgressUpdater;
import app.api.RequestDispatcher;
import data.ResponseData;
import data.ResponseListener;
import de.belrilia.android.controller.InterfaceHandler;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestFeeds;
import de.belrilia.android.valueObjects.RequestFeedsComments;
import de.belrilia.android.valueObjects.RequestFeedsLikes;
import de.belrilia.android.valueObjects.RequestFile;
import de.belrilia.android.valueObjects.RequestProfile;
import de.belrilia.android.valueObjects.RequestUser;
import de.belrilia.android.valueObjects.ResponseFiles;
import de.priverix.ftcore.FTResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend protocol's plumbing; kind tells the use. Kind 5 is the dispatcher's serializer:
 * toTree and fromTree turn protocol objects into JSON trees (maps, lists and plain values, each
 * object tagged with its ClassIdentifier) and back. Kind 2 is the HTTP callback of one sent
 * request: it hands the answer, or the failure, to the dispatcher on the main thread, and writes
 * the body of a file request to the request's file with progress.
 */
public final class PlanInfo implements Callback {
    public final int kind;
    public Object gson;
    public ResponseListener listener;
    public final RequestDispatcher dispatcher;
    public final RequestBase request;

    /**
     * Protocol classes by ClassIdentifier: the batch and base answers, and every class that a
     * sent object declares, nests or inherits.
     */
    public static final Map<String, Class> classes = new HashMap<>();
    public static final Set<Class> registered = new HashSet<>();

    static {
        register(InterfaceHandler.class);
        register(ResponseFiles.class);
        // A voucher code's answer names its referrer as a ResponseProfile.
        register(RequestProfile.class);
        // An entry's answer holds the entry, its comments, likes and users in these classes.
        register(RequestFeeds.class);
        register(RequestFeedsComments.class);
        register(RequestFeedsLikes.class);
        register(RequestUser.class);
    }

    public PlanInfo(int kind) {
        this.kind = kind;
        // Values set to null are sent as null (a setting deleted, StatisticsHandler's TrainingId).
        this.gson = new GsonBuilder().serializeNulls().create();
        this.dispatcher = null;
        this.request = null;
    }

    public PlanInfo(RequestDispatcher dispatcher, int kind, RequestBase request) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.request = request;
    }

    public static synchronized void register(Class type) {
        for (Class each = type; each != null && each != Object.class; each = each.getSuperclass()) {
            if (!registered.add(each)) {
                return;
            }
            if (ResponseData.class.isAssignableFrom(each)) {
                classes.put(each.getSimpleName(), each);
            }
            for (Class nested : each.getDeclaredClasses()) {
                register(nested);
            }
            if (each.getEnclosingClass() != null) {
                register(each.getEnclosingClass());
            }
        }
    }

    /**
     * A protocol object becomes a map of its values with its ClassIdentifier (the one already set,
     * else its simple class name); lists and maps are converted item by item.
     */
    public static Object toTree(Object value) {
        if (value instanceof ResponseData) {
            ResponseData data = (ResponseData) value;
            register(data.getClass());
            Map<String, Object> tree = new LinkedHashMap<>();
            if (data.values != null) {
                for (Map.Entry<String, Object> entry : data.values.entrySet()) {
                    tree.put(entry.getKey(), toTree(entry.getValue()));
                }
            }
            if (tree.get("ClassIdentifier") == null) {
                tree.put("ClassIdentifier", data.getClass().getSimpleName());
            }
            return tree;
        }
        if (value instanceof List) {
            List<Object> tree = new ArrayList<>();
            for (Object each : (List) value) {
                tree.add(toTree(each));
            }
            return tree;
        }
        if (value instanceof Map) {
            Map<Object, Object> tree = new LinkedHashMap<>();
            for (Map.Entry each : ((Map<Object, Object>) value).entrySet()) {
                tree.put(each.getKey(), toTree(each.getValue()));
            }
            return tree;
        }
        return value;
    }

    /**
     * A map with a known ClassIdentifier becomes that protocol object; the outermost map becomes
     * an FTResponse when it names none. Numbers stay as Gson reads them (Double).
     */
    public Object fromTree(Object tree) {
        return convert(tree, true);
    }

    public static Object convert(Object tree, boolean outermost) {
        if (tree instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object each : (List) tree) {
                list.add(convert(each, false));
            }
            return list;
        }
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<Object, Object> map = (Map<Object, Object>) tree;
        Object identifier = map.get("ClassIdentifier");
        Class type;
        synchronized (PlanInfo.class) {
            type = identifier != null ? classes.get(identifier.toString()) : null;
        }
        if (type == null && outermost) {
            type = FTResponse.class;
        }
        ResponseData data = null;
        if (type != null) {
            try {
                data = (ResponseData) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                data = outermost ? new FTResponse() : null;
            }
        }
        if (data == null) {
            Map<Object, Object> plain = new LinkedHashMap<>();
            for (Map.Entry each : map.entrySet()) {
                plain.put(each.getKey(), convert(each.getValue(), false));
            }
            return plain;
        }
        for (Map.Entry each : map.entrySet()) {
            data.setValue(convert(each.getValue(), false), String.valueOf(each.getKey()));
        }
        return data;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this, request, e, 0));
    }

    @Override
    public void onResponse(Call call, Response response) {
        Handler main = new Handler(Looper.getMainLooper());
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            if (request instanceof RequestFile) {
                RequestFile fileRequest = (RequestFile) request;
                writeFile(body, fileRequest, main);
                main.post(new CallbackRunnable(this, fileRequest, request));
            } else {
                main.post(new CallbackRunnable(this, request, body.string(), 2));
            }
        } catch (IOException e) {
            onFailure(call, e);
        }
    }

    /**
     * Progress goes out in steps of a hundredth when the length is known. The body goes to
     * "<file>.download" first and takes the file's name once complete, so that an unfinished
     * download never counts as cached.
     */
    public static void writeFile(ResponseBody body, RequestFile request, Handler main) throws IOException {
        File target = request.file;
        File partial = new File(target.getPath() + ".download");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long length = body.contentLength();
        long written = 0;
        int reported = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                written += count;
                if (length > 0) {
                    int percent = (int) (written * 100 / length);
                    if (percent > reported && percent < 100) {
                        reported = percent;
                        main.post(new ProgressUpdater(request, percent / 100.0));
                    }
                }
            }
        }
        if (!partial.renameTo(target)) {
            throw new IOException("Cannot keep " + target);
        }
    }
}
