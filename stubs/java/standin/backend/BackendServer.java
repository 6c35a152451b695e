// Stand-in for the app's backend (Network.BASE_URL_NETWORKD) and its look-up services (company suggestions,
// places autocomplete, Gravatar profiles): one small in-memory HTTP server on loopback doing the work of every
// endpoint the data layer and the messaging auth call. Point Network.BASE_URL_* at getBaseUrl(...) before
// interactors are built. Backend answers use the envelope {success, message, errors, data} with HTTP 200.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Runs a loopback HttpServer on a free port and maps each request by "METHOD path", with any
 * trailing slash dropped, to a Route; when there is no exact match, it tries the same directory
 * with "*". Every route runs inside the synchronized run method, against in-memory accounts, news,
 * comments, sightings, chats, devices and media. Identity and conversation changes are also passed
 * to a MessagingBridge. Routes under the backend prefix are wrapped in the envelope, so an
 * ApiError comes back as success false with status 200. Any other runtime exception gives a
 * plain-text 500, and an unknown route gives a 404. Every backend route except account creation,
 * sign-in and password reset first finds the caller's account from the Authorization token.
 */
public final class BackendServer {
    /** Service names for getBaseUrl(String). */
    public static final String BACKEND = "api/v1", COMPANIES = "companies", GRAVATAR = "gravatar", PLACES = "places";
    private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    private static final String API = "/" + BACKEND + "/", JSON = "application/json; charset=utf-8";
    private static final String[] PROFILE = {"first_name", "last_name", "for_hire", "industry", "location", "about",
            "avatar", "work_experiences", "studies", "interests", "skills"};
    private static final List<String> REPORT_TYPES = Arrays.asList("IT", "CH", "PI", "NW", "PR", "UK");
    private static final List<String> CONNECTION_TYPES = Arrays.asList("all", "for_hire", "suggested", "missed");

    interface Route {
        JsonElement run(Req r);
    }

    static final class Account {
        String id, email, password, token;
        final JsonObject profile = new JsonObject();
        final Set<String> blocked = new LinkedHashSet<>();
    }

    static final class Post {
        String id, author, header, body;
        Date created = new Date(), active = created;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        String id, author, message;
        Post news;
        final Date created = new Date();
        final Set<String> likes = new LinkedHashSet<>();
    }

    /** A connection: owner's device saw other's device at (lat, lon). */
    static final class Sighting {
        String id, owner, other;
        double lat, lon;
    }

    /** A conversation requested through layer/create. */
    static final class Chat {
        String id, from, to;
        boolean accepted;
    }

    /** An error answer; its list becomes the envelope's errors. */
    static final class ApiError extends RuntimeException {
        final JsonArray errors = new JsonArray();

        ApiError(int code, String message) {
            super(message);
            add(code, message);
        }

        ApiError add(int code, String message) {
            errors.add(obj("code", code, "message", message));
            return this;
        }
    }

    /** One request, and what goes back besides the route's result. */
    static final class Req {
        final HttpExchange ex;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        JsonObject json = new JsonObject();
        String message, type = JSON;
        int status = 200;
        byte[] raw;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toByteArray();
            String text = new String(body, UTF8).trim();
            try {
                if (text.startsWith("{")) json = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                json = new JsonObject(); // unreadable body: its fields count as missing
            }
        }

        String q(String key) {
            return query.get(key);
        }

        int qi(String key, int def) {
            try {
                return Integer.parseInt(query.get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String s(String key) {
            JsonElement v = json.get(key);
            return v == null || v.isJsonNull() ? null : v.getAsString();
        }

        String need(String key) {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError(400, key + ": This field is required.");
            return v;
        }

        /** The {content type, bytes as latin-1} of the multipart part with the given name, or null. */
        String[] part(String name) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            int b = ct == null ? -1 : ct.indexOf("boundary=");
            if (b < 0) return null;
            String boundary = "--" + ct.substring(b + 9).replace("\"", "");
            for (String section : new String(body, LATIN1).split(Pattern.quote(boundary), -1)) {
                int end = section.indexOf("\r\n\r\n");
                if (end < 0 || !section.substring(0, end).contains("name=\"" + name + "\"")) continue;
                String type = "application/octet-stream";
                for (String h : section.substring(0, end).split("\r\n")) {
                    if (h.toLowerCase(Locale.US).startsWith("content-type:")) type = h.substring(13).trim();
                }
                return new String[]{type, section.substring(end + 4, Math.max(end + 4, section.length() - 2))};
            }
            return null;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final MessagingBridge messaging = new MessagingBridge();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Post> news = new LinkedHashMap<>();
    private final Map<String, Reply> comments = new HashMap<>();
    private final List<Sighting> sightings = new ArrayList<>();
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private final Map<String, String[]> devices = new LinkedHashMap<>(); // push id -> {user id, proximity id}
    private final Map<String, JsonObject> gravatars = new HashMap<>(); // md5(email) -> profile
    private final Map<String, String[]> media = new HashMap<>(); // id -> {content type, bytes as latin-1}
    private final Map<String, List<String>> mails = new HashMap<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        api("POST", "users/create", this::createAccount);
        api("POST", "users/login", this::signIn);
        api("GET", "users/reset", this::resetPassword);
        api("POST", "users/change_password", this::changePassword);
        api("POST", "users/update", this::updateUser);
        api("POST", "users/avatar", this::uploadAvatar);
        api("POST", "users/remove_avatar", this::removeAvatar);
        api("GET", "users/info", r -> personJson(account(r, r.q("user_id"))));
        api("POST", "users/register_device", r -> device(r, true));
        api("POST", "users/remove_device", r -> device(r, false));
        api("GET", "users/industry", r -> titles(r, Suggestions.INDUSTRIES));
        api("GET", "educations/search", r -> titles(r, Suggestions.DEGREES));
        api("GET", "interests/defaults", r -> tags(r, "in", Suggestions.INTERESTS, null));
        api("GET", "interests/search", r -> tags(r, "in", Suggestions.INTERESTS, r.q("text")));
        api("GET", "skills/search", r -> tags(r, "sk", Suggestions.SKILLS, r.q("text")));
        api("POST", "news/create", this::createNews);
        api("GET", "news/recents", r -> newsList(r, null));
        api("GET", "news/search", r -> newsList(r, r.q("text") == null ? "" : r.q("text")));
        api("POST", "news/like", r -> likeNews(r, true));
        api("POST", "news/unlike", r -> likeNews(r, false));
        api("POST", "news/remove", this::removeNews);
        api("POST", "news/comment", this::comment);
        api("GET", "news/comments", this::commentList);
        api("POST", "news/like_comment", r -> likeComment(r, true));
        api("POST", "news/unlike_comment", r -> likeComment(r, false));
        api("POST", "news/remove_comment", this::removeComment);
        api("GET", "news/likes_owner", this::likesList);
        api("GET", "connections/list", r -> connections(r, r.q("type"), null));
        api("GET", "connections/search", r -> connections(r, "all", r.q("text") == null ? "" : r.q("text")));
        api("POST", "connections/report", this::reportProximity);
        api("POST", "connections/reset", this::resetConnection);
        api("POST", "layer/auth", this::layerAuth);
        api("POST", "layer/create", this::requestConversation);
        api("POST", "layer/conv_accepted", this::acceptConversation);
        api("POST", "layer/block_user", this::block);
        api("GET", "layer/block_users", r -> blocked(r, true));
        api("GET", "layer/block_list", r -> blocked(r, false));
        api("POST", "abuses/report", this::reportAbuse);
        routes.put("GET /" + COMPANIES + "/suggest", this::companies);
        routes.put("GET /" + COMPANIES + "/logo/*", this::logo);
        routes.put("GET /" + GRAVATAR + "/*", this::gravatar);
        routes.put("GET /" + PLACES + "/json", this::places);
        routes.put("GET /media/*", this::media);
    }

    /** Starts a new, empty server on a free loopback port. */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL of the backend, for Network.BASE_URL_NETWORKD (ends with '/'). */
    public String getBaseUrl() {
        return getBaseUrl(BACKEND);
    }

    /** Base URL of one service: BACKEND, COMPANIES, GRAVATAR or PLACES (ends with '/'). */
    public String getBaseUrl(String service) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + service + "/";
    }

    /** Adds a Gravatar profile for the email (hashed as the app does, unchanged); avatarUrl may be null. */
    public synchronized void putGravatarProfile(String email, String displayName, String avatarUrl) {
        JsonObject entry = obj("id", String.valueOf(gravatars.size() + 1), "hash", md5(email),
                "displayName", displayName, "thumbnailUrl", avatarUrl);
        gravatars.put(md5(email), obj("entry", arr(entry)));
    }

    /** The mails sent to an address (password resets), oldest first. */
    public synchronized List<String> getMails(String email) {
        List<String> sent = mails.get(key(email));
        return sent == null ? new ArrayList<String>() : new ArrayList<>(sent);
    }

    /** The {user id, proximity id} a push device is registered with, or null when it is not. */
    public synchronized String[] getDevice(String pushId) {
        String[] device = devices.get(pushId);
        return device == null ? null : device.clone();
    }

    // ---- Transport and JSON --------------------------------------------------------------------------------------

    private void api(String method, String path, Route route) {
        routes.put(method + " " + API + path, route);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Route route = routes.get(method + " " + path);
        if (route == null) route = routes.get(method + " " + path.substring(0, path.lastIndexOf('/') + 1) + "*");
        try {
            if (route == null) throw new IllegalArgumentException("No route for " + method + " " + path);
            JsonElement out = path.startsWith(API) ? envelope(r, route, path) : run(r, route);
            if (r.raw == null) r.raw = out.toString().getBytes(UTF8);
        } catch (RuntimeException e) {
            r.status = route == null ? 404 : 500;
            r.type = "text/plain";
            r.raw = String.valueOf(e).getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.raw.length == 0 ? -1 : r.raw.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.raw);
        out.close();
    }

    private synchronized JsonElement run(Req r, Route route) {
        return route.run(r);
    }

    /** Runs a backend route: {success, message, errors, data}; errors is never empty when success is false. */
    private JsonObject envelope(Req r, Route route, String path) {
        try {
            JsonElement data = run(r, route);
            return obj("success", true, "message", r.message, "errors", new JsonArray(), "data", data);
        } catch (ApiError e) {
            JsonObject env = obj("success", false, "message", e.getMessage(), "errors", e.errors);
            // The messaging auth reads "error".
            if (path.endsWith("layer/auth")) env.addProperty("error", e.getMessage());
            return env;
        }
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement); null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static String str(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static <T> List<T> page(Req r, List<T> all) {
        int from = Math.min(Math.max(r.qi("offset", 0), 0), all.size()), limit = r.qi("limit", 0);
        return all.subList(from, limit <= 0 ? all.size() : Math.min(all.size(), from + limit));
    }

    private static boolean matches(String query, String... texts) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
        for (String t : texts) if (t != null && t.toLowerCase(Locale.US).contains(q)) return true;
        return false;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(d);
    }

    // ---- Accounts ------------------------------------------------------------------------------------------------

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (key(a.email).equals(key(email))) return a;
        return null;
    }

    /** The account whose token the Authorization header ("Token <token>") carries. */
    private Account me(Req r) {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        for (Account a : accounts.values()) if (auth != null && auth.equals("Token " + a.token)) return a;
        throw new ApiError(401, "Invalid token.");
    }

    /** Another user, for a caller whose token is checked first. */
    private Account account(Req r, String id) {
        me(r);
        Account a = id == null ? null : accounts.get(id);
        if (a == null) throw new ApiError(404, "User not found.");
        return a;
    }

    private JsonElement createAccount(Req r) {
        String email = r.s("email"), password = r.s("password");
        ApiError error = null;
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = new ApiError(400, "Enter a valid email address.");
        } else if (byEmail(email) != null) {
            error = new ApiError(400, "A user with that email already exists.");
        }
        if (password == null || password.length() < 6) {
            String msg = "The password must have at least 6 characters.";
            error = error == null ? new ApiError(400, msg) : error.add(400, msg);
        }
        if (error != null) throw error;
        Account a = new Account();
        a.id = newId();
        a.email = email.trim();
        a.password = password;
        a.token = newId() + newId().substring(0, 16);
        for (String k : new String[]{"first_name", "last_name", "industry", "location", "about"}) {
            a.profile.addProperty(k, "");
        }
        a.profile.addProperty("for_hire", true);
        for (String k : new String[]{"work_experiences", "studies", "interests", "skills"}) {
            a.profile.add(k, new JsonArray());
        }
        if (r.s("gravatar_url") != null) a.profile.add("avatar", photo(newId(), r.s("gravatar_url")));
        accounts.put(a.id, a);
        syncIdentity(a);
        r.message = "Account created";
        return userJson(a);
    }

    private JsonElement signIn(Req r) {
        Account a = byEmail(r.s("email"));
        if (a == null || !a.password.equals(r.s("password"))) {
            throw new ApiError(400, "Unable to log in with provided credentials.");
        }
        return userJson(a);
    }

    /** Mails a new password to the address (see getMails) and makes it the account's password. */
    private JsonElement resetPassword(Req r) {
        Account a = byEmail(r.q("email"));
        if (a == null) throw new ApiError(404, "There is no account with that email.");
        a.password = newId().substring(0, 10);
        if (!mails.containsKey(key(a.email))) mails.put(key(a.email), new ArrayList<String>());
        mails.get(key(a.email)).add("Your new password is " + a.password);
        r.message = "We have sent a new password to " + a.email + ".";
        return null;
    }

    private JsonElement changePassword(Req r) {
        Account a = me(r);
        if (!a.password.equals(r.s("current_password"))) throw new ApiError(400, "The current password is not right.");
        String password = r.need("new_password");
        if (password.length() < 6) throw new ApiError(400, "The password must have at least 6 characters.");
        a.password = password;
        r.message = "Password changed";
        return null;
    }

    /** Sets the profile keys the body has (the app sends Person.toJson; null keys are left out). */
    private JsonElement updateUser(Req r) {
        Account a = me(r);
        for (String k : PROFILE) {
            JsonElement v = r.json.get(k);
            if (v == null || v.isJsonNull()) continue;
            for (JsonElement item : v.isJsonArray() ? v.getAsJsonArray() : arr(v)) {
                if (item.isJsonObject()) withId(item.getAsJsonObject(), k);
            }
            a.profile.add(k, v);
        }
        syncIdentity(a);
        r.message = "Profile updated";
        return userJson(a);
    }

    /** Gives an item without id one: a listed interest or skill its table id, anything else a new one. */
    private static void withId(JsonObject item, String kind) {
        if (item.has("id") && !item.get("id").isJsonNull()) return;
        String id = null;
        if (kind.equals("interests")) id = tableId("in", Suggestions.INTERESTS, str(item, "title"));
        if (kind.equals("skills")) id = tableId("sk", Suggestions.SKILLS, str(item, "title"));
        item.addProperty("id", id != null ? id : newId());
    }

    private static String tableId(String prefix, String[] table, String title) {
        for (int i = 0; i < table.length; i++) if (table[i].equalsIgnoreCase(title)) return prefix + (i + 1);
        return null;
    }

    /** Multipart, one part named "path" holding the image; it is served back under /media/. */
    private JsonElement uploadAvatar(Req r) {
        Account a = me(r);
        String[] part = r.part("path");
        if (part == null || part[1].isEmpty()) throw new ApiError(400, "path: No file was submitted.");
        String id = newId();
        media.put(id, part);
        a.profile.add("avatar", photo(id, "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + id));
        syncIdentity(a);
        r.message = "Avatar uploaded";
        return userJson(a);
    }

    private JsonElement removeAvatar(Req r) {
        Account a = me(r);
        if (a.profile.remove("avatar") == null) throw new ApiError(400, "The profile has no avatar.");
        syncIdentity(a);
        r.message = "Profile avatar removed";
        return null;
    }

    private static JsonObject photo(String id, String path) {
        return obj("id", id, "path", path, "synced", true);
    }

    /** {onesignal_id, brivovan_id?}: a push device, and the proximity id other devices report it by. */
    private JsonElement device(Req r, boolean add) {
        Account a = me(r);
        String device = r.need("onesignal_id"), proximityId = r.s("brivovan_id");
        if (add) {
            for (Iterator<String[]> it = devices.values().iterator(); it.hasNext(); ) {
                if (proximityId != null && proximityId.equals(it.next()[1])) it.remove();
            }
            devices.put(device, new String[]{a.id, proximityId});
        } else {
            String[] known = devices.get(device);
            if (known == null || !known[0].equals(a.id)) throw new ApiError(404, "Unknown device.");
            devices.remove(device);
        }
        r.message = add ? "Device registered" : "Device removed";
        return null;
    }

    private void syncIdentity(Account a) {
        messaging.putIdentity(a.id, displayName(a), avatarPath(a));
    }

    private static String displayName(Account a) {
        return (str(a.profile, "first_name") + " " + str(a.profile, "last_name")).trim();
    }

    private static String avatarPath(Account a) {
        return a.profile.has("avatar") ? str(a.profile.getAsJsonObject("avatar"), "path") : null;
    }

    // ---- Answer shapes -------------------------------------------------------------------------------------------

    private static JsonObject personJson(Account a) {
        JsonObject p = new JsonParser().parse(a.profile.toString()).getAsJsonObject(); // a copy
        p.addProperty("id", a.id);
        return p;
    }

    private static JsonObject userJson(Account a) {
        JsonObject u = personJson(a);
        u.addProperty("email", a.email);
        u.addProperty("token", a.token);
        return u;
    }

    /** Person plus position and company from the current (else the first) work experience. */
    private static JsonObject authorJson(Account a) {
        JsonObject p = personJson(a), job = new JsonObject();
        for (JsonElement e : p.getAsJsonArray("work_experiences")) {
            JsonObject w = e.getAsJsonObject();
            if (job.entrySet().isEmpty() || str(w, "currently_here").equals("true")) job = w;
        }
        p.addProperty("position", str(job, "title"));
        p.addProperty("company", str(job, "company"));
        return p;
    }

    private JsonObject newsJson(Post n, Account viewer) {
        return obj("id", n.id, "likes_count", n.likes.size(), "replies_count", n.replies.size(),
                "liked", n.likes.contains(viewer.id), "header", n.header, "body", n.body,
                "creation_date", date(n.created), "last_activity", date(n.active),
                "user", authorJson(accounts.get(n.author)));
    }

    private JsonObject commentJson(Reply c, Account viewer) {
        return obj("id", c.id, "likes_count", c.likes.size(), "liked", c.likes.contains(viewer.id),
                "message", c.message, "creation_date", date(c.created), "user", authorJson(accounts.get(c.author)));
    }

    // ---- Suggestions and look-ups --------------------------------------------------------------------------------

    private JsonElement titles(Req r, String[] table) {
        me(r);
        JsonArray out = new JsonArray();
        for (String t : table) if (matches(r.q("text"), t)) out.add(obj("title", t));
        return out;
    }

    private JsonElement tags(Req r, String prefix, String[] table, String query) {
        me(r);
        JsonArray out = new JsonArray();
        for (int i = 0; i < table.length; i++) {
            if (matches(query, table[i])) out.add(obj("id", prefix + (i + 1), "title", table[i], "selected", false));
        }
        return out;
    }

    /** Company autocomplete "suggest?query=": a bare array of {name, domain, logo}. */
    private JsonElement companies(Req r) {
        JsonArray out = new JsonArray();
        for (String c : Suggestions.COMPANIES) {
            String[] nameDomain = c.split("\\|");
            if (!matches(r.q("query"), nameDomain[0])) continue;
            out.add(obj("name", nameDomain[0], "domain", nameDomain[1],
                    "logo", getBaseUrl(COMPANIES) + "logo/" + nameDomain[1] + ".png"));
        }
        return out;
    }

    /** A company's logo: a small square PNG in a colour taken from its domain. */
    private JsonElement logo(Req r) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((r.ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        r.raw = out.toByteArray();
        r.type = "image/png";
        return null;
    }

    /** Gravatar profile "<md5(email)>.json": {entry: [{id, ...}]}, or 404 "User not found". */
    private JsonElement gravatar(Req r) {
        String file = r.ex.getRequestURI().getPath().substring(GRAVATAR.length() + 2);
        JsonObject profile = gravatars.get(file.replace(".json", ""));
        if (profile != null) return profile;
        r.status = 404;
        return new JsonPrimitive("User not found");
    }

    /** Places autocomplete "json?input=&key=": {predictions: [{description, place_id}], status}. */
    private JsonElement places(Req r) {
        JsonArray predictions = new JsonArray();
        // Any non-empty key is accepted here, and the predictions come from a fixed list matched
        // by substring. The public Places autocomplete service checks the key and answers
        // REQUEST_DENIED when it is not valid.
        boolean valid = r.q("input") != null && r.q("key") != null && !r.q("key").isEmpty();
        for (String place : valid ? Suggestions.PLACES : new String[0]) {
            if (matches(r.q("input"), place)) predictions.add(obj("description", place, "place_id", md5(place)));
        }
        String status = !valid ? "INVALID_REQUEST" : predictions.size() == 0 ? "ZERO_RESULTS" : "OK";
        return obj("predictions", predictions, "status", status);
    }

    private JsonElement media(Req r) {
        String[] file = media.get(r.ex.getRequestURI().getPath().substring("/media/".length()));
        r.status = file == null ? 404 : 200;
        r.type = file == null || file[0].contains("*") ? "application/octet-stream" : file[0];
        r.raw = file == null ? new byte[0] : file[1].getBytes(LATIN1);
        return null;
    }

    // ---- News and comments ---------------------------------------------------------------------------------------

    private Post post(String id) {
        Post n = id == null ? null : news.get(id);
        if (n == null) throw new ApiError(404, "News not found.");
        return n;
    }

    private Reply reply(String id) {
        Reply c = id == null ? null : comments.get(id);
        if (c == null) throw new ApiError(404, "Comment not found.");
        return c;
    }

    private JsonElement createNews(Req r) {
        Account a = me(r);
        String header = r.s("header"), body = r.s("body");
        ApiError error = null;
        if (header == null || header.trim().isEmpty()) {
            error = new ApiError(400, "header: This field may not be blank.");
        }
        if (body == null || body.trim().isEmpty()) {
            String msg = "body: This field may not be blank.";
            error = error == null ? new ApiError(400, msg) : error.add(400, msg);
        }
        if (error != null) throw error;
        Post n = new Post();
        n.id = newId();
        n.author = a.id;
        n.header = header;
        n.body = body;
        news.put(n.id, n);
        return newsJson(n, a);
    }

    /** Newest first; with a query, only news whose header, body or author name contains it. */
    private JsonElement newsList(Req r, String query) {
        Account a = me(r);
        List<Post> all = new ArrayList<>();
        for (Post n : news.values()) {
            if (query == null || matches(query, n.header, n.body, displayName(accounts.get(n.author)))) all.add(n);
        }
        Collections.reverse(all);
        JsonArray out = new JsonArray();
        for (Post n : page(r, all)) out.add(newsJson(n, a));
        return out;
    }

    private JsonElement likeNews(Req r, boolean like) {
        Account a = me(r);
        Post n = post(r.need("news_id"));
        if (like && !n.likes.add(a.id)) throw new ApiError(1400, "You already like this news.");
        if (!like && !n.likes.remove(a.id)) throw new ApiError(400, "You do not like this news.");
        if (like) n.active = new Date();
        return newsJson(n, a);
    }

    private JsonElement removeNews(Req r) {
        Account a = me(r);
        Post n = post(r.need("news_id"));
        if (!n.author.equals(a.id)) throw new ApiError(403, "Only the author can remove this news.");
        news.remove(n.id);
        for (Reply c : n.replies) comments.remove(c.id);
        r.message = "News removed";
        return null;
    }

    private JsonElement comment(Req r) {
        Account a = me(r);
        Reply c = new Reply();
        c.news = post(r.need("news_id"));
        c.message = r.need("message");
        c.id = newId();
        c.author = a.id;
        c.news.replies.add(c);
        c.news.active = c.created;
        comments.put(c.id, c);
        return commentJson(c, a);
    }

    /** Oldest first. */
    private JsonElement commentList(Req r) {
        Account a = me(r);
        JsonArray out = new JsonArray();
        for (Reply c : page(r, post(r.q("news_id")).replies)) out.add(commentJson(c, a));
        return out;
    }

    private JsonElement likeComment(Req r, boolean like) {
        Account a = me(r);
        Reply c = reply(r.need("comment_id"));
        if (like && !c.likes.add(a.id)) throw new ApiError(1400, "You already like this comment.");
        if (!like && !c.likes.remove(a.id)) throw new ApiError(400, "You do not like this comment.");
        return commentJson(c, a);
    }

    /** By the comment's author or the news' author. */
    private JsonElement removeComment(Req r) {
        Account a = me(r);
        Reply c = reply(r.need("comment_id"));
        if (!c.author.equals(a.id) && !c.news.author.equals(a.id)) {
            throw new ApiError(403, "Only the author can remove this comment.");
        }
        c.news.replies.remove(c);
        comments.remove(c.id);
        r.message = "Comment removed";
        return null;
    }

    /** [{user: Person}] of the news' likers, in like order. */
    private JsonElement likesList(Req r) {
        me(r);
        JsonArray out = new JsonArray();
        for (String id : page(r, new ArrayList<>(post(r.q("news_id")).likes))) {
            out.add(obj("user", personJson(accounts.get(id))));
        }
        return out;
    }

    // ---- Connections, conversations, blocks, reports -------------------------------------------------------------

    /**
     * The people the caller's device saw, most recent first, without the ones the caller blocked. type: all,
     * for_hire (they are for hire), suggested (they share an interest), missed (no conversation requested yet).
     */
    private JsonElement connections(Req r, String type, String query) {
        Account a = me(r);
        if (!CONNECTION_TYPES.contains(type)) throw new ApiError(400, "type: Unknown connection type.");
        List<Sighting> all = new ArrayList<>();
        for (Sighting s : sightings) {
            Account o = accounts.get(s.other);
            if (!s.owner.equals(a.id) || a.blocked.contains(o.id)) continue;
            boolean keep = type.equals("all")
                    || (type.equals("for_hire") && str(o.profile, "for_hire").equals("true"))
                    || (type.equals("suggested") && sharesInterest(a, o))
                    || (type.equals("missed") && chatsOf(a.id, o.id).isEmpty());
            JsonObject p = authorJson(o);
            if (keep && (query == null || matches(query, displayName(o), str(p, "industry"), str(p, "location"),
                    str(p, "position"), str(p, "company")))) {
                all.add(s);
            }
        }
        Collections.reverse(all);
        JsonArray out = new JsonArray();
        for (Sighting s : page(r, all)) {
            out.add(obj("id", s.id, "location", obj("lat", s.lat, "lon", s.lon),
                    "other_user", personJson(accounts.get(s.other))));
        }
        return out;
    }

    private static boolean sharesInterest(Account a, Account b) {
        for (JsonElement x : a.profile.getAsJsonArray("interests")) {
            for (JsonElement y : b.profile.getAsJsonArray("interests")) {
                JsonObject i = x.getAsJsonObject(), j = y.getAsJsonObject();
                if (str(i, "id").equals(str(j, "id")) || str(i, "title").equalsIgnoreCase(str(j, "title"))) return true;
            }
        }
        return false;
    }

    private List<Chat> chatsOf(String u1, String u2) {
        List<Chat> out = new ArrayList<>();
        for (Chat c : chats.values()) {
            if ((c.from.equals(u1) && c.to.equals(u2)) || (c.from.equals(u2) && c.to.equals(u1))) out.add(c);
        }
        return out;
    }

    /** {brivovan_id, location}: records the sighting and answers the person who registered that proximity id. */
    private JsonElement reportProximity(Req r) {
        Account a = me(r);
        String proximityId = r.need("brivovan_id"), owner = null;
        for (String[] d : devices.values()) if (proximityId.equals(d[1])) owner = d[0];
        if (owner == null) throw new ApiError(404, "Unknown device.");
        if (owner.equals(a.id)) throw new ApiError(400, "That is your own device.");
        Sighting s = new Sighting();
        s.id = newId();
        for (Iterator<Sighting> it = sightings.iterator(); it.hasNext(); ) {
            Sighting old = it.next();
            if (old.owner.equals(a.id) && old.other.equals(owner)) {
                s.id = old.id;
                it.remove();
            }
        }
        s.owner = a.id;
        s.other = owner;
        JsonObject location = r.json.getAsJsonObject("location");
        if (location != null) {
            s.lat = location.get("lat").getAsDouble();
            s.lon = location.get("lon").getAsDouble();
        }
        sightings.add(s);
        return personJson(accounts.get(owner));
    }

    /** Forgets the conversations between the caller and the other user (deleted in messaging too). */
    private JsonElement resetConnection(Req r) {
        Account other = account(r, r.need("other_user_id")), a = me(r);
        for (Chat c : chatsOf(a.id, other.id)) {
            chats.remove(c.id);
            messaging.delete(c.id);
        }
        r.message = "Connection reset";
        return null;
    }

    /** {nonce, display_name?, avatar_url?}: {identity_token} the messaging client accepts for the caller. */
    private JsonElement layerAuth(Req r) {
        Account a = me(r);
        String nonce = r.need("nonce");
        messaging.putIdentity(a.id, r.s("display_name") != null ? r.s("display_name") : displayName(a),
                r.s("avatar_url") != null ? r.s("avatar_url") : avatarPath(a));
        return obj("identity_token", messaging.identityToken(a.id, nonce));
    }

    /** {other_user_id, initial_message}: a conversation starting with the request message. */
    private JsonElement requestConversation(Req r) {
        Account other = account(r, r.need("other_user_id")), a = me(r);
        if (other == a) throw new ApiError(400, "You can't start a conversation with yourself.");
        if (a.blocked.contains(other.id) || other.blocked.contains(a.id)) {
            throw new ApiError(403, "You can't start a conversation with this user.");
        }
        syncIdentity(a);
        syncIdentity(other);
        Chat c = new Chat();
        String message = r.s("initial_message") == null ? "" : r.s("initial_message");
        c.id = messaging.requestConversation(a.id, other.id, message);
        c.from = a.id;
        c.to = other.id;
        chats.put(c.id, c);
        return obj("conversation_url", c.id);
    }

    /** {other_user_id, conversation_id}: the invited user accepts; sets the conversation_accepted metadata. */
    private JsonElement acceptConversation(Req r) {
        Account a = me(r);
        Chat c = chats.get(r.need("conversation_id"));
        if (c == null) throw new ApiError(404, "Conversation not found.");
        if (!c.to.equals(a.id) || !c.from.equals(r.need("other_user_id"))) {
            throw new ApiError(403, "Only the invited user can accept this conversation.");
        }
        if (!c.accepted) messaging.accept(c.id);
        c.accepted = true;
        r.message = "Conversation accepted";
        return null;
    }

    /** {user_id, block}: block (true or absent) or unblock (false). */
    private JsonElement block(Req r) {
        Account other = account(r, r.need("user_id")), a = me(r);
        if (other == a) throw new ApiError(400, "You can't block yourself.");
        boolean block = r.s("block") == null || r.json.get("block").getAsBoolean();
        if (block) a.blocked.add(other.id);
        else a.blocked.remove(other.id);
        r.message = block ? "User blocked" : "User unblocked";
        return obj("user_id", other.id, "block", block);
    }

    /** The caller's blocked users: [{user: PersonBasicInfo}], or [{user_id}] for the conversations screen. */
    private JsonElement blocked(Req r, boolean full) {
        JsonArray out = new JsonArray();
        for (String id : me(r).blocked) out.add(full ? obj("user", authorJson(accounts.get(id))) : obj("user_id", id));
        return out;
    }

    /** {reported_user, type, object_id}: answered back as a report. */
    private JsonElement reportAbuse(Req r) {
        Account reported = account(r, r.need("reported_user")), a = me(r);
        String type = r.need("type");
        if (!REPORT_TYPES.contains(type)) throw new ApiError(400, "type: Unknown report type.");
        JsonObject report = obj("id", newId(), "reporter", a.id, "reported_user", reported.id, "type", type,
                "object_id", r.s("object_id"));
        r.message = "Report received";
        return report;
    }
}
