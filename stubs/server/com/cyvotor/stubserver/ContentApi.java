/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * ContentApi: content (activity / post) detail, its attachments (gallery) and surveys, likes, ratings and flags of
 * contents and attachments, geo check-in, video interview sessions, and the survey pages opened in the WebView
 * (they define isSurveyComplete() and mark the survey taken when submitted).
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import static com.cyvotor.stubserver.Store.b;
import static com.cyvotor.stubserver.Store.has;
import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.inSet;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.parseId;
import static com.cyvotor.stubserver.Store.s;

class ContentApi {

    static void register(StubServer srv) {
        final Store st = srv.store;

        srv.route("GET", "/api/content/{id}", (r, v) -> {
            JsonObject c = st.mustContent(v[0]);
            if (b(c, "deleted")) throw new Req.ApiError("Invalid content");
            c.addProperty("viewCount", i(c, "viewCount") + 1);
            JsonObject required = SessionApi.requiredSurvey(st, r.user);
            r.ok(obj("content", st.contentView(c, r.user), "actionRequired", SessionApi.actionRequired(st, r.user),
                    "requiredSurvey", required == null ? null : st.surveyView(required, r.user),
                    "geoLocationMap", st.geoMap(st.geoOwner(c), r.user)));
        });

        srv.route("GET", "/api/contentAttachments/{contentId}", (r, v) -> {
            JsonObject c = st.mustContent(v[0]);
            JsonArray out = new JsonArray();
            for (JsonObject a : st.contentAttachments(i(c, "id"))) out.add(st.attachmentView(a, r.user));
            r.ok(obj("attachments", out));
        });

        srv.route("GET", "/api/contentAttachment/{id}", (r, v) -> r.ok(obj("contentAttachment", st.attachmentView(st.mustAttachment(v[0]), r.user))));

        srv.route("GET", "/api/contentSurveys/{contentId}", (r, v) -> {
            JsonObject c = st.mustContent(v[0]);
            JsonArray out = new JsonArray();
            for (JsonObject sv : list(st.surveys)) if (i(sv, "contentId") == i(c, "id") && !b(sv, "archived")) out.add(st.surveyView(sv, r.user));
            r.ok(obj("surveys", out));
        });

        // ---- votes and flags

        srv.route("POST", "/api/content/like", (r, v) -> {
            JsonObject c = st.mustContent(r.required("contentId"));
            if (!inSet(c, "likedBy", i(r.user, "id"))) {
                Store.setAdd(c, "likedBy", i(r.user, "id"));
                st.record("CONTENT_LIKE", r.user, obj("contentId", i(c, "id")));
            }
            r.ok(st.contentView(c, r.user));
        });

        srv.route("POST", "/api/content/rate", (r, v) -> {
            JsonObject c = st.mustContent(r.required("contentId"));
            int score = score(r);
            Store.map(c, "ratings").addProperty(String.valueOf(i(r.user, "id")), score);
            st.unrecord("CONTENT_RATING", r.user, "contentId", i(c, "id"));
            st.record("CONTENT_RATING", r.user, obj("contentId", i(c, "id"), "score", score));
            r.ok(obj("ratingCount", Store.map(c, "ratings").size()));
        });

        srv.route("POST", "/api/content/flag", (r, v) -> {
            JsonObject c = st.mustContent(r.required("contentId"));
            if (!inSet(c, "flaggedBy", i(r.user, "id"))) {
                Store.setAdd(c, "flaggedBy", i(r.user, "id"));
                st.record("CONTENT_FLAG", r.user, obj("contentId", i(c, "id"), "reason", r.param("reason")));
            }
            r.ok(new JsonObject());
        });

        srv.route("POST", "/api/contentAttachment/like", (r, v) -> {
            JsonObject a = st.mustAttachment(r.required("attachmentId"));
            if (!inSet(a, "likedBy", i(r.user, "id"))) {
                Store.setAdd(a, "likedBy", i(r.user, "id"));
                st.record("UPLOADED_FILE_LIKE", r.user, obj("contentId", i(a, "contentId"), "attachmentId", i(a, "id")));
            }
            r.ok(st.attachmentView(a, r.user));
        });

        srv.route("POST", "/api/contentAttachment/rate", (r, v) -> {
            JsonObject a = st.mustAttachment(r.required("attachmentId"));
            int score = score(r);
            Store.map(a, "ratings").addProperty(String.valueOf(i(r.user, "id")), score);
            st.unrecord("UPLOADED_FILE_RATING", r.user, "attachmentId", i(a, "id"));
            st.record("UPLOADED_FILE_RATING", r.user, obj("contentId", i(a, "contentId"), "attachmentId", i(a, "id"), "score", score));
            r.ok(obj("ratingCount", Store.map(a, "ratings").size()));
        });

        srv.route("POST", "/api/contentAttachment/flag", (r, v) -> {
            JsonObject a = st.mustAttachment(r.required("attachmentId"));
            if (!inSet(a, "flaggedBy", i(r.user, "id"))) {
                Store.setAdd(a, "flaggedBy", i(r.user, "id"));
                st.record("UPLOADED_FILE_FLAG", r.user, obj("contentId", i(a, "contentId"), "attachmentId", i(a, "id"), "reason", r.param("reason")));
            }
            r.ok(new JsonObject());
        });

        // ---- geo check-in: unlocks the module / content when the member is within its radius

        srv.route("POST", "/api/location/checkin", (r, v) -> {
            double lat = r.requiredDouble("latitude"), lng = r.requiredDouble("longitude");
            String refid = r.param("refid"), reftype = r.param("reftype");
            JsonObject result = null;
            boolean unlocked = false;
            if (refid != null) {
                JsonObject target = "content".equalsIgnoreCase(reftype) ? st.content(parseId(refid)) : st.module(parseId(refid));
                if (target == null) throw new Req.ApiError("Invalid content");
                if ("content".equalsIgnoreCase(reftype)) target = st.geoOwner(target);
                if (target != null && has(target, "geo")) {
                    unlocked = checkIn(st, r.user, target, lat, lng);
                    result = st.geoMap(target, r.user);
                }
            } else {
                for (List<JsonObject> l : java.util.Arrays.asList(list(st.modules), list(st.contents)))
                    for (JsonObject t : l) if (has(t, "geo") && checkIn(st, r.user, t, lat, lng)) { unlocked = true; result = st.geoMap(t, r.user); }
            }
            r.ok(obj("checkinResult", unlocked, "geoLocationMap", result));
        });

        // ---- video interview sessions (slots of INTERVIEW description blocks)

        srv.route("POST", "/api/videoSession/schedule", (r, v) -> {
            JsonObject slot = st.slots.get(r.required("id"));
            if (slot == null || i(slot, "contentId") != parseId(r.required("contentId"))) throw new Req.ApiError("Time slot not found");
            if (has(slot, "bookedBy") && i(slot, "bookedBy") != i(r.user, "id")) throw new Req.ApiError("Time slot not available");
            if (Store.l(slot, "startTime") <= st.now()) throw new Req.ApiError("Time slot not available");
            for (JsonObject other : st.slots.values())   // one booking per member and activity
                if (i(other, "contentId") == i(slot, "contentId") && i(other, "bookedBy") == i(r.user, "id") && other != slot
                        && Store.l(other, "startTime") > st.now()) other.remove("bookedBy");
            slot.addProperty("bookedBy", i(r.user, "id"));
            r.ok(obj("id", s(slot, "id"), "status", st.slotStatus(slot)));
        });

        srv.route("POST", "/api/videoSession/cancel", (r, v) -> {
            JsonObject slot = mySlot(st, r);
            slot.remove("bookedBy");
            slot.remove("sid");
            r.ok(new JsonObject());
        });

        srv.route("GET", "/api/videoSession/isReady", (r, v) -> {
            JsonObject slot = st.slots.get(String.valueOf(r.param("id")).trim());
            boolean ready = slot != null && i(slot, "bookedBy") == i(r.user, "id") && Store.l(slot, "startTime") <= st.now()
                    && st.now() < Store.l(slot, "startTime") + i(slot, "duration") * 60000L;
            r.json(200, obj("isReady", ready));
        });

        srv.route("POST", "/api/videoSession/getToken", (r, v) -> {
            JsonObject slot = mySlot(st, r);
            long start = Store.l(slot, "startTime");
            if (st.now() < start || st.now() >= start + i(slot, "duration") * 60000L) throw new Req.ApiError("Session is not open");
            if (!has(slot, "token")) slot.addProperty("token", UUID.randomUUID().toString());
            r.ok(obj("token", s(slot, "token"), "roomName", "interview-" + s(slot, "id"), "identity", s(r.user, "username"),
                    "sessionId", parseId(s(slot, "id")), "sessionEndTitle", "Thank you!",
                    "sessionEndMessage", "Your interview has ended. Thanks for your time.", "interviewTimeSlotId", s(slot, "id")));
        });

        srv.route("POST", "/api/videoSession/connectMember", (r, v) -> {
            JsonObject slot = st.slots.get(r.required("interviewTimeSlotId"));
            if (slot == null || i(slot, "bookedBy") != i(r.user, "id")) throw new Req.ApiError("Time slot not found");
            slot.addProperty("sid", r.required("sid"));
            r.ok(new JsonObject());
        });

        // ---- survey pages (WebView)

        srv.open("GET", "/survey", (r, v) -> {
            JsonObject sv = Store.byId(st.surveys, parseId(String.valueOf(r.param("surveyId"))));
            if (sv == null) { r.send(404, "text/plain", "No such survey".getBytes("UTF-8")); return; }
            boolean done = r.user != null && inSet(sv, "takenBy", i(r.user, "id")) && !b(sv, "allowRetake");
            StringBuilder form = new StringBuilder("<form method='post' action='/survey'><input type='hidden' name='surveyId' value='" + i(sv, "id") + "'>");
            int n = 0;
            if (sv.has("questions")) for (com.google.gson.JsonElement q : sv.getAsJsonArray("questions"))
                form.append("<p>").append(q.getAsString()).append("<br><input name='q").append(n++).append("'></p>");
            form.append("<button type='submit'>Submit</button></form>");
            r.html(surveyPage(s(sv, "title"), done, done ? "<p>You have already completed this survey.</p>" : form.toString()));
        });

        srv.open("POST", "/survey", (r, v) -> {
            JsonObject sv = Store.byId(st.surveys, parseId(String.valueOf(r.param("surveyId"))));
            if (sv == null) { r.send(404, "text/plain", "No such survey".getBytes("UTF-8")); return; }
            if (r.user == null) { r.redirect("/login"); return; }
            JsonArray answers = new JsonArray();
            for (String[] p : r.pairs()) if (p[0].startsWith("q")) answers.add(p[1]);
            Store.map(sv, "responses").add(String.valueOf(i(r.user, "id")), answers);
            if (!inSet(sv, "takenBy", i(r.user, "id"))) {
                Store.setAdd(sv, "takenBy", i(r.user, "id"));
                st.record("SURVEY_RESPONSE", r.user, obj("contentId", i(sv, "contentId"), "surveyId", i(sv, "id")));
                JsonObject c = st.content(i(sv, "contentId"));
                if (c != null) st.award(r.user, c);
            }
            r.html(surveyPage(s(sv, "title"), true, "<p>Thank you! Your answers were saved.</p>"));
        });
    }

    static int score(Req r) {
        int score = r.requiredInt("score");
        if (score < 1 || score > 5) throw new Req.ApiError("Invalid value for score");
        return score;
    }

    static JsonObject mySlot(Store st, Req r) {
        JsonObject slot = st.slots.get(r.required("id"));
        if (slot == null || i(slot, "bookedBy") != i(r.user, "id")) throw new Req.ApiError("Time slot not found");
        return slot;
    }

    /** Unlocks target for the member when (lat, lng) is within its radius; records UNLOCK_GEO_LOCATION once. */
    static boolean checkIn(Store st, JsonObject me, JsonObject target, double lat, double lng) {
        JsonObject g = target.getAsJsonObject("geo");
        double dLat = Math.toRadians(g.get("latitude").getAsDouble() - lat);
        double dLng = Math.toRadians(g.get("longitude").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(g.get("latitude").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double radius = g.has("radiusMeters") ? g.get("radiusMeters").getAsDouble() : 200;
        if (meters > radius) return false;
        if (!inSet(target, "unlockedBy", i(me, "id"))) {
            Store.setAdd(target, "unlockedBy", i(me, "id"));
            boolean isModule = st.module(i(target, "id")) == target;
            st.record("UNLOCK_GEO_LOCATION", me, isModule ? obj("moduleId", i(target, "id")) : obj("contentId", i(target, "id")));
        }
        return true;
    }

    static String surveyPage(String title, boolean complete, String body) {
        return SessionApi.page(title, "<h3>" + title + "</h3>" + body
                + "<script>function isSurveyComplete(){return " + complete + ";}</script>");
    }
}
