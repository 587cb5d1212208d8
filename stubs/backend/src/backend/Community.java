// Stand-in for the event backend: comments, community stream, favourites, user messages and push messages (replaces the real community service).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The state the app writes through the API. Every list is answered newest first (descending id). */
final class Community {
    static final class Comment {
        int id, targetId, userId;
        String kind, text;   // kind: contentsession | resource
    }

    static final class Favourite {
        int id, userId;
        Integer sessionId, resourceId;
        Instant created;
    }

    static final class Message {
        int id, from, to;
        Integer replyTo;
        String title, content;
        Instant created;
        boolean opened, toDeleted, toGone, fromDeleted, fromGone;   // per party: trashed / permanently deleted
    }

    private final EventData event;
    private final People people;
    final List<Comment> comments = new ArrayList<>();
    final List<Favourite> favourites = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    private final List<JsonObject> push = new ArrayList<>();
    private int nextComment = 1, nextFavourite = 1, nextMessage = 1;

    Community(EventData event, People people) {
        this.event = event;
        this.people = people;
        for (JsonObject r : event.seed.get("comments"))
            addComment(r.get("id").getAsInt(), r.get("kind").getAsString(), r.get("target_id").getAsInt(), r.get("user_id").getAsInt(), r.get("text").getAsString());
        for (JsonObject r : event.seed.get("favourites")) {
            Favourite f = addFavourite(r.get("id").getAsInt(), r.get("user_id").getAsInt(), optInt(r, "contentsession_id"), optInt(r, "resource_id"));
            f.created = EventData.instantOf(r, "created_at");
        }
        for (JsonObject r : event.seed.get("messages")) {
            Message m = addMessage(r.get("id").getAsInt(), r.get("from_user_id").getAsInt(), r.get("to_user_id").getAsInt(), r.get("title").getAsString(), r.get("content").getAsString(), null);
            m.created = EventData.instantOf(r, "created_at");
        }
        push.addAll(event.seed.get("pushservice_messages"));
        Collections.reverse(push);
    }

    // ---- comments and community stream

    synchronized JsonArray comments(String kind, int targetId, int perPage, int page) {
        target(kind, targetId);
        List<JsonElement> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--)
            if (comments.get(i).kind.equals(kind) && comments.get(i).targetId == targetId) list.add(commentJson(comments.get(i)));
        return page(list, perPage, page);
    }

    synchronized JsonObject postComment(String kind, int targetId, String token, String userId, String text) {
        int user = people.check(token, userId);
        target(kind, targetId);
        if (text == null || text.trim().isEmpty()) throw new StubBackend.Fail(422, "comment is empty");
        return commentJson(addComment(nextComment, kind, targetId, user, text));
    }

    synchronized JsonArray stream(int eventId, int perPage, int page) {
        List<JsonElement> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0 && eventId == StubBackend.EVENT_ID; i--) {
            Comment c = comments.get(i);
            JsonObject row = target(c.kind, c.targetId), source = new JsonObject();
            source.addProperty("id", c.targetId);
            source.add("title", row.get("title"));
            JsonObject comment = commentJson(c);
            comment.add(c.kind, source);
            JsonObject entry = new JsonObject();
            entry.addProperty("id", c.id);
            entry.addProperty("commenttype", c.kind.equals("resource") ? "Resourcecomment" : "Contentsessioncomment");
            entry.add("comment", comment);
            list.add(entry);
        }
        return page(list, perPage, page);
    }

    private Comment addComment(int id, String kind, int targetId, int userId, String text) {
        Comment c = new Comment();
        c.id = id;
        c.kind = kind;
        c.targetId = targetId;
        c.userId = userId;
        c.text = text;
        comments.add(c);
        nextComment = Math.max(nextComment, id + 1);
        return c;
    }

    private JsonObject commentJson(Comment c) {
        JsonObject body = new JsonObject(), o = new JsonObject();
        body.addProperty("text", c.text);
        o.addProperty("id", c.id);
        o.add("body", body);
        o.add("user", people.userInfo(c.userId));
        return o;
    }

    private JsonObject target(String kind, int id) {
        JsonObject row = (kind.equals("resource") ? event.resources : event.sessions).get(id);
        if (row == null) throw new StubBackend.Fail(404, "no " + kind + " " + id);
        return row;
    }

    // ---- favourites

    synchronized JsonArray favourites(int eventId, int userId, boolean unpaged, int perPage, int page) {
        List<JsonElement> list = new ArrayList<>();
        for (Favourite f : favourites) if (f.userId == userId && eventId == StubBackend.EVENT_ID) list.add(favouriteJson(f));
        return unpaged ? page(list, list.size(), 1) : page(list, perPage, page);
    }

    /** Saving an existing favourite again answers the saved one (200) instead of adding a second. */
    synchronized Object[] saveFavourite(String token, String userId, Integer sessionId, Integer resourceId) {
        int user = people.check(token, userId);
        if ((sessionId == null) == (resourceId == null)) throw new StubBackend.Fail(422, "send contentsession_id or resource_id");
        target(sessionId != null ? "contentsession" : "resource", sessionId != null ? sessionId : resourceId);
        Favourite f = find(user, sessionId, resourceId);
        if (f != null) return new Object[]{200, favouriteJson(f)};
        f = addFavourite(nextFavourite, user, sessionId, resourceId);
        return new Object[]{201, favouriteJson(f)};
    }

    synchronized JsonObject deleteFavourite(String token, String userId, Integer sessionId, Integer resourceId) {
        int user = people.check(token, userId);
        Favourite f = find(user, sessionId, resourceId);
        if (f == null) throw new StubBackend.Fail(404, "no such favourite");
        favourites.remove(f);
        return favouriteJson(f);
    }

    private Favourite find(int user, Integer sessionId, Integer resourceId) {
        for (Favourite f : favourites)
            if (f.userId == user && (sessionId != null ? sessionId.equals(f.sessionId) : resourceId != null && resourceId.equals(f.resourceId))) return f;
        return null;
    }

    private Favourite addFavourite(int id, int user, Integer sessionId, Integer resourceId) {
        Favourite f = new Favourite();
        f.id = id;
        f.userId = user;
        f.sessionId = sessionId;
        f.resourceId = resourceId;
        f.created = Instant.now();
        favourites.add(f);
        nextFavourite = Math.max(nextFavourite, id + 1);
        return f;
    }

    JsonObject favouriteJson(Favourite f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("user_id", f.userId);
        o.addProperty("event_id", StubBackend.EVENT_ID);
        o.add("contentsession_id", f.sessionId == null ? JsonNull.INSTANCE : new JsonPrimitive(f.sessionId));
        o.add("resource_id", f.resourceId == null ? JsonNull.INSTANCE : new JsonPrimitive(f.resourceId));
        o.addProperty("created_at", event.iso(f.created));
        return o;
    }

    // ---- user messages

    synchronized JsonArray messages(int userId, String token, String box, int perPage, int page) {
        people.check(token, String.valueOf(userId));
        if (!"in".equals(box) && !"out".equals(box) && !"trash".equals(box)) throw new StubBackend.Fail(422, "box must be in, out or trash");
        List<JsonElement> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) if (inBox(messages.get(i), userId, box)) list.add(messageJson(messages.get(i)));
        return page(list, perPage, page);
    }

    static boolean inBox(Message m, int u, String box) {
        boolean in = m.to == u && !m.toDeleted && !m.toGone, out = m.from == u && !m.fromDeleted && !m.fromGone;
        boolean trash = (m.to == u && m.toDeleted && !m.toGone) || (m.from == u && m.fromDeleted && !m.fromGone);
        return "in".equals(box) ? in : "out".equals(box) ? out : trash;
    }

    synchronized JsonObject send(int userId, String token, String toUserId, String title, String content, String replyTo) {
        people.check(token, String.valueOf(userId));
        int to = StubBackend.toInt(toUserId, "to_user_id");
        if (!people.exists(to)) throw new StubBackend.Fail(404, "no user " + to);
        if (title == null || content == null) throw new StubBackend.Fail(422, "title and content are required");
        Integer previous = null;
        if (replyTo != null) {
            Message p = message(StubBackend.toInt(replyTo, "message_id"));
            if (p.from != userId && p.to != userId) throw new StubBackend.Fail(403, "not a party to message " + p.id);
            previous = p.id;
        }
        return messageJson(addMessage(nextMessage, userId, to, title, content, previous));
    }

    /** PUT /messages/{id}.json: opened, deleted or permanent_deleted of the acting user's side. */
    synchronized JsonObject change(int id, String token, String userId, java.util.Map<String, String> form) {
        int user = people.check(token, userId);
        Message m = message(id);
        if (m.from != user && m.to != user) throw new StubBackend.Fail(403, "not a party to message " + id);
        if (form.containsKey("opened")) {
            if (m.to == user) m.opened = People.truth(form.get("opened"));
        } else if (form.containsKey("deleted")) {
            boolean d = People.truth(form.get("deleted"));
            if (m.to == user) m.toDeleted = d;
            if (m.from == user) m.fromDeleted = d;
        } else if (form.containsKey("permanent_deleted")) {
            boolean d = People.truth(form.get("permanent_deleted"));
            if (m.to == user) m.toGone = d;
            if (m.from == user) m.fromGone = d;
        } else {
            throw new StubBackend.Fail(422, "send opened, deleted or permanent_deleted");
        }
        return messageJson(m);
    }

    private Message message(int id) {
        for (Message m : messages) if (m.id == id) return m;
        throw new StubBackend.Fail(404, "no message " + id);
    }

    Message addMessage(int id, int from, int to, String title, String content, Integer replyTo) {
        Message m = new Message();
        m.id = id;
        m.from = from;
        m.to = to;
        m.title = title;
        m.content = content;
        m.replyTo = replyTo;
        m.created = Instant.now();
        messages.add(m);
        nextMessage = Math.max(nextMessage, id + 1);
        return m;
    }

    synchronized int nextMessageId() {
        return nextMessage;
    }

    private JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("title", m.title);
        o.addProperty("body", m.content);
        o.addProperty("opened", m.opened);
        o.add("from", people.userInfo(m.from));
        o.add("to", people.userInfo(m.to));
        return o;
    }

    // ---- push messages (newsfeed)

    synchronized JsonArray pushMessages(int eventId) {
        JsonArray a = new JsonArray();
        for (JsonObject p : push) if (eventId == StubBackend.EVENT_ID) a.add(p);
        return a;
    }

    // ----

    /** Items (page-1)*perPage .. page*perPage-1; page below 1 counts as 1. */
    static JsonArray page(List<JsonElement> list, int perPage, int page) {
        JsonArray a = new JsonArray();
        int from = (Math.max(page, 1) - 1) * Math.max(perPage, 0);
        for (int i = from; i < list.size() && i < from + perPage; i++) a.add(list.get(i));
        return a;
    }

    private static Integer optInt(JsonObject r, String key) {
        return r.get(key).isJsonNull() ? null : r.get(key).getAsInt();
    }
}
