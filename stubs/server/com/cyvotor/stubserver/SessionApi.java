/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * SessionApi: pre/post-login settings, login (name+password or secretToken) with the JSESSIONID cookie, logout,
 * alert counts, GDPR, forgot password, multi-tenant community lookup and the magic-link (passwordless) flow,
 * plus the plain HTML pages the app opens in WebViews (/privacy, /pages/*, /login, /passwordless/*, /resetPassword).
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static com.cyvotor.stubserver.Store.b;
import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.inSet;
import static com.cyvotor.stubserver.Store.l;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.s;

/**
 * Registers session, sign-in and page routes on the server, and all handlers share one Store.
 * Passwordless sign-in runs in three calls. The first generates a one-time token holding user,
 * community and device, and mails a link. The second exchanges that token, once and only from the
 * same deviceId, for a random secret mapped to the user id. The third, login with secretToken,
 * resolves that secret to a user. Either login path drops the caller's old session, creates a new
 * one, bumps loginCount and lastLogin, and sets the JSESSIONID cookie. postLoginSettings asks
 * actionRequired, which checks in a fixed order (GDPR, account, required profile questions,
 * required survey) and returns the first unmet step. resetPassword stores a random resetToken on
 * the user and mails a link to it. POST /resetPassword then matches that token, sets the password
 * and removes the token, so each link works once.
 */
class SessionApi {

    static void register(StubServer srv) {
        final Store st = srv.store;

        srv.route("GET", "/api/preLoginSettings", (r, v) -> {
            JsonObject pre = st.seed.getAsJsonObject("preLogin");
            r.ok(obj("loggedinUser", r.user == null ? null : st.selfAuthor(r.user), "googlePlayVersion", s(pre, "googlePlayVersion"),
                    "loginSettings", pre.getAsJsonObject("loginSettings"), "footerPages", footerPages(st)));
        });

        srv.route("POST", "/api/login", (r, v) -> {
            JsonObject u;
            String token = r.param("secretToken");
            if (token != null) {
                Integer id = st.secretTokens.get(token);
                u = id == null ? null : st.user(id);
                if (u == null) throw new Req.ApiError("LOGIN_ERROR_INVALID_TOKEN");
                if (b(u, "deleted")) throw new Req.ApiError("LOGIN_ERROR_ACCOUNT_DELETED");
            } else {
                u = st.userByName(r.required("name"));
                if (u == null) throw new Req.ApiError("LOGIN_ERROR_INVALID_NAME");
                if (b(u, "deleted")) throw new Req.ApiError("LOGIN_ERROR_ACCOUNT_DELETED");
                if (!s(u, "password").equals(r.param("password"))) throw new Req.ApiError("LOGIN_ERROR_INVALID_PASSWORD");
            }
            if (r.sessionId != null) st.sessions.remove(r.sessionId);
            String sid = st.newSession(u);
            u.addProperty("loginCount", i(u, "loginCount") + 1);
            u.addProperty("lastLogin", st.now());
            r.setCookie("JSESSIONID=" + sid + "; Path=/");
            r.ok(obj("user", st.selfAuthor(u)));
        });

        srv.route("POST", "/api/logout", (r, v) -> {
            if (r.sessionId != null) st.sessions.remove(r.sessionId);
            r.ok(new JsonObject());
        });

        srv.route("GET", "/api/postLoginSettings", (r, v) -> {
            JsonObject pl = st.seed.getAsJsonObject("postLogin");
            JsonArray topics = new JsonArray();
            for (JsonObject t : ExploreApi.sortedTopics(st)) topics.add(ExploreApi.topicView(st, t));
            JsonArray cats = new JsonArray();
            for (JsonObject c : list(st.categories))
                cats.add(obj("contentCategory", ExploreApi.categoryView(st, c), "totalContentsCount", ExploreApi.categoryContents(st, c, r.user).size(),
                        "totalContentCategoriesCount", st.categories.size()));
            String action = actionRequired(st, r.user);
            JsonObject required = requiredSurvey(st, r.user);
            r.ok(obj("loggedinUser", st.loggedinUser(r.user), "topics", topics, "labels", pl.get("labels"),
                    "actionRequired", action, "requiredSurvey", required == null ? null : st.surveyView(required, r.user),
                    "contentCategories", cats, "hideTopicsIcon", b(pl, "hideTopicsIcon"), "footerPages", footerPages(st),
                    "hidePoweredBy", b(pl, "hidePoweredBy"), "hidePeopleIcon", b(pl, "hidePeopleIcon"),
                    "gdprAgreement", s(pl, "gdprAgreement"),
                    "pushNotificationsEnabled", b(pl, "pushNotificationsEnabled") && !b(r.user, "pushDisabled")));
        });

        srv.route("GET", "/api/alert", (r, v) -> {
            int notes = 0, ann = 0, msgs = 0;
            for (JsonObject e : st.notificationsFor(r.user)) if (l(e, "date") > l(r.user, "seenNotifications")) notes++;
            for (JsonObject a : list(st.announcements)) if (l(a, "postDate") > l(r.user, "seenAnnouncements")) ann++;
            for (JsonObject m : list(st.supportMessages))
                if (i(m, "threadUserId") == i(r.user, "id") && i(m, "fromUserId") != i(r.user, "id") && l(m, "timestamp") > l(r.user, "seenMessages")) msgs++;
            r.ok(obj("newNotificationsCount", notes, "newAnnouncementsCount", ann, "newMessagesCount", msgs));
        });

        srv.route("POST", "/api/acceptGDPR", (r, v) -> {
            r.user.addProperty("gdprAccepted", true);
            r.user.addProperty("gdprAcceptedDate", st.now());
            r.ok(new JsonObject());
        });

        srv.route("POST", "/api/resetPassword", (r, v) -> {
            JsonObject u = st.userByName(r.required("name"));
            if (u == null || b(u, "deleted")) throw new Req.ApiError("LOGIN_ERROR_INVALID_NAME");
            String token = UUID.randomUUID().toString().replace("-", "");
            u.addProperty("resetToken", token);
            st.mail(s(u, "email"), "Reset your password", "Open the link to choose a new password.", st.baseUrl + "/resetPassword?token=" + token, null);
            r.ok(new JsonObject());
        });

        // ---- multi-tenant and magic link

        srv.route("GET", "/api/preLoginCommunities", (r, v) -> {
            JsonObject u = st.userByName(r.required("email"));
            if (u == null || b(u, "deleted")) throw new Req.ApiError("PASSWORDLESS_LOGIN_INVALID_EMAIL");
            r.ok(obj("communities", communitiesOf(st, u)));
        });

        srv.route("POST", "/api/passwordlessToken/generate", (r, v) -> {
            String deviceId = r.required("deviceId");
            JsonObject u = st.userByName(r.required("email"));
            if (u == null || b(u, "deleted")) throw new Req.ApiError("PASSWORDLESS_LOGIN_INVALID_EMAIL");
            JsonArray communities = communitiesOf(st, u);
            String cid = r.param("communityId");
            JsonObject community = null;
            if (cid == null) {
                if (communities.size() > 1) throw new Req.ApiError("PASSWORDLESS_LOGIN_MULTIPLE_COMMUNITIES", 0, obj("communities", communities));
                community = communities.get(0).getAsJsonObject();
            } else {
                for (JsonElement c : communities) if (String.valueOf(i(c.getAsJsonObject(), "id")).equals(cid.trim())) community = c.getAsJsonObject();
                if (community == null) throw new Req.ApiError("PASSWORDLESS_LOGIN_INVALID_COMMUNITY");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            st.passwordlessTokens.put(token, obj("userId", i(u, "id"), "communityId", i(community, "id"), "deviceId", deviceId, "used", false));
            String link = st.baseUrl + "/passwordless/" + i(community, "id") + "/" + token;
            st.mail(s(u, "email"), "Your sign-in link for " + s(community, "name"), "Tap the link on this device to sign in.", link, null);
            JsonArray one = new JsonArray();
            one.add(community);
            r.ok(obj("communities", one));
        });

        srv.route("POST", "/api/secretToken/generate", (r, v) -> {
            String deviceId = r.required("deviceId");
            JsonObject t = st.passwordlessTokens.get(r.required("passwordlessToken"));
            if (t == null) throw new Req.ApiError("PASSWORDLESS_LOGIN_INVALID_TOKEN");
            if (b(t, "used")) throw new Req.ApiError("Token already used");
            if (!deviceId.equals(s(t, "deviceId"))) throw new Req.ApiError("PASSWORDLESS_LOGIN_INVALID_DEVICE");
            t.addProperty("used", true);
            String secret = UUID.randomUUID().toString() + UUID.randomUUID().toString();
            st.secretTokens.put(secret, i(t, "userId"));
            r.ok(obj("secretToken", obj("token", secret)));
        });

        // ---- pages

        srv.open("GET", "/privacy", (r, v) -> r.html(page("Privacy", st.seed.getAsJsonObject("pages").get("privacy").getAsString())));
        srv.open("GET", "/pages/{name}", (r, v) -> {
            JsonElement p = st.seed.getAsJsonObject("pages").get(v[0]);
            if (p == null) r.send(404, "text/plain", "Not found".getBytes("UTF-8"));
            else r.html(page(v[0], p.getAsString()));
        });
        srv.open("GET", "/login", (r, v) -> r.html(page("Sign in", "<p>Please sign in with the app.</p>")));
        srv.open("GET", "/passwordless/**", (r, v) -> r.html(page("Sign in", "<p>Open this link on your phone to sign in with the app.</p>")));
        srv.open("GET", "/resetPassword", (r, v) -> {
            String token = r.param("token");
            r.html(page("New password", "<form method='post' action='/resetPassword'><input type='hidden' name='token' value='"
                    + (token == null ? "" : token.replaceAll("[^A-Za-z0-9]", "")) + "'><input type='password' name='password'>"
                    + "<button type='submit'>Save</button></form>"));
        });
        srv.open("POST", "/resetPassword", (r, v) -> {
            String token = r.param("token"), pw = r.param("password");
            for (JsonObject u : list(st.users)) {
                if (token != null && token.equals(s(u, "resetToken")) && pw != null && !pw.isEmpty()) {
                    u.addProperty("password", pw);
                    u.remove("resetToken");
                    r.html(page("New password", "<p>Your password was changed. Sign in with the app.</p>"));
                    return;
                }
            }
            r.html(page("New password", "<p>This link is no longer valid.</p>"));
        });
    }

    static JsonArray footerPages(Store st) {
        JsonArray out = new JsonArray();
        if (st.seed.has("footerPages")) for (JsonObject p : list(st.seed.getAsJsonArray("footerPages"))) {
            JsonObject page = p.deepCopy();
            // the app opens an EXTERNAL page's url as it is: it must be a full URL
            if ("EXTERNAL".equals(s(page, "type")) && s(page, "url") != null && s(page, "url").startsWith("/")) page.addProperty("url", st.baseUrl + s(page, "url"));
            out.add(page);
        }
        return out;
    }

    static JsonArray communitiesOf(Store st, JsonObject u) {
        JsonArray out = new JsonArray();
        if (u.has("communities")) for (JsonElement id : u.getAsJsonArray("communities")) {
            JsonObject c = Store.byId(st.seed.getAsJsonArray("communities"), id.getAsInt());
            if (c != null) out.add(obj("id", i(c, "id"), "name", s(c, "name")));
        }
        return out;
    }

    /** The survey every member must take after login (requiredAtLogin), if this user hasn't yet. */
    static JsonObject requiredSurvey(Store st, JsonObject u) {
        for (JsonObject sv : list(st.surveys)) if (b(sv, "requiredAtLogin") && !inSet(sv, "takenBy", i(u, "id"))) return sv;
        return null;
    }

    /** What the app must make the member do first: GDPR, account questions, profile questions, a survey, or NONE. */
    static String actionRequired(Store st, JsonObject u) {
        if (b(st.seed.getAsJsonObject("postLogin"), "gdprEnabled") && !b(u, "gdprAccepted")) return "GDPR_AGREEMENT";
        if (!b(u, "accountComplete")) return "ACCOUNT_QUESTIONS";
        JsonObject answers = u.has("profileAnswers") ? u.getAsJsonObject("profileAnswers") : new JsonObject();
        for (JsonObject q : list(st.seed.getAsJsonObject("profileQuestions").getAsJsonArray("questions"))) {
            if (!b(q, "answerRequired")) continue;
            boolean answered = false;
            for (String k : answers.keySet()) if (k.equals("question_" + i(q, "id")) || k.startsWith("question_" + i(q, "id") + "_")) answered = true;
            if (!answered) return "PROFILE_QUESTIONS";
        }
        if (requiredSurvey(st, u) != null) return "CONTENT_SURVEY";
        return "NONE";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + title
                + "</title></head><body>" + body + "</body></html>";
    }
}
