/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * InboxApi: notifications (other members' actions on my items), my activity history with stats, the support
 * message center (legacy Apache-client endpoint GET/POST /api/messaging/support), push registration and campaign
 * receipts, and /debug/outbox (the mails and SMS codes the server "sent", for tests).
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.l;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.page;
import static com.cyvotor.stubserver.Store.s;

class InboxApi {
    /** userActivities type filter -> the NotificationBean types it covers. */
    static final Map<String, List<String>> GROUPS = new HashMap<>();
    static {
        GROUPS.put("CONTENTS", Arrays.asList("CONTENT", "UNLOCK_GEO_LOCATION"));
        GROUPS.put("SURVEYS", Arrays.asList("SURVEY_RESPONSE"));
        GROUPS.put("UPLOADS", Arrays.asList("CONTENT_UPLOAD", "COMMENT_UPLOAD", "USER_AVATAR"));
        GROUPS.put("COMMENT", Arrays.asList("CONTENT_COMMENT", "UPLOADED_FILE_COMMENT"));
        GROUPS.put("VOTINGS", Arrays.asList("CONTENT_LIKE", "CONTENT_RATING", "CONTENT_COMMENT_LIKE", "UPLOADED_FILE_LIKE",
                "UPLOADED_FILE_RATING", "UPLOADED_FILE_COMMENT_LIKE"));
        GROUPS.put("FOLLOWINGS", new ArrayList<String>());
        GROUPS.put("FLAGS", Arrays.asList("CONTENT_FLAG", "UPLOADED_FILE_FLAG", "CONTENT_COMMENT_FLAG", "UPLOADED_FILE_COMMENT_FLAG"));
    }

    static void register(StubServer srv) {
        final Store st = srv.store;

        srv.route("GET", "/api/notifications", (r, v) -> {
            List<JsonObject> all = st.notificationsFor(r.user);
            JsonArray out = new JsonArray();
            for (com.google.gson.JsonElement e : page(all, r.intParam("offset", 0), r.intParam("count", 500)))
                out.add(st.eventView(e.getAsJsonObject(), r.user));
            r.user.addProperty("seenNotifications", st.now());
            r.ok(obj("notificationsCount", all.size(), "notifications", out));
        });

        srv.route("GET", "/api/userActivities", (r, v) -> {
            Set<String> types = new HashSet<>();
            for (String p : r.params("type"))
                for (String t : p.split(",")) {
                    t = t.trim();
                    if (GROUPS.containsKey(t)) types.addAll(GROUPS.get(t));
                    else if (!t.isEmpty()) types.add(t);
                }
            if (types.isEmpty()) for (List<String> l : GROUPS.values()) types.addAll(l);
            List<JsonObject> mine = new ArrayList<>();
            Map<String, Integer> counts = new HashMap<>();
            for (JsonObject e : list(st.events)) {
                if (i(e, "actorId") != i(r.user, "id")) continue;
                if (Store.has(e, "commentId") && st.comment(i(e, "commentId")) == null) continue;
                for (Map.Entry<String, List<String>> g : GROUPS.entrySet())
                    if (g.getValue().contains(s(e, "type"))) counts.merge(g.getKey(), 1, Integer::sum);
                if (types.contains(s(e, "type"))) mine.add(e);
            }
            mine.sort(Comparator.comparingLong((JsonObject e) -> -l(e, "date")));
            JsonArray out = new JsonArray();
            for (com.google.gson.JsonElement e : page(mine, r.intParam("offset", 0), r.intParam("count", 5000)))
                out.add(st.eventView(e.getAsJsonObject(), r.user));
            int total = i(r.user, "loginCount");
            for (int c : counts.values()) total += c;
            JsonObject stats = obj("loginCount", i(r.user, "loginCount"), "commentsCount", counts.getOrDefault("COMMENT", 0),
                    "surveyCount", counts.getOrDefault("SURVEYS", 0), "uploadCount", counts.getOrDefault("UPLOADS", 0),
                    "followingCount", counts.getOrDefault("FOLLOWINGS", 0), "contentCount", counts.getOrDefault("CONTENTS", 0),
                    "totalCount", total, "votingCount", counts.getOrDefault("VOTINGS", 0));
            r.ok(obj("activities", out, "stats", stats, "totalActivitiesCount", mine.size()));
        });

        // ---- support messages (parsed with org.json by the legacy client: exactly HTTP 200, relative avatars)

        srv.route("GET", "/api/messaging/support", (r, v) -> {
            List<JsonObject> thread = new ArrayList<>();
            for (JsonObject m : list(st.supportMessages)) if (i(m, "threadUserId") == i(r.user, "id")) thread.add(m);
            thread.sort(Comparator.comparingLong((JsonObject m) -> -l(m, "timestamp")));
            JsonArray msgs = new JsonArray();
            for (JsonObject m : thread) {
                JsonObject from = st.user(i(m, "fromUserId"));
                JsonObject o = obj("timestamp", l(m, "timestamp"), "subject", s(m, "subject"), "message", s(m, "message"),
                        "user", obj("username", s(from, "username"), "avatar", st.author(from).get("avatar")));
                if (m.has("attachments")) o.add("attachments", m.get("attachments"));
                msgs.add(o);
            }
            r.user.addProperty("seenMessages", st.now());
            r.ok(obj("subjects", st.seed.getAsJsonObject("support").get("subjects"), "messages", msgs));
        });

        srv.route("POST", "/api/messaging/support", (r, v) -> {
            String subject = r.required("subject"), message = r.required("message");
            // A moderator answers a member's thread by naming it (threadUserId); members always write to their own.
            int thread = Store.isMod(r.user) && r.param("threadUserId") != null ? Store.parseId(r.param("threadUserId")) : i(r.user, "id");
            st.supportMessages.add(obj("id", st.newId(), "threadUserId", thread, "fromUserId", i(r.user, "id"), "timestamp", st.now(),
                    "subject", subject, "message", message));
            r.ok(new JsonObject());
        });

        // ---- push notifications

        srv.route("POST", "/api/registerPushNotificationToken", (r, v) -> {
            String token = r.required("token");
            JsonObject devices = Store.map(r.user, "pushTokens");
            devices.add(token, obj("type", r.param("type") == null ? "GCM" : r.param("type"), "timeZone", r.param("timeZone"), "registered", st.now()));
            if (r.param("timeZone") != null) r.user.addProperty("timeZone", r.param("timeZone"));
            r.ok(new JsonObject());
        });

        srv.route("POST", "/api/updateTimeZone", (r, v) -> {
            r.user.addProperty("timeZone", r.required("timeZone"));
            r.ok(new JsonObject());
        });

        srv.route("POST", "/api/disablePushNotification", (r, v) -> {
            r.user.addProperty("pushDisabled", r.boolParam("disabled", true));
            r.ok(new JsonObject());
        });

        srv.route("POST", "/api/pushNotificationDelivered", (r, v) -> campaign(st, r, "delivered"));
        srv.route("POST", "/api/pushNotificationOpened", (r, v) -> campaign(st, r, "opened"));

        srv.open("GET", "/debug/outbox", (r, v) -> r.json(200, obj("messages", st.outbox)));

        // ---- analytics: the Mixpanel library's events and people endpoints (app manifest) point here
        srv.open("POST", "/track", (r, v) -> mixpanel(st, r, "events"));
        srv.open("POST", "/engage", (r, v) -> mixpanel(st, r, "people"));
    }

    /** Keeps the batch the library posted (form field data: base64 of a JSON array) and answers "1" as Mixpanel does. */
    static void mixpanel(Store st, Req r, String kind) throws Exception {
        String json = new String(java.util.Base64.getMimeDecoder().decode(r.required("data")), "UTF-8");
        JsonObject analytics = Store.map(st.seed, "analytics");
        if (!analytics.has(kind)) analytics.add(kind, new JsonArray());
        // This stub takes only a JSON array, where Mixpanel's endpoints also accept a single event
        // object; a single object makes getAsJsonArray throw here.
        analytics.getAsJsonArray(kind).addAll(new com.google.gson.JsonParser().parse(json).getAsJsonArray());
        r.send(200, "text/plain", "1".getBytes("UTF-8"));
    }

    static void campaign(Store st, Req r, String what) {
        JsonObject c = Store.map(Store.map(st.seed, "pushCampaigns"), r.required("campaignId"));
        Store.setAdd(c, what, i(r.user, "id"));
        r.ok(new JsonObject());
    }
}
