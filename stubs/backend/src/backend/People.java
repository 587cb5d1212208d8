// Stand-in for the event backend: registered users, logins and access tokens (replaces the real user/login service).
package backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/** Accounts (ids from 1001, apart from the event's author ids), tokens with a time to live. */
final class People {
    static final class Account {
        int id;
        String email, password, firstname, surname, academic_title = "", city = "", country = "", street = "", zip = "", gender = "";
        boolean accept_message, email_notification;
    }

    private final EventData event;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Object[]> tokens = new LinkedHashMap<>();   // token -> {user id, expires_at}
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1001, nextLogin = 1;
    volatile Duration tokenTtl = Duration.ofHours(24);

    People(EventData event) {
        this.event = event;
        for (JsonObject r : event.seed.get("accounts")) {
            Account a = new Account();
            a.id = r.get("id").getAsInt();
            a.email = r.get("email").getAsString();
            a.password = hash(r.get("password").getAsString());
            a.firstname = r.get("firstname").getAsString();
            a.surname = r.get("surname").getAsString();
            a.academic_title = r.get("academic_title").getAsString();
            a.city = r.get("city").getAsString();
            a.country = r.get("country").getAsString();
            a.street = r.get("street").getAsString();
            a.zip = r.get("zip").getAsString();
            a.gender = r.get("gender").getAsString();
            a.accept_message = r.get("accept_message").getAsInt() == 1;
            a.email_notification = r.get("email_notification").getAsInt() == 1;
            accounts.put(a.id, a);
            nextId = Math.max(nextId, a.id + 1);
        }
    }

    synchronized Account register(Map<String, String> f) {
        String email = f.get("email"), password = f.get("password");
        if (empty(email) || empty(password)) throw new StubBackend.Fail(422, "email and password are required");
        for (Account a : accounts.values())
            if (a.email.equalsIgnoreCase(email)) throw new StubBackend.Fail(422, "email already registered");
        Account a = new Account();
        a.id = nextId++;
        a.email = email;
        a.password = hash(password);
        update(a, f);
        accounts.put(a.id, a);
        return a;
    }

    /** Sets the fields that are present in the form (booleans sent as 1/0, true/false or ""). */
    synchronized Account update(Account a, Map<String, String> f) {
        if (f.containsKey("firstname")) a.firstname = f.get("firstname");
        if (f.containsKey("surname")) a.surname = f.get("surname");
        if (f.containsKey("academic_title")) a.academic_title = f.get("academic_title");
        if (f.containsKey("city")) a.city = f.get("city");
        if (f.containsKey("country")) a.country = f.get("country");
        if (f.containsKey("street")) a.street = f.get("street");
        if (f.containsKey("zip")) a.zip = f.get("zip");
        if (f.containsKey("gender")) a.gender = f.get("gender");
        if (f.containsKey("accept_message")) a.accept_message = truth(f.get("accept_message"));
        if (f.containsKey("email_notification")) a.email_notification = truth(f.get("email_notification"));
        return a;
    }

    synchronized JsonObject login(String email, String password) {
        for (Account a : accounts.values()) {
            if (email != null && a.email.equalsIgnoreCase(email) && a.password.equals(hash(String.valueOf(password)))) {
                byte[] b = new byte[16];
                random.nextBytes(b);
                StringBuilder token = new StringBuilder();
                for (byte x : b) token.append(String.format("%02x", x));
                Instant expires = Instant.now().plus(tokenTtl);
                tokens.put(token.toString(), new Object[]{a.id, expires});
                JsonObject o = new JsonObject();
                o.addProperty("id", nextLogin++);
                o.addProperty("user_id", a.id);
                o.addProperty("access_token", token.toString());
                o.addProperty("expires_at", event.iso(expires));
                return o;
            }
        }
        throw new StubBackend.Fail(401, "wrong email or password");
    }

    /** The user a live token belongs to; 401 for an unknown or expired token, 403 if it is someone else's. */
    synchronized int check(String token, String userId) {
        Object[] t = token == null ? null : tokens.get(token);
        if (t == null || Instant.now().isAfter((Instant) t[1])) throw new StubBackend.Fail(401, "invalid or expired access token");
        if (userId != null && !userId.equals(String.valueOf(t[0]))) throw new StubBackend.Fail(403, "token belongs to another user");
        return (Integer) t[0];
    }

    synchronized Account account(int id) {
        Account a = accounts.get(id);
        if (a == null) throw new StubBackend.Fail(404, "no user " + id);
        return a;
    }

    synchronized boolean exists(int id) {
        return accounts.containsKey(id) || event.users.containsKey(id);
    }

    synchronized JsonObject accountJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("email", a.email);
        o.addProperty("firstname", a.firstname);
        o.addProperty("surname", a.surname);
        o.addProperty("academic_title", a.academic_title);
        o.addProperty("city", a.city);
        o.addProperty("country", a.country);
        o.addProperty("street", a.street);
        o.addProperty("zip", a.zip);
        o.addProperty("gender", a.gender == null ? "" : a.gender);
        o.addProperty("accept_message", a.accept_message);
        o.addProperty("email_notification", a.email_notification);
        o.add("profile_image_url", JsonNull.INSTANCE);
        return o;
    }

    /** A registered user or an author/chair of the event as the app's UserInfo (with body.screen_name). */
    synchronized JsonObject userInfo(int id) {
        Account a = accounts.get(id);
        JsonObject u = event.users.get(id);
        String first = a != null ? a.firstname : u != null ? u.get("firstname").getAsString() : "";
        String last = a != null ? a.surname : u != null ? u.get("surname").getAsString() : "";
        JsonObject body = new JsonObject();
        body.addProperty("screen_name", (first + " " + last).trim());
        body.add("profile_image_url", u != null ? u.get("profile_image_url") : JsonNull.INSTANCE);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("firstname", first);
        o.addProperty("surname", last);
        o.add("body", body);
        o.addProperty("accept_message", a != null && a.accept_message);
        o.addProperty("email_notification", a != null && a.email_notification);
        return o;
    }

    static boolean truth(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
