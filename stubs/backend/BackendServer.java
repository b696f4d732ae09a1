// Stand-in for the app's backend service, which can't be had: a small HTTP server of this project
// on a loopback port, kept in memory. It takes the multipart POSTs of RequestDispatcher (part
// "Request" = the JSON of one request or of a RequestList batch, part "File" = an upload) at
// /Interface and the tracking rows at /6cc33852, and answers each request class with its response
// class, built only from what the app sent and what earlier requests stored. Uploaded files come
// back raw for a RequestFile and at <url>/files/<id>; the catalogue's media, which it has no copy
// of, come as placeholders (media()).
//
// Answering one more request class is one public method named after it, taking a Call and
// returning the answer (see RequestFile below, or AccountAnswers.RequestUser), here or in one
// of the AREAS classes (each built with this server); a class without such a method is refused
// (HTTP 400).
package backend;

import app.training.AppConfig;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {
    /** The server that start() opened last. */
    public static BackendServer running;

    public final HttpServer http;
    /** Base address, e.g. http://127.0.0.1:40123; the app's AppConfig.serverUrl. */
    public final String url;
    public final Gson gson = new Gson();
    /** Builds older than minimumBuild get status 9 (update required), older than latestBuild status 12 (update hint); null checks nothing. */
    public String minimumBuild;
    public String latestBuild;

    // The store.
    /** Accounts by their token (the UserIdentifier the app sends). */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, StoredFile> files = new LinkedHashMap<>();
    /** Feed entries, each with its "Likes" and "Comments" lists. */
    public final List<Map<String, Object>> feed = new ArrayList<>();
    /** Tracking rows: session, user, device, timestamp, action, data. */
    public final List<Map<String, Object>> trackings = new ArrayList<>();
    /** ClassIdentifier of each request received, in order; a batch counts once, as RequestList. */
    public final List<String> received = new ArrayList<>();
    public int lastId;
    public final Random random = new Random();
    /** Classes of this package that answer the request classes of one part of the app each. */
    public static final String[] AREAS = {"AccountAnswers", "TestsAnswers", "CoachAnswers", "FeedAnswers",
            "ChallengesAnswers", "SettingsAnswers", "StoreAnswers", "ServicesAnswers"};
    public final List<Object> areas = new ArrayList<>();

    public static final class Account {
        public int id;
        public String token, mail, password;
        /** The code last sent to the user's mail (to confirm the account or reset the password). */
        public String code;
        public boolean confirmed;
        /** The profile (the User of RequestUserUpdate) and the rest each area stores. */
        public final Map<String, Object> user = new LinkedHashMap<>();
        public final Map<String, Object> settings = new LinkedHashMap<>();
        public final Map<String, Object> notifications = new LinkedHashMap<>();
        public final Set<Integer> follows = new LinkedHashSet<>();
        public final List<Map<String, Object>> tests = new ArrayList<>();
        public final List<Map<String, Object>> coachResults = new ArrayList<>();
        public final List<Map<String, Object>> challengeResults = new ArrayList<>();
        public final List<Map<String, Object>> purchases = new ArrayList<>();
    }

    public static final class StoredFile {
        public int id;
        public String name, extension, type, hash;
        public byte[] bytes;
    }

    /** One request: its values, the account of its UserIdentifier (null when none was sent) and its upload. */
    public static final class Call {
        public Map<String, Object> values;
        public Account account;
        public StoredFile upload;

        public Object get(String key) {
            return values.get(key);
        }
    }

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Opens a server on a free loopback port (or BACKEND_PORT) and points the app at it; returns
     * the base address.
     */
    public static String start() throws IOException {
        running = new BackendServer(Integer.getInteger("BACKEND_PORT", 0));
        AppConfig.serverUrl = running.url;
        System.setProperty("BACKEND_URL", running.url);
        return running.url;
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the server alone until the process ends: java backend.BackendServer (port from BACKEND_PORT). */
    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in at " + start());
    }

    // --- protocol ---

    public void exchange(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            Object answer;
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    answer = file(Integer.valueOf(path.substring(7)));
                } else {
                    Map<String, StoredFile> parts = parts(exchange.getRequestBody().readAllBytes(), exchange.getRequestHeaders().getFirst("Content-Type"));
                    Map<String, Object> request = gson.fromJson(new String(parts.get("Request").bytes, StandardCharsets.UTF_8), Map.class);
                    answer = path.endsWith("/6cc33852") ? track(request) : path.endsWith("/Interface") ? answer(request, parts.get("File")) : null;
                }
            }
            if (answer == null) {
                throw new Refused(404, "no such address " + path);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused refused) {
            code = refused.code;
            body = refused.getMessage().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } catch (RuntimeException e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A request or a RequestList: status 9 for a build under minimumBuild, 11 for a UserIdentifier
     * that names no account, else the answer of each request (ResponseList for a batch), with 12
     * for a build under latestBuild.
     */
    public Object answer(Map<String, Object> request, StoredFile upload) {
        String identifier = (String) request.get("ClassIdentifier");
        received.add(identifier);
        String build = (String) request.get("ApplicationBuild");
        if (minimumBuild != null && older(build, minimumBuild)) {
            return status(9, "Build " + build + " is older than " + minimumBuild + ".");
        }
        Object token = request.get("UserIdentifier");
        if (token != null && !accounts.containsKey(token)) {
            return status(11, null);
        }
        Account account = token != null ? accounts.get(token) : null;
        Map<String, Object> answer;
        if ("RequestList".equals(identifier)) {
            List<Object> responses = new ArrayList<>();
            for (Map<String, Object> each : (List<Map<String, Object>>) request.get("Requests")) {
                // The batch's device sent each of its requests.
                each.putIfAbsent("DeviceIdentifier", request.get("DeviceIdentifier"));
                responses.add(answerOne(each, account, null));
            }
            answer = response("ResponseList");
            answer.put("Responses", responses);
        } else {
            Object one = answerOne(request, account, upload);
            if (!(one instanceof Map)) {
                return one;
            }
            answer = (Map<String, Object>) one;
        }
        if (latestBuild != null && older(build, latestBuild) && ((Number) answer.getOrDefault("StatusCode", 0)).intValue() == 0) {
            answer.put("StatusCode", 12);
            answer.put("StatusMessage", "Build " + latestBuild + " is out.");
        }
        return answer;
    }

    public Object answerOne(Map<String, Object> request, Account account, StoredFile upload) {
        String identifier = (String) request.get("ClassIdentifier");
        Object token = request.get("UserIdentifier");
        Call call = new Call();
        call.values = request;
        call.account = token != null ? accounts.get(token) : account;
        call.upload = upload;
        if (token != null && call.account == null) {
            return status(11, null);
        }
        Object answer;
        try {
            Object target = answererOf(identifier);
            answer = target.getClass().getMethod(identifier, Call.class).invoke(target, call);
        } catch (NoSuchMethodException e) {
            throw new Refused(400, "no answer for " + identifier);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Answer) {
                return ((Answer) e.getCause()).answer;
            }
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (answer instanceof Map) {
            ((Map<String, Object>) answer).putIfAbsent("Timestamp", System.currentTimeMillis() / 1000.0);
            // An area may flag any answer (e.g. that the user's progress changed): answered(Call, Map).
            for (Object area : areas) {
                try {
                    area.getClass().getMethod("answered", Call.class, Map.class).invoke(area, call, answer);
                } catch (NoSuchMethodException e) {
                    // that area flags nothing
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return answer;
    }

    /** This server or the area object that has a method for the request class. */
    public Object answererOf(String identifier) throws NoSuchMethodException {
        if (areas.isEmpty()) {
            for (String name : AREAS) {
                try {
                    areas.add(Class.forName("backend." + name).getConstructor(BackendServer.class).newInstance(this));
                } catch (ClassNotFoundException e) {
                    // that part answers nothing yet
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (Object target : areas) {
            try {
                target.getClass().getMethod(identifier, Call.class);
                return target;
            } catch (NoSuchMethodException e) {
                // not this one
            }
        }
        getClass().getMethod(identifier, Call.class);
        return this;
    }

    /** The rows of a RequestTracking: sessions ("1") with their actions ("3"). */
    public Object track(Map<String, Object> request) {
        received.add((String) request.get("ClassIdentifier"));
        for (Map<String, Object> session : (List<Map<String, Object>>) request.get("1")) {
            for (Map<String, Object> action : (List<Map<String, Object>>) session.get("3")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("session", session.get("1"));
                row.put("user", session.get("2"));
                row.put("device", request.get("DeviceIdentifier"));
                row.put("timestamp", action.get("1"));
                row.put("action", action.get("2"));
                row.put("data", action.get("3"));
                trackings.add(row);
            }
        }
        return status(0, null);
    }

    public Object file(Integer id) {
        StoredFile file = files.get(id);
        if (file == null) {
            byte[] media = media(id);
            if (media == null) {
                throw new Refused(404, "no file " + id);
            }
            return media;
        }
        return file.bytes;
    }

    /**
     * A file of the catalogue's media (data/tests_files.json), which this stand-in has no copy of:
     * a placeholder of its type, a picture of one colour or the app's placeholder video; null for
     * an id the catalogue doesn't name.
     */
    public static byte[] media(int id) {
        Path assets = Paths.get(System.getProperty("user.dir"), "src", "main");
        try {
            List<Map<String, Object>> media = new Gson().fromJson(Files.readString(assets.resolve("assets/data/tests_files.json")), List.class);
            for (Map<String, Object> each : media) {
                if (((Number) each.get("id")).intValue() != id) {
                    continue;
                }
                if ("video".equals(each.get("type"))) {
                    return Files.readAllBytes(assets.resolve("res/raw/intro_video.mp4"));
                }
                BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = picture.createGraphics();
                graphics.setColor(new Color(0x5C7A89));
                graphics.fillRect(0, 0, 64, 64);
                graphics.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", out);
                return out.toByteArray();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    // --- answers, one method per request class ---

    /** The raw bytes of a stored file (Width would ask for a smaller copy: the original is sent). */
    public Object RequestFile(Call call) {
        return file(((Number) call.get("Id")).intValue());
    }

    // --- helpers ---

    public Account signedIn(Call call) {
        if (call.account == null) {
            throw new Answer(status(1, call.get("ClassIdentifier") + " needs a signed-in user."));
        }
        return call.account;
    }

    /** ResponseUser: the account and its stored profile, with the photo's file. */
    public Map<String, Object> user(Account account) {
        Map<String, Object> answer = response("ResponseUser");
        answer.putAll(account.user);
        answer.put("Id", account.id);
        answer.put("Identifier", account.token);
        answer.put("Mail", account.mail);
        answer.put("IsConfirmed", account.confirmed);
        Object photo = account.user.get("PhotoId");
        if (photo != null && files.containsKey(((Number) photo).intValue())) {
            answer.put("Files", new ArrayList<>(List.of(describe(files.get(((Number) photo).intValue())))));
        }
        return answer;
    }

    public StoredFile store(StoredFile upload) {
        upload.id = ++lastId;
        String name = upload.name != null ? upload.name : "";
        upload.extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        upload.type = Arrays.asList("jpg", "jpeg", "png", "gif", "webp").contains(upload.extension) ? "image" : Arrays.asList("mp4", "mov").contains(upload.extension) ? "video" : "file";
        try {
            StringBuilder hash = new StringBuilder();
            for (byte each : MessageDigest.getInstance("SHA-1").digest(upload.bytes)) {
                hash.append(String.format("%02x", each));
            }
            upload.hash = hash.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        files.put(upload.id, upload);
        return upload;
    }

    public Map<String, Object> describe(StoredFile file) {
        Map<String, Object> described = response("File");
        described.put("Id", file.id);
        described.put("Type", file.type);
        described.put("Hash", file.hash);
        described.put("Extension", file.extension);
        described.put("Size", file.bytes.length);
        return described;
    }

    public static Map<String, Object> response(String classIdentifier) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ClassIdentifier", classIdentifier);
        return answer;
    }

    public static Map<String, Object> status(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("StatusCode", code);
        if (message != null) {
            answer.put("StatusMessage", message);
        }
        return answer;
    }

    /** Whether build (e.g. "3.7.1.173") is older than other (e.g. "3.8"); no build counts as older. */
    public static boolean older(String build, String other) {
        if (build == null) {
            return true;
        }
        String[] a = build.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The parts of a multipart/form-data body by name; a part's filename goes to name. */
    public static Map<String, StoredFile> parts(byte[] body, String contentType) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new Refused(400, "no multipart/form-data body");
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, StoredFile> parts = new HashMap<>();
        // The first delimiter has no line break before it.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (at >= -2) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, blank, start);
            int next = indexOf(body, delimiter, headersEnd + blank.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[^e]name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            StoredFile part = new StoredFile();
            part.name = fileName.find() ? fileName.group(1) : null;
            part.bytes = Arrays.copyOfRange(body, headersEnd + blank.length, next);
            parts.put(name.find() ? name.group(1) : "", part);
            at = next;
        }
        if (!parts.containsKey("Request")) {
            throw new Refused(400, "no part named Request");
        }
        return parts;
    }

    public static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Ends a request with an HTTP error. */
    public static final class Refused extends RuntimeException {
        public final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Ends a request class's method early with this answer (e.g. a refusal with its status). */
    public static final class Answer extends RuntimeException {
        public final Map<String, Object> answer;

        public Answer(Map<String, Object> answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }
}
