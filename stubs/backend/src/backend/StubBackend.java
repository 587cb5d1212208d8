// Stand-in for the event backend (replaces the app's REST API below /v1 and the Piwik statistics endpoint) on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The event backend the app's MEventsAPI calls, for event 2 only, built from stubs/backend/event.sql
 * (another file through the system property backend.sql). State lives in memory for the life of the instance.
 */
public final class StubBackend {
    static final int EVENT_ID = 2;

    /** A request that is answered with an error: {"error": message} and a 4xx status. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final EventData event;
    private final People people;
    private final Community community;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile int brokenDownload;

    private StubBackend(int port, ZoneId zone) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Class.forName("org.sqlite.JDBC");
        event = new EventData(new File(System.getProperty("backend.sql", "stubs/backend/event.sql")),
                "http://127.0.0.1:" + server.getAddress().getPort(), zone);
        people = new People(event);
        community = new Community(event, people);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port); session dates are laid out in the JVM's default time zone. */
    public static StubBackend start(int port) {
        return start(port, ZoneId.systemDefault());
    }

    /** As start(port), with the time zone in which the sample sessions' wall times are written. */
    public static StubBackend start(int port, ZoneId zone) {
        try {
            return new StubBackend(port, zone);
        } catch (Exception e) {
            throw new IllegalStateException("stub backend did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiBase() {
        return "http://127.0.0.1:" + port() + "/v1";
    }

    public String statisticsUrl() {
        return "http://127.0.0.1:" + port() + "/piwik.php";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println(b.apiBase());
        System.out.println(b.statisticsUrl());
    }

    // ---- for tests

    /** Every request URI (path?query) that reached /piwik.php, in order. */
    public List<String> statisticHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** Every request as "METHOD uri -> status", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Makes the event database newer: the next PUT /events/2/sqlite.json answers a later timestamp. */
    public void touchDatabase() {
        Instant now = Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
        event.timestamp = now.isAfter(event.timestamp) ? now : event.timestamp.plusSeconds(1);
    }

    /** The next GET /events/2/sqlite answers this status and only the first half of the zip: a broken download. */
    public void breakNextDownload(int status) {
        brokenDownload = status;
    }

    /** The timestamp PUT /events/2/sqlite.json answers (ISO-8601 with offset). */
    public String databaseTimestamp() {
        return event.iso(event.timestamp);
    }

    /** Time to live of access tokens created from now on (default 24 h; zero or negative gives expired tokens). */
    public void setTokenTtl(Duration ttl) {
        people.tokenTtl = ttl;
    }

    /** Registers an account as POST /users.json would; answers its user id. */
    public int registerUser(String email, String password, String firstname, String surname) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("email", email);
        f.put("password", password);
        f.put("firstname", firstname);
        f.put("surname", surname);
        return people.register(f).id;
    }

    /** Puts a message from one user (account or author id) to another; answers its id. */
    public int sendMessage(int fromUserId, int toUserId, String title, String content) {
        synchronized (community) {
            return community.addMessage(community.nextMessageId(), fromUserId, toUserId, title, content, null).id;
        }
    }

    /** The favourites of a user as GET /favourites.json lists them. */
    public List<JsonObject> favourites(int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : community.favourites(EVENT_ID, userId, true, 0, 1)) list.add(e.getAsJsonObject());
        return list;
    }

    /** All messages with both parties' state: id, from_user_id, to_user_id, title, content, reply_to, opened, deleted/permanent_deleted per side. */
    public List<JsonObject> messages() {
        List<JsonObject> list = new ArrayList<>();
        synchronized (community) {
            for (Community.Message m : community.messages) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("from_user_id", m.from);
                o.addProperty("to_user_id", m.to);
                o.addProperty("title", m.title);
                o.addProperty("content", m.content);
                o.add("reply_to", m.replyTo == null ? JsonNull.INSTANCE : new JsonPrimitive(m.replyTo));
                o.addProperty("opened", m.opened);
                o.addProperty("recipient_deleted", m.toDeleted);
                o.addProperty("recipient_permanent_deleted", m.toGone);
                o.addProperty("sender_deleted", m.fromDeleted);
                o.addProperty("sender_permanent_deleted", m.fromGone);
                list.add(o);
            }
        }
        return list;
    }

    /** All comments (both kinds): id, kind (contentsession|resource), target_id, user_id, text. */
    public List<JsonObject> comments() {
        List<JsonObject> list = new ArrayList<>();
        synchronized (community) {
            for (Community.Comment c : community.comments) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("kind", c.kind);
                o.addProperty("target_id", c.targetId);
                o.addProperty("user_id", c.userId);
                o.addProperty("text", c.text);
                list.add(o);
            }
        }
        return list;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String uri = ex.getRequestURI().toString();
        int status;
        try {
            status = route(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), params(ex));
        } catch (Fail f) {
            status = json(ex, f.status, error(f.getMessage()));
        } catch (RuntimeException e) {
            status = json(ex, 500, error(String.valueOf(e)));
        }
        requests.add(ex.getRequestMethod() + " " + uri + " -> " + status);
        ex.close();
    }

    private int route(HttpExchange ex, String r, Map<String, String> p) throws IOException {
        Matcher m;
        if (r.equals("GET /piwik.php")) {
            hits.add(ex.getRequestURI().toString());
            // This only records the URI and answers 200 with an empty body. A real Piwik tracker
            // endpoint stores the visit and, by default, answers with a 1x1 transparent GIF image.
            return send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
        }
        if ((m = match(r, "GET /images/(\\w+)/(\\d+)\\.(?:png|jpg)")) != null) {
            byte[] img = event.image(m.group(1), Integer.parseInt(m.group(2)));
            if (img == null) throw new Fail(404, "no image " + r);
            return send(ex, 200, "abstracts".equals(m.group(1)) ? "image/jpeg" : "image/png", img);
        }
        if (r.equals("GET /player")) return html(ex, "Player: " + String.valueOf(p.get("file")).replace("<", "&lt;"));
        if ((m = match(r, "GET /evaluation/(\\d+)")) != null) return html(ex, "Evaluation of session " + m.group(1));
        if ((m = match(r, "PUT /v1/events/(\\d+)/sqlite\\.json")) != null) {
            eventId(m.group(1));
            return json(ex, 200, new JsonPrimitive(databaseTimestamp()));
        }
        if ((m = match(r, "GET /v1/events/(\\d+)/sqlite")) != null) {
            eventId(m.group(1));
            int broken = brokenDownload;
            brokenDownload = 0;
            return broken == 0 ? send(ex, 200, "application/zip", event.zip)
                    : send(ex, broken, "application/zip", java.util.Arrays.copyOf(event.zip, event.zip.length / 2));
        }
        if (r.equals("GET /v1/floors.json")) {
            List<JsonElement> list = new ArrayList<>();
            int eventId = toInt(p.get("event_id"), "event_id");
            for (JsonObject f : event.floors.values()) if (f.get("event_id").getAsInt() == eventId) list.add(f);
            return json(ex, 200, Community.page(list, intOr(p, "per_page", 25), intOr(p, "page", 1)));
        }
        if (r.equals("POST /v1/users.json")) return json(ex, 201, people.accountJson(people.register(p)));
        if (r.equals("POST /v1/logins.json")) return json(ex, 200, people.login(p.get("email"), p.get("password")));
        if ((m = match(r, "GET /v1/users/(\\d+)\\.json")) != null)
            return json(ex, 200, people.accountJson(people.account(Integer.parseInt(m.group(1)))));
        if ((m = match(r, "PUT /v1/users/(\\d+)\\.json")) != null)
            return json(ex, 200, people.accountJson(people.update(people.account(Integer.parseInt(m.group(1))), p)));
        if ((m = match(r, "GET /v1/resources/(\\d+)\\.json")) != null) return json(ex, 200, resource(Integer.parseInt(m.group(1))));
        if ((m = match(r, "GET /v1/abstracts/(\\d+)\\.json")) != null) {
            JsonObject a = resource(Integer.parseInt(m.group(1)));
            if (a.get("resourcetype_id").getAsInt() != 1) throw new Fail(404, "resource " + m.group(1) + " is no abstract");
            return json(ex, 200, a);
        }
        if ((m = match(r, "(GET|POST) /v1/(contentsession|resource)s/(\\d+)/\\2comments\\.json")) != null) {
            int id = Integer.parseInt(m.group(3));
            if (m.group(1).equals("GET"))
                return json(ex, 200, community.comments(m.group(2), id, intOr(p, "per_page", 25), intOr(p, "page", 1)));
            return json(ex, 201, community.postComment(m.group(2), id, p.get("access_token"), p.get("user_id"), p.get("comment")));
        }
        if (r.equals("GET /v1/communities.json"))
            return json(ex, 200, community.stream(toInt(p.get("event_id"), "event_id"), intOr(p, "per_page", 25), intOr(p, "page", 1)));
        if (r.equals("GET /v1/favourites.json"))
            return json(ex, 200, community.favourites(toInt(p.get("event_id"), "event_id"), intOr(p, "user_id", 0),
                    "1".equals(p.get("disable_pagination")), intOr(p, "per_page", 25), intOr(p, "page", 1)));
        if (r.equals("POST /v1/favourites.json")) {
            Object[] saved = community.saveFavourite(p.get("access_token"), p.get("user_id"), optInt(p, "contentsession_id"), optInt(p, "resource_id"));
            return json(ex, (Integer) saved[0], (JsonElement) saved[1]);
        }
        if (r.equals("DELETE /v1/favourites.json"))
            return json(ex, 200, community.deleteFavourite(p.get("access_token"), p.get("user_id"), optInt(p, "contentsession_id"), optInt(p, "resource_id")));
        if (r.equals("GET /v1/pushservice_messages.json"))
            return json(ex, 200, community.pushMessages(toInt(p.get("event_id"), "event_id")));
        if ((m = match(r, "GET /v1/users/(\\d+)/messages\\.json")) != null)
            return json(ex, 200, community.messages(Integer.parseInt(m.group(1)), p.get("access_token"), p.get("box"), intOr(p, "per_page", 25), intOr(p, "page", 1)));
        if ((m = match(r, "POST /v1/users/(\\d+)/messages\\.json")) != null)
            return json(ex, 201, community.send(Integer.parseInt(m.group(1)), p.get("access_token"), p.get("to_user_id"), p.get("title"), p.get("content"), p.get("message_id")));
        if ((m = match(r, "PUT /v1/messages/(\\d+)\\.json")) != null)
            return json(ex, 200, community.change(Integer.parseInt(m.group(1)), p.get("access_token"), p.get("user_id"), p));
        throw new Fail(404, "no route " + r);
    }

    /** A resource of the event data plus player_link (its type's player_url + path, or null). */
    private JsonObject resource(int id) {
        JsonObject row = event.resources.get(id);
        if (row == null) throw new Fail(404, "no resource " + id);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) o.add(e.getKey(), e.getValue());
        JsonObject type = event.resourceTypes.get(row.get("resourcetype_id").getAsInt());
        boolean playable = type != null && !type.get("player_url").isJsonNull() && !row.get("path").isJsonNull();
        o.add("player_link", playable ? new JsonPrimitive(type.get("player_url").getAsString() + row.get("path").getAsString()) : JsonNull.INSTANCE);
        return o;
    }

    private void eventId(String id) {
        if (Integer.parseInt(id) != EVENT_ID) throw new Fail(404, "no event " + id);
    }

    private static Matcher match(String r, String regex) {
        Matcher m = Pattern.compile(regex).matcher(r);
        return m.matches() ? m : null;
    }

    static int toInt(String v, String name) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(422, name + " must be a number");
        }
    }

    private static int intOr(Map<String, String> p, String name, int fallback) {
        return p.containsKey(name) ? toInt(p.get(name), name) : fallback;
    }

    private static Integer optInt(Map<String, String> p, String name) {
        return p.containsKey(name) ? toInt(p.get(name), name) : null;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** Query parameters, then the fields of a form body (application/x-www-form-urlencoded). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        decode(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private int json(HttpExchange ex, int status, JsonElement body) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static int html(HttpExchange ex, String text) throws IOException {
        byte[] page = ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        return send(ex, 200, "text/html; charset=utf-8", page);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }
}
