/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * Store: the in-memory state, seeded from stubs/server/data.json, and the builders that turn it into the JSON the
 * app's Gson models read (Content, ContentModulesBean, Attachment, Comment, Author, NotificationBean, ...), per user.
 * All access happens under the store's lock (StubServer.dispatch synchronizes on it).
 */
package com.cyvotor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds all server state as Gson trees. The entity fields are the seed's own arrays, because arr
 * inserts any missing key, so changes made through them also change seed. The constructor sets
 * each interview slot's startTime to server start plus startInMinutes, tags the slot with its
 * content id, and indexes it by slot id. The static helpers read missing or JSON-null keys as
 * null, 0 or false, and model per-user state as user-id arrays inside entities. The view builders
 * take the viewer ("me") and combine entity fields with that viewer's likes, flags, ratings, geo
 * unlocks and comment visibility. The events list, filled by record, is the single log that
 * selfAuthor counts, notificationsFor filters via recipients, and unrecord takes back. newId hands
 * out ids from one counter starting at 100000, shared by records, redemptions and events.
 */
class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** NotificationBean types that the notifications screen shows (I1). */
    static final Set<String> NOTIFIED = new LinkedHashSet<>(Arrays.asList("CONTENT_COMMENT", "CONTENT_LIKE", "CONTENT_RATING",
            "CONTENT_COMMENT_LIKE", "UPLOADED_FILE_LIKE", "UPLOADED_FILE_RATING", "UPLOADED_FILE_COMMENT"));

    String baseUrl = "http://127.0.0.1:8089";
    final long started = System.currentTimeMillis();
    final JsonObject seed;
    final JsonArray users, topics, categories, modules, contents, attachments, comments, surveys, announcements,
            rewards, redemptions, events, supportMessages, outbox = new JsonArray();
    final Map<String, Integer> sessions = new HashMap<>();          // JSESSIONID -> user id
    final Map<String, JsonObject> passwordlessTokens = new HashMap<>();
    final Map<String, Integer> secretTokens = new HashMap<>();      // secret token -> user id
    final Map<String, JsonObject> slots = new HashMap<>();          // interview slot id -> slot (with contentId)
    final Map<String, byte[]> files = new HashMap<>();              // stored uploads by path or S3 key
    private int nextId = 100000;

    Store(String json) {
        seed = new JsonParser().parse(json).getAsJsonObject();
        users = arr("users"); topics = arr("topics"); categories = arr("categories"); modules = arr("modules");
        contents = arr("contents"); attachments = arr("attachments"); comments = arr("comments"); surveys = arr("surveys");
        announcements = arr("announcements"); rewards = arr("rewards"); redemptions = arr("redemptions"); events = arr("events");
        supportMessages = seed.has("support") ? seed.getAsJsonObject("support").getAsJsonArray("messages") : new JsonArray();
        for (JsonElement e : contents) {
            JsonObject c = e.getAsJsonObject();
            if (!c.has("blocks")) continue;
            for (JsonElement be : c.getAsJsonArray("blocks")) {
                JsonObject b = be.getAsJsonObject();
                if (!b.has("slots")) continue;
                for (JsonElement se : b.getAsJsonArray("slots")) {
                    JsonObject slot = se.getAsJsonObject();
                    slot.addProperty("startTime", started + l(slot, "startInMinutes") * 60000L);
                    slot.addProperty("contentId", i(c, "id"));
                    slots.put(s(slot, "id"), slot);
                }
            }
        }
    }

    private JsonArray arr(String k) {
        if (!seed.has(k)) seed.add(k, new JsonArray());
        return seed.getAsJsonArray(k);
    }

    int newId() { return nextId++; }

    long now() { return System.currentTimeMillis(); }

    // ---------------------------------------------------------------- small JSON helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static boolean has(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull(); }

    static JsonObject byId(JsonArray a, int id) {
        for (JsonElement e : a) if (i(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static int parseId(String v) {
        try { return (int) Double.parseDouble(v.trim()); } catch (Exception e) { return -1; }
    }

    /** A user id set kept inside an entity (likedBy, flaggedBy, takenBy, unlockedBy, ...). */
    static boolean inSet(JsonObject o, String k, int userId) {
        if (!o.has(k)) return false;
        for (JsonElement e : o.getAsJsonArray(k)) if (e.getAsInt() == userId) return true;
        return false;
    }

    static int setSize(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k).size() : 0; }

    static void setAdd(JsonObject o, String k, int userId) {
        if (!o.has(k)) o.add(k, new JsonArray());
        if (!inSet(o, k, userId)) o.getAsJsonArray(k).add(userId);
    }

    static void setRemove(JsonObject o, String k, int userId) {
        if (!o.has(k)) return;
        JsonArray a = o.getAsJsonArray(k);
        for (int n = a.size() - 1; n >= 0; n--) if (a.get(n).getAsInt() == userId) a.remove(n);
    }

    static JsonObject map(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static JsonArray page(List<JsonObject> all, int offset, int count) {
        JsonArray out = new JsonArray();
        for (int n = Math.max(0, offset); n < all.size() && (count <= 0 || n < offset + count); n++) out.add(all.get(n));
        return out;
    }

    static <T> JsonArray toArray(List<T> l) {
        JsonArray a = new JsonArray();
        for (T t : l) a.add(t instanceof JsonElement ? (JsonElement) t : new JsonPrimitive(String.valueOf(t)));
        return a;
    }

    // ---------------------------------------------------------------- lookups

    JsonObject user(int id) { return byId(users, id); }
    /** A content by id; announcements are contents too (the app opens them as mod activities). */
    JsonObject content(int id) { JsonObject c = byId(contents, id); return c != null ? c : byId(announcements, id); }
    JsonObject module(int id) { return byId(modules, id); }
    JsonObject attachment(int id) { return byId(attachments, id); }
    JsonObject comment(int id) { JsonObject c = byId(comments, id); return c == null || b(c, "deleted") ? null : c; }

    JsonObject userByName(String name) {
        if (name == null) return null;
        for (JsonObject u : list(users))
            if (name.trim().equalsIgnoreCase(s(u, "username")) || name.trim().equalsIgnoreCase(s(u, "email"))) return u;
        return null;
    }

    JsonObject sessionUser(String sessionId) {
        if (sessionId == null) return null;
        Integer id = sessions.get(sessionId);
        JsonObject u = id == null ? null : user(id);
        return u == null || b(u, "deleted") ? null : u;
    }

    String newSession(JsonObject u) {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, i(u, "id"));
        return sid;
    }

    JsonObject mustContent(String id) {
        JsonObject c = content(parseId(id));
        if (c == null) throw new Req.ApiError("Invalid content");
        return c;
    }

    JsonObject mustAttachment(String id) {
        JsonObject a = id == null ? null : attachment(parseId(id));
        if (a == null || "DELETED".equals(s(a, "fileStatus"))) throw new Req.ApiError("Invalid content");
        return a;
    }

    static boolean isMod(JsonObject u) { return u != null && "MODERATOR".equals(s(u, "role")); }

    void record(String type, JsonObject actor, JsonObject fields) {
        JsonObject e = fields == null ? new JsonObject() : fields;
        e.addProperty("id", newId());
        e.addProperty("type", type);
        e.addProperty("actorId", i(actor, "id"));
        e.addProperty("date", now());
        events.add(e);
    }

    /** Removes the events of one kind by one actor on one target (an unlike takes back the like). */
    void unrecord(String type, JsonObject actor, String key, int target) {
        for (int n = events.size() - 1; n >= 0; n--) {
            JsonObject e = events.get(n).getAsJsonObject();
            if (type.equals(s(e, "type")) && i(e, "actorId") == i(actor, "id") && i(e, key) == target) events.remove(n);
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            String k = (String) kv[n];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** Adds the content's points to the user once (first comment, survey or upload on it). */
    void award(JsonObject u, JsonObject content) {
        int p = i(content, "points");
        if (p <= 0 || inSet(content, "pointsAwardedTo", i(u, "id"))) return;
        setAdd(content, "pointsAwardedTo", i(u, "id"));
        u.addProperty("points", i(u, "points") + p);
    }

    void mail(String to, String subject, String body, String link, String code) {
        outbox.add(obj("to", to, "subject", subject, "body", body, "link", link, "code", code, "time", now()));
        System.out.println("[stub-server] mail to " + to + ": " + subject + (link != null ? " " + link : "") + (code != null ? " code " + code : ""));
    }

    // ---------------------------------------------------------------- people

    /** Author as other people see it (comments, posts). */
    JsonObject author(JsonObject u) {
        if (u == null) return null;
        return obj("id", i(u, "id"), "role", s(u, "role"), "firstName", s(u, "firstName"), "lastName", s(u, "lastName"),
                "username", s(u, "username"), "avatar", s(u, "avatar") != null ? s(u, "avatar") : "/media/avatars/default.png",
                "joinedDate", l(u, "joinedDate"), "readOnlyAccess", b(u, "readOnlyAccess"));
    }

    /** Author of the account owner, with the private fields and counts (login, getUserAccount, uploadAvatar). */
    JsonObject selfAuthor(JsonObject u) {
        JsonObject a = author(u);
        int id = i(u, "id");
        int likes = 0, comm = 0, posts = 0, polls = 0;
        for (JsonObject e : list(events)) {
            if (i(e, "actorId") != id) continue;
            String t = s(e, "type");
            if (t.endsWith("_LIKE")) likes++;
            if (t.equals("CONTENT_COMMENT") || t.equals("UPLOADED_FILE_COMMENT")) comm++;
            if (t.equals("CONTENT")) posts++;
            if (t.equals("SURVEY_RESPONSE")) polls++;
        }
        a.addProperty("email", s(u, "email"));
        a.add("gender", u.has("gender") ? u.get("gender") : JsonNull.INSTANCE);
        a.add("birthDate", u.has("birthDate") ? u.get("birthDate") : JsonNull.INSTANCE);
        a.add("mobileCountryCode", u.has("mobileCountryCode") ? u.get("mobileCountryCode") : JsonNull.INSTANCE);
        a.add("mobileDigits", u.has("mobileDigits") ? u.get("mobileDigits") : JsonNull.INSTANCE);
        a.addProperty("activationPending", false);
        a.addProperty("likeCount", String.valueOf(likes));
        a.addProperty("loginCount", String.valueOf(i(u, "loginCount")));
        a.addProperty("commentCount", String.valueOf(comm));
        a.addProperty("userContentCount", String.valueOf(posts));
        a.addProperty("pollCount", String.valueOf(polls));
        a.addProperty("joinDate", String.valueOf(l(u, "joinedDate")));
        a.add("linkedSocialNetworks", new JsonArray());
        return a;
    }

    /** PostLogin.loggedinUser (model User: joinedDate and activationPending are strings). */
    JsonObject loggedinUser(JsonObject u) {
        return obj("id", i(u, "id"), "firstName", s(u, "firstName"), "lastName", s(u, "lastName"), "avatar", author(u).get("avatar"),
                "joinedDate", String.valueOf(l(u, "joinedDate")), "username", s(u, "username"), "activationPending", "false",
                "readOnlyAccess", b(u, "readOnlyAccess"), "role", s(u, "role"));
    }

    // ---------------------------------------------------------------- geo

    /** The entity whose geo lock applies to a content: the content itself, else its module. */
    JsonObject geoOwner(JsonObject c) {
        if (has(c, "geo")) return c;
        JsonObject m = module(i(c, "moduleId"));
        return has(m, "geo") ? m : null;
    }

    boolean geoLocked(JsonObject owner, JsonObject me) {
        return owner != null && has(owner, "geo") && !isMod(me) && !inSet(owner, "unlockedBy", i(me, "id"));
    }

    JsonObject geoMap(JsonObject owner, JsonObject me) {
        if (owner == null || !has(owner, "geo"))
            return obj("unlockedLocation", null, "geoLocationLocked", false, "geoLocationEnabled", false, "geoLocationPreviewText", null);
        JsonObject g = owner.getAsJsonObject("geo");
        boolean locked = geoLocked(owner, me);
        return obj("unlockedLocation", locked ? null : s(g, "name"), "geoLocationLocked", locked, "geoLocationEnabled", true,
                "geoLocationPreviewText", s(g, "previewText"));
    }

    // ---------------------------------------------------------------- content

    List<JsonObject> visibleComments(JsonObject me, int contentId, Integer attachmentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(comments)) {
            if (b(c, "deleted") || i(c, "contentId") != contentId) continue;
            if (attachmentId == null ? has(c, "attachmentId") : i(c, "attachmentId") != attachmentId) continue;
            if (visible(c, me)) out.add(c);
        }
        return out;
    }

    /** Private comments are seen by their author, the author of the thread's first comment, and moderators. */
    boolean visible(JsonObject c, JsonObject me) {
        if (!b(c, "isPrivateComment") || isMod(me) || i(c, "authorId") == i(me, "id")) return true;
        JsonObject root = c;
        while (has(root, "parentId") && byId(comments, i(root, "parentId")) != null) root = byId(comments, i(root, "parentId"));
        return i(root, "authorId") == i(me, "id");
    }

    List<JsonObject> contentAttachments(int contentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(attachments))
            if (i(a, "contentId") == contentId && !has(a, "commentId") && !b(a, "blockOnly") && !"DELETED".equals(s(a, "fileStatus"))) out.add(a);
        return out;
    }

    long lastActivity(JsonObject c) {
        long last = l(c, "postDate");
        for (JsonObject cm : list(comments)) if (i(cm, "contentId") == i(c, "id") && !b(cm, "deleted")) last = Math.max(last, l(cm, "postDate"));
        for (JsonObject a : contentAttachments(i(c, "id"))) last = Math.max(last, l(a, "postDate"));
        return last;
    }

    static double average(JsonObject ratings) {
        if (ratings.size() == 0) return 0;
        double sum = 0;
        for (Map.Entry<String, JsonElement> e : ratings.entrySet()) sum += e.getValue().getAsInt();
        return Math.round(sum / ratings.size() * 10) / 10.0;
    }

    JsonObject nameId(int id, String name) { return obj("id", String.valueOf(id), "name", name); }

    JsonObject contentView(JsonObject c, JsonObject me) {
        int id = i(c, "id"), uid = i(me, "id");
        JsonObject author = author(user(i(c, "authorId")));
        JsonObject cat = byId(categories, i(c, "categoryId"));
        JsonArray tps = new JsonArray();
        if (c.has("topicIds")) for (JsonElement t : c.getAsJsonArray("topicIds")) {
            JsonObject tp = byId(topics, t.getAsInt());
            if (tp != null) tps.add(nameId(i(tp, "id"), s(tp, "name")));
        }
        JsonObject ratings = map(c, "ratings");
        boolean hasSurveys = false;
        for (JsonObject sv : list(surveys)) if (i(sv, "contentId") == id) hasSurveys = true;
        int attCount = contentAttachments(id).size();
        String voting = s(c, "contentVotingType") != null ? s(c, "contentVotingType") : "DISABLED";
        JsonObject v = obj("id", id, "contentId", id, "type", s(c, "type"), "author", author, "user", author,
                "category", cat == null ? null : nameId(i(cat, "id"), s(cat, "name")),
                "title", s(c, "title"), "description", s(c, "description"), "message", s(c, "description"),
                "instructions", s(c, "instructions"), "postDate", l(c, "postDate"), "lastActivity", lastActivity(c),
                "points", "USER".equals(s(c, "type")) ? null : (Object) i(c, "points"), "topics", tps, "tags", s(c, "tags"),
                "viewCount", i(c, "viewCount"), "commentCount", visibleComments(me, id, null).size(),
                "commentingEnabled", b(c, "commentingEnabled"), "isHasComments", commentCountAll(id) > 0,
                "likeCount", setSize(c, "likedBy"), "isLiked", inSet(c, "likedBy", uid), "isFollowed", false,
                "isFlagged", inSet(c, "flaggedBy", uid), "isFlaggingEnabled", b(c, "isFlaggingEnabled"),
                "isRated", ratings.has(String.valueOf(uid)), "ratingCount", ratings.size(),
                "ratedScore", ratings.has(String.valueOf(uid)) ? ratings.get(String.valueOf(uid)).getAsInt() : 0,
                "averageRating", average(ratings), "contentVotingType", voting,
                "attachmentVotingType", s(c, "attachmentVotingType") != null ? s(c, "attachmentVotingType") : voting,
                "attachmentCount", attCount, "hasAttachedFiles", attCount > 0, "hasSurveys", hasSurveys,
                "isHasActionPoints", i(c, "points") > 0, "widgetCover", s(c, "widgetCover"), "widgetBlurb", s(c, "widgetBlurb"),
                "thumbnailUrl", s(c, "widgetCover"), "contentLandingDisabled", false,
                "isPrivateCommentsAllowed", b(c, "isPrivateCommentsAllowed"), "isArchived", b(c, "isArchived"),
                "attachToContentEnabled", b(c, "attachToContentEnabled"), "attachToCommentsEnabled", b(c, "attachToCommentsEnabled"),
                "isAllowAttachmentDownload", true, "tagAttachmentEnabled", false, "shareableSocialNetworks", new JsonArray(),
                "geoLocationMap", geoMap(geoOwner(c), me));
        JsonArray blocks = new JsonArray();
        if (c.has("blocks")) for (JsonElement be : c.getAsJsonArray("blocks")) blocks.add(blockView(be.getAsJsonObject(), me));
        // only a content made of blocks has them; the app shows the plain description otherwise
        v.add("descriptionHyperMessage", c.has("blocks") ? obj("hyperItems", blocks) : null);
        return v;
    }

    int commentCountAll(int contentId) {
        int n = 0;
        for (JsonObject c : list(comments)) if (i(c, "contentId") == contentId && !b(c, "deleted")) n++;
        return n;
    }

    JsonObject blockView(JsonObject b, JsonObject me) {
        String type = s(b, "type");
        JsonObject v = obj("type", type, "text", absoluteLinks(s(b, "text")));
        if ("SURVEY".equals(type)) {
            JsonObject sv = surveyView(byId(surveys, i(b, "surveyId")), me);
            v.add("survey", sv);
            v.add("linkUrl", sv.get("link"));
            v.addProperty("buttonText", s(b, "buttonText"));
            v.addProperty("buttonTextColor", s(b, "buttonTextColor") != null ? s(b, "buttonTextColor") : "#FFFFFF");
            v.addProperty("buttonColor", s(b, "buttonColor"));
        } else if ("FILE".equals(type)) {
            v.add("file", attachmentView(attachment(i(b, "attachmentId")), me));
        } else if ("INTERVIEW".equals(type)) {
            JsonArray avail = new JsonArray(), mine = new JsonArray();
            for (JsonElement se : b.getAsJsonArray("slots")) {
                JsonObject slot = se.getAsJsonObject();
                if (has(slot, "bookedBy")) {
                    if (i(slot, "bookedBy") == i(me, "id")) mine.add(slotView(slot));
                } else if (l(slot, "startTime") > now()) {
                    avail.add(slotView(slot));
                }
            }
            v.add("availableTimes", avail);
            v.add("selectedTimes", mine);
        }
        return v;
    }

    /** Links in served HTML point at this server with their full URL (the app tells its own links by their host). */
    String absoluteLinks(String html) {
        return html == null ? null : html.replace("href=\"/", "href=\"" + baseUrl + "/");
    }

    JsonObject slotView(JsonObject slot) {
        return obj("id", s(slot, "id"), "startTime", l(slot, "startTime"), "duration", i(slot, "duration"), "status", slotStatus(slot));
    }

    String slotStatus(JsonObject slot) {
        if (!has(slot, "bookedBy")) return "AVAILABLE";
        long start = l(slot, "startTime"), end = start + i(slot, "duration") * 60000L, t = now();
        if (t < start) return "SCHEDULED";
        if (t < end) return has(slot, "sid") ? "SESSION_IN_PROGRESS" : "SCHEDULED";
        return has(slot, "sid") ? "COMPLETED" : "USER_NO_SHOW";
    }

    JsonObject surveyView(JsonObject sv, JsonObject me) {
        if (sv == null) return obj("title", null, "link", null, "type", "NONE", "takenByUser", false, "archived", false, "allowRetake", false);
        return obj("title", s(sv, "title"), "link", "/survey?surveyId=" + i(sv, "id"), "type", s(sv, "type"),
                "takenByUser", inSet(sv, "takenBy", i(me, "id")), "archived", b(sv, "archived"), "allowRetake", b(sv, "allowRetake"));
    }

    /** ContentModulesBean: a MOD module carries its activities, a USER module (forum) a preview of its latest posts. */
    JsonObject moduleView(JsonObject m, JsonObject me) {
        List<JsonObject> cs = moduleContents(m, "MOD".equals(s(m, "type")) ? "priority" : "date");
        JsonArray views = new JsonArray();
        int max = "MOD".equals(s(m, "type")) ? Integer.MAX_VALUE : 3;
        for (JsonObject c : cs) if (views.size() < max) views.add(contentView(c, me));
        return obj("id", i(m, "id"), "type", s(m, "type"), "title", s(m, "title"), "description", s(m, "description"),
                "contents", views, "geoLocationMap", geoMap(has(m, "geo") ? m : null, me));
    }

    List<JsonObject> moduleContents(JsonObject m, String sortBy) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(contents)) if (i(c, "moduleId") == i(m, "id") && !b(c, "deleted")) out.add(c);
        sortContents(out, sortBy);
        return out;
    }

    void sortContents(List<JsonObject> l, String sortBy) {
        Comparator<JsonObject> cmp;
        String s = sortBy == null ? "activity" : sortBy;
        switch (s) {
            case "priority": case "asc": case "index":
                cmp = Comparator.comparingInt((JsonObject c) -> has(c, "priority") ? i(c, "priority") : Integer.MAX_VALUE)
                        .thenComparingInt(c -> i(c, "id"));
                break;
            case "views": cmp = Comparator.comparingInt((JsonObject c) -> -i(c, "viewCount")); break;
            case "date": cmp = Comparator.comparingLong((JsonObject c) -> -l(c, "postDate")); break;
            default: cmp = Comparator.comparingLong((JsonObject c) -> -lastActivity(c));
        }
        Collections.sort(l, cmp);
    }

    // ---------------------------------------------------------------- attachments and comments

    JsonObject attachmentView(JsonObject a, JsonObject me) {
        if (a == null) return null;
        JsonObject c = content(i(a, "contentId"));
        JsonObject ratings = map(a, "ratings");
        String uid = String.valueOf(i(me, "id"));
        String voting = c == null ? "DISABLED" : s(c, "attachmentVotingType") != null ? s(c, "attachmentVotingType") : "DISABLED";
        boolean done = !"PENDING".equals(s(a, "status"));
        return obj("id", i(a, "id"), "type", s(a, "type"), "contentId", String.valueOf(i(a, "contentId")),
                "user", author(user(i(a, "userId"))), "status", done ? "COMPLETED" : "PENDING", "title", s(a, "title"),
                "description", s(a, "description"), "tags", s(a, "tags"), "fileUrl", s(a, "fileUrl"), "thumbnailUrl", s(a, "thumbnailUrl"),
                "isLiked", inSet(a, "likedBy", i(me, "id")), "likeCount", setSize(a, "likedBy"), "isFlagged", inSet(a, "flaggedBy", i(me, "id")),
                "commentingEnabled", c != null && b(c, "commentingEnabled"), "flaggingEnabled", c != null && b(c, "isFlaggingEnabled"),
                "attachmentVotingType", voting, "isRated", ratings.has(uid), "ratedScore", ratings.has(uid) ? ratings.get(uid).getAsInt() : 0,
                "fileStatus", has(a, "fileStatus") ? s(a, "fileStatus") : done ? "COMPLETED" : null, "pageNo", 0);
    }

    int level(JsonObject c) {
        int level = 1;
        JsonObject p = c;
        while (has(p, "parentId") && (p = byId(comments, i(p, "parentId"))) != null) level++;
        return level;
    }

    JsonObject commentView(JsonObject c, JsonObject me) {
        int id = i(c, "id"), uid = i(me, "id");
        int replies = 0;
        for (JsonObject r : list(comments)) if (i(r, "parentId") == id && !b(r, "deleted") && visible(r, me)) replies++;
        JsonArray atts = new JsonArray();
        for (JsonObject a : list(attachments))
            if (i(a, "commentId") == id && !"DELETED".equals(s(a, "fileStatus"))) atts.add(attachmentView(a, me));
        boolean own = i(c, "authorId") == uid;
        return obj("id", id, "parentId", has(c, "parentId") ? (Object) i(c, "parentId") : null, "level", level(c), "replyCount", replies,
                "author", author(user(i(c, "authorId"))), "postDate", l(c, "postDate"), "message", s(c, "message"),
                "likeCount", setSize(c, "likedBy"), "isLiked", inSet(c, "likedBy", uid), "isLikeable", true,
                "isEditable", own, "isDeletable", own || isMod(me), "isFlagged", inSet(c, "flaggedBy", uid), "isFlaggable", !own,
                "isPrivateComment", b(c, "isPrivateComment"), "isArchived", false, "backgroundColor", null,
                "totalAttachmentsCount", atts.size(), "attachments", atts, "subComments", new JsonArray());
    }

    // ---------------------------------------------------------------- notifications and activities

    /** Who is told about an event: the owners of the liked/rated/commented item (and of the comment replied to). */
    Set<Integer> recipients(JsonObject e) {
        Set<Integer> out = new LinkedHashSet<>();
        String t = s(e, "type");
        JsonObject c = content(i(e, "contentId")), a = attachment(i(e, "attachmentId")), cm = byId(comments, i(e, "commentId"));
        if (t.startsWith("CONTENT_COMMENT_") || t.startsWith("UPLOADED_FILE_COMMENT_")) {
            if (cm != null) out.add(i(cm, "authorId"));
        } else if (t.startsWith("UPLOADED_FILE")) {
            if (a != null) out.add(i(a, "userId"));
            if (t.equals("UPLOADED_FILE_COMMENT") && cm != null && has(cm, "parentId")) out.add(i(byId(comments, i(cm, "parentId")), "authorId"));
        } else if (t.startsWith("CONTENT_") && c != null) {
            out.add(i(c, "authorId"));
            if (t.equals("CONTENT_COMMENT") && cm != null && has(cm, "parentId")) out.add(i(byId(comments, i(cm, "parentId")), "authorId"));
        }
        return out;
    }

    List<JsonObject> notificationsFor(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : list(events)) {
            if (!NOTIFIED.contains(s(e, "type")) || i(e, "actorId") == i(me, "id") || !recipients(e).contains(i(me, "id"))) continue;
            if (has(e, "commentId") && comment(i(e, "commentId")) == null) continue;
            out.add(e);
        }
        out.sort(Comparator.comparingLong((JsonObject e) -> -l(e, "date")));
        return out;
    }

    JsonObject eventView(JsonObject e, JsonObject me) {
        JsonObject c = content(i(e, "contentId"));
        JsonObject m = c == null ? module(i(e, "moduleId")) : module(i(c, "moduleId"));
        String t = s(e, "type");
        JsonObject cm = byId(comments, i(e, "commentId"));
        JsonObject parent = cm != null && has(cm, "parentId") ? byId(comments, i(cm, "parentId")) : null;
        boolean forum = m != null && "USER".equals(s(m, "type"));
        boolean unlockModule = "UNLOCK_GEO_LOCATION".equals(t) && c == null;
        JsonObject sv = byId(surveys, i(e, "surveyId"));
        JsonObject v = obj("type", t, "actionDate", l(e, "date"), "actionUser", author(user(i(e, "actorId"))),
                "contentId", c == null ? 0 : i(c, "id"), "contentTitle", c == null ? (m == null ? null : s(m, "title")) : s(c, "title"),
                "contentModuleId", m != null && (!forum || unlockModule) ? i(m, "id") : 0,
                "contentModuleTitle", m != null && (forum || unlockModule) && parent == null ? s(m, "title") : null,
                "contentComment", cm == null ? null : commentView(cm, me), "parentComment", parent == null ? null : commentView(parent, me),
                "attachment", attachmentView(attachment(i(e, "attachmentId")), me),
                "contentRatedScore", t.equals("CONTENT_RATING") ? i(e, "score") : 0,
                "attachmentRatedScore", t.equals("UPLOADED_FILE_RATING") ? i(e, "score") : 0,
                "surveyName", sv == null ? null : s(sv, "title"),
                "unlockedModuleType", "UNLOCK_GEO_LOCATION".equals(t) ? (unlockModule ? "MODULE" : "CONTENT") : null,
                "reward", null, "message", null, "notificationsCount", 0);
        return v;
    }

    // ---------------------------------------------------------------- rewards

    List<JsonObject> redemptionsOf(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : list(redemptions)) if (i(r, "userId") == i(me, "id")) out.add(r);
        out.sort(Comparator.comparingLong((JsonObject r) -> -l(r, "date")));
        return out;
    }

    JsonObject rewardView(JsonObject r, JsonObject me, JsonObject redemption) {
        JsonArray dates = new JsonArray();
        JsonObject last = redemption;
        for (JsonObject red : redemptionsOf(me)) {
            if (i(red, "rewardId") != i(r, "id")) continue;
            if (redemption == null) dates.add(String.valueOf(l(red, "date")));
            if (last == null) last = red;
        }
        if (redemption != null) dates.add(String.valueOf(l(redemption, "date")));
        String availability = b(r, "deleted") ? "deleted" : b(r, "locked") ? "locked"
                : i(me, "points") >= i(r, "redemptionValue") ? "redeemable" : "available";
        return obj("id", String.valueOf(i(r, "id")), "title", s(r, "title"), "rewardType", s(r, "rewardType"),
                "description", s(r, "description"),
                "availabilityMessage", "locked".equals(availability) ? "Not available yet" : "available".equals(availability)
                        ? "You need " + (i(r, "redemptionValue") - i(me, "points")) + " more points" : null,
                "currencyValue", i(r, "currencyValue"), "currencySign", s(r, "currencySign"), "redemptionValue", i(r, "redemptionValue"),
                "availability", availability, "redemptionStatus", last == null ? null : s(last, "status"), "redemptionDates", dates.size() == 0 ? null : dates,
                "thumbUrl", s(r, "thumbUrl"), "userExpirationDate", 0, "lastUpdateDate", last == null ? null : String.valueOf(l(last, "date")));
    }
}
