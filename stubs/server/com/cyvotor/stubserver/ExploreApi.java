/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * ExploreApi: home (featured / latest, paged modules), topics, content categories, one topic's modules,
 * one category's activities, and announcements.
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.cyvotor.stubserver.Store.b;
import static com.cyvotor.stubserver.Store.has;
import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.l;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.page;
import static com.cyvotor.stubserver.Store.parseId;
import static com.cyvotor.stubserver.Store.s;

class ExploreApi {

    static void register(StubServer srv) {
        final Store st = srv.store;

        srv.route("GET", "/api/home", (r, v) -> {
            String sort = r.param("sortBy") == null ? "priority" : r.param("sortBy");
            int offset = r.intParam("offset", 0), count = r.intParam("count", 10);
            List<JsonObject> mods = homeModules(st, sort);
            JsonArray featured = new JsonArray();
            if ("priority".equals(sort)) {     // on every page: the app appends a page's modules to its featured ones
                List<JsonObject> fs = new ArrayList<>();
                for (JsonObject c : list(st.contents)) if (b(c, "featured") && "MOD".equals(s(c, "type")) && !b(c, "deleted")) fs.add(c);
                st.sortContents(fs, "priority");
                for (JsonObject c : fs) featured.add(st.contentView(c, r.user));
            }
            JsonArray views = new JsonArray();
            for (JsonElement m : page(mods, offset, count)) views.add(st.moduleView(m.getAsJsonObject(), r.user));
            JsonObject mm = st.seed.getAsJsonObject("moderatorMessage");
            JsonObject modMessage = null;
            if (mm != null) {
                JsonObject mu = st.user(i(mm, "userId"));
                modMessage = obj("modUser", mu == null ? null : obj("id", String.valueOf(i(mu, "id")), "username", s(mu, "username"),
                        "firstName", s(mu, "firstName"), "lastName", s(mu, "lastName"), "avatar", s(mu, "avatar"), "role", s(mu, "role"),
                        "isReadOnlyAccess", b(mu, "readOnlyAccess"), "joinedDate", String.valueOf(l(mu, "joinedDate"))),
                        "title", s(mm, "title"), "description", s(mm, "description"));
            }
            r.ok(obj("featuredContents", featured, "contentModules", views, "moderatorMessage", modMessage,
                    "totalContentModulesCount", mods.size(), "isPrivateCommentsAllowed", b(st.seed.getAsJsonObject("postLogin"), "isPrivateCommentsAllowed")));
        });

        srv.route("GET", "/api/topics", (r, v) -> {
            List<JsonObject> all = sortedTopics(st);
            JsonArray out = new JsonArray();
            for (JsonElement t : page(all, r.intParam("offset", 0), r.intParam("count", 100))) out.add(topicView(st, t.getAsJsonObject()));
            r.ok(obj("topics", out, "totalTopicsCount", String.valueOf(all.size())));
        });

        srv.route("GET", "/api/contentCategories", (r, v) -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : page(list(st.categories), r.intParam("offset", 0), r.intParam("count", 100))) out.add(categoryView(st, c.getAsJsonObject()));
            r.ok(obj("contentCategories", out, "totalContentCategoriesCount", String.valueOf(st.categories.size())));
        });

        srv.route("GET", "/api/topic/{id}", (r, v) -> {
            JsonObject t = Store.byId(st.topics, parseId(v[0]));
            if (t == null) throw new Req.ApiError("Invalid content");
            List<JsonObject> mods = new ArrayList<>();
            for (JsonObject m : homeModules(st, "priority")) {
                boolean in = false;
                if (m.has("topicIds")) for (JsonElement id : m.getAsJsonArray("topicIds")) if (id.getAsInt() == i(t, "id")) in = true;
                if (in) mods.add(m);
            }
            JsonArray views = new JsonArray();
            for (JsonElement m : page(mods, r.intParam("offset", 0), r.intParam("count", 10))) views.add(st.moduleView(m.getAsJsonObject(), r.user));
            r.ok(obj("topic", topicView(st, t), "contentModules", views, "totalContentModulesCount", mods.size()));
        });

        srv.route("GET", "/api/contentCategory/{id}", (r, v) -> {
            JsonObject c = Store.byId(st.categories, parseId(v[0]));
            if (c == null) throw new Req.ApiError("Invalid content");
            List<JsonObject> cs = categoryContents(st, c, r.user);
            st.sortContents(cs, r.param("sortBy") == null ? "asc" : r.param("sortBy"));
            JsonArray views = new JsonArray();
            for (JsonElement e : page(cs, r.intParam("offset", 0), r.intParam("count", 10))) views.add(st.contentView(e.getAsJsonObject(), r.user));
            r.ok(obj("contentCategory", categoryView(st, c), "contents", views, "totalContentsCount", cs.size(),
                    "totalContentCategoriesCount", st.categories.size()));
        });

        srv.route("GET", "/api/announcements", (r, v) -> {
            List<JsonObject> all = list(st.announcements);
            all.sort(Comparator.comparingLong((JsonObject a) -> -l(a, "postDate")));
            JsonArray out = new JsonArray();
            for (JsonObject a : all) {
                JsonObject author = st.author(st.user(i(a, "authorId")));
                out.add(obj("id", i(a, "id"), "contentId", i(a, "id"), "type", "MOD", "title", s(a, "title"), "description", s(a, "description"),
                        "message", s(a, "description"), "postDate", l(a, "postDate"), "lastActivity", l(a, "postDate"), "author", author, "user", author,
                        "contentVotingType", "DISABLED", "commentingEnabled", false, "geoLocationMap", st.geoMap(null, r.user)));
            }
            r.user.addProperty("seenAnnouncements", st.now());
            r.ok(obj("announcements", out, "totalAnnouncementsCount", out.size(), "title", "Announcements", "description", null));
        });
    }

    /** Modules shown on home: every forum, and every activity module that has activities. */
    static List<JsonObject> homeModules(Store st, String sort) {
        List<JsonObject> mods = new ArrayList<>();
        for (JsonObject m : list(st.modules))
            if (!b(m, "deleted") && ("USER".equals(s(m, "type")) || !st.moduleContents(m, "priority").isEmpty())) mods.add(m);
        if ("priority".equals(sort) || "asc".equals(sort) || "index".equals(sort)) {
            mods.sort(Comparator.comparingInt((JsonObject m) -> i(m, "priority")).thenComparingInt(m -> i(m, "id")));
        } else {
            mods.sort(Comparator.comparingLong((JsonObject m) -> {
                long last = 0;
                for (JsonObject c : st.moduleContents(m, "priority")) last = Math.max(last, st.lastActivity(c));
                return -last;
            }));
        }
        return mods;
    }

    static List<JsonObject> sortedTopics(Store st) {
        List<JsonObject> all = list(st.topics);
        all.sort(Comparator.comparingInt((JsonObject t) -> i(t, "priority")).thenComparingInt(t -> i(t, "id")));
        return all;
    }

    static List<JsonObject> topicContents(Store st, JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(st.contents)) {
            if (b(c, "deleted") || !c.has("topicIds")) continue;
            for (JsonElement id : c.getAsJsonArray("topicIds")) if (id.getAsInt() == i(t, "id")) out.add(c);
        }
        return out;
    }

    static JsonObject topicView(Store st, JsonObject t) {
        int views = 0, comments = 0, likes = 0, atts = 0, ratings = 0;
        long last = 0;
        double ratingSum = 0;
        List<JsonObject> cs = topicContents(st, t);
        for (JsonObject c : cs) {
            views += i(c, "viewCount");
            comments += st.commentCountAll(i(c, "id"));
            likes += Store.setSize(c, "likedBy");
            atts += st.contentAttachments(i(c, "id")).size();
            JsonObject rt = Store.map(c, "ratings");
            ratings += rt.size();
            ratingSum += Store.average(rt) * rt.size();
            last = Math.max(last, st.lastActivity(c));
        }
        return obj("id", String.valueOf(i(t, "id")), "name", s(t, "name"), "description", s(t, "description"), "isCategory", false,
                "priority", i(t, "priority"), "viewCount", String.valueOf(views), "commentCount", String.valueOf(comments),
                "likeCount", String.valueOf(likes), "contentCount", String.valueOf(cs.size()), "attachmentCount", String.valueOf(atts),
                "averageRating", String.valueOf(ratings == 0 ? 0 : Math.round(ratingSum / ratings * 10) / 10.0),
                "lastActivity", String.valueOf(last), "ratingCount", String.valueOf(ratings),
                "publishedDate", has(t, "publishedDate") ? String.valueOf(l(t, "publishedDate")) : null);
    }

    static JsonObject categoryView(Store st, JsonObject c) {
        return obj("id", String.valueOf(i(c, "id")), "name", s(c, "name"), "title", s(c, "title"), "description", s(c, "description"));
    }

    static List<JsonObject> categoryContents(Store st, JsonObject cat, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list(st.contents)) if (i(c, "categoryId") == i(cat, "id") && !b(c, "deleted")) out.add(c);
        return out;
    }
}
