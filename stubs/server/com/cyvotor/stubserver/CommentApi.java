/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * CommentApi: comments on contents and on attachments (gallery): paged and sorted flat lists (top-level page plus
 * all their replies, with level/parentId), post with files, reply, edit, delete, like (toggle), flag.
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.cyvotor.stubserver.Store.b;
import static com.cyvotor.stubserver.Store.has;
import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.inSet;
import static com.cyvotor.stubserver.Store.l;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.parseId;

class CommentApi {

    static void register(StubServer srv) {
        final Store st = srv.store;

        srv.route("GET", "/api/contentComments/{contentId}", (r, v) -> {
            JsonObject c = st.mustContent(v[0]);
            r.ok(commentList(st, r.user, i(c, "id"), null, r.param("sortBy"), r.intParam("offset", 0), r.intParam("count", 50)));
        });

        srv.route("GET", "/api/contentAttachmentComments/{attachmentId}", (r, v) -> {
            JsonObject a = st.mustAttachment(v[0]);
            r.ok(commentList(st, r.user, i(a, "contentId"), i(a, "id"), r.param("sortBy"), r.intParam("offset", 0), r.intParam("count", 0)));
        });

        srv.route("GET", "/api/contentComment/{commentId}", (r, v) -> {
            JsonObject cm = st.comment(parseId(v[0]));
            if (cm == null || !st.visible(cm, r.user)) throw new Req.ApiError("Invalid content");
            r.ok(obj("comment", st.commentView(cm, r.user)));
        });

        srv.route("POST", "/api/contentComment/post", (r, v) -> r.ok(obj("comment", post(st, r, st.mustContent(r.required("contentId")), null, null))));

        srv.route("POST", "/api/contentComment/reply", (r, v) -> {
            JsonObject c = st.mustContent(r.required("contentId"));
            JsonObject parent = st.comment(parseId(r.required("parentCommentId")));
            if (parent == null || i(parent, "contentId") != i(c, "id")) throw new Req.ApiError("Invalid content");
            r.ok(obj("comment", post(st, r, c, has(parent, "attachmentId") ? st.attachment(i(parent, "attachmentId")) : null, parent)));
        });

        srv.route("POST", "/api/contentAttachmentComment/post", (r, v) -> {
            JsonObject a = st.mustAttachment(r.required("attachmentId"));
            r.ok(obj("comment", post(st, r, st.content(i(a, "contentId")), a, null)));
        });

        srv.route("POST", "/api/contentComment/edit", (r, v) -> r.ok(obj("comment", edit(st, r))));
        srv.route("POST", "/api/contentAttachmentComment/edit", (r, v) -> r.ok(obj("comment", edit(st, r))));

        StubServer.Handler delete = (r, v) -> {
            JsonObject cm = mine(st, r, false);
            markDeleted(st, cm);
            r.ok(new JsonObject());
        };
        srv.route("POST", "/api/contentComment/delete", delete);
        srv.route("POST", "/api/contentAttachmentComment/delete", delete);

        StubServer.Handler like = (r, v) -> {
            JsonObject cm = visibleComment(st, r);
            String type = has(cm, "attachmentId") ? "UPLOADED_FILE_COMMENT_LIKE" : "CONTENT_COMMENT_LIKE";
            if (inSet(cm, "likedBy", i(r.user, "id"))) {
                Store.setRemove(cm, "likedBy", i(r.user, "id"));
                st.unrecord(type, r.user, "commentId", i(cm, "id"));
            } else {
                Store.setAdd(cm, "likedBy", i(r.user, "id"));
                st.record(type, r.user, obj("contentId", i(cm, "contentId"), "commentId", i(cm, "id"),
                        "attachmentId", has(cm, "attachmentId") ? (Object) i(cm, "attachmentId") : null));
            }
            r.ok(st.commentView(cm, r.user));
        };
        srv.route("POST", "/api/contentComment/like", like);
        srv.route("POST", "/api/contentAttachmentComment/like", like);

        StubServer.Handler flag = (r, v) -> {
            JsonObject cm = visibleComment(st, r);
            if (!inSet(cm, "flaggedBy", i(r.user, "id"))) {
                Store.setAdd(cm, "flaggedBy", i(r.user, "id"));
                st.record(has(cm, "attachmentId") ? "UPLOADED_FILE_COMMENT_FLAG" : "CONTENT_COMMENT_FLAG", r.user,
                        obj("contentId", i(cm, "contentId"), "commentId", i(cm, "id"), "reason", r.param("reason"),
                                "attachmentId", has(cm, "attachmentId") ? (Object) i(cm, "attachmentId") : null));
            }
            r.ok(new JsonObject());
        };
        srv.route("POST", "/api/contentComment/flag", flag);
        srv.route("POST", "/api/contentAttachmentComment/flag", flag);
    }

    /** {comments, totalCommentsCount}: a page of top-level comments, each followed by all its (visible) replies. */
    static JsonObject commentList(Store st, JsonObject me, int contentId, Integer attachmentId, String sortBy, int offset, int count) {
        List<JsonObject> all = st.visibleComments(me, contentId, attachmentId);
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : all) if (!has(c, "parentId")) top.add(c);
        Comparator<JsonObject> byDate = Comparator.comparingLong((JsonObject c) -> -l(c, "postDate"));
        if ("likes".equals(sortBy)) top.sort(Comparator.comparingInt((JsonObject c) -> -Store.setSize(c, "likedBy")).thenComparing(byDate));
        else if ("popularity".equals(sortBy))
            top.sort(Comparator.comparingInt((JsonObject c) -> -(descendants(all, c).size() + Store.setSize(c, "likedBy"))).thenComparing(byDate));
        else top.sort(byDate);
        JsonArray out = new JsonArray();
        for (int n = Math.max(0, offset); n < top.size() && (count <= 0 || n < offset + count); n++) {
            out.add(st.commentView(top.get(n), me));
            for (JsonObject d : descendants(all, top.get(n))) out.add(st.commentView(d, me));
        }
        return obj("comments", out, "totalCommentsCount", all.size());
    }

    /** Replies below c, depth first, oldest first at each level. */
    static List<JsonObject> descendants(List<JsonObject> all, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> kids = new ArrayList<>();
        for (JsonObject k : all) if (has(k, "parentId") && i(k, "parentId") == i(c, "id")) kids.add(k);
        kids.sort(Comparator.comparingLong((JsonObject k) -> l(k, "postDate")));
        for (JsonObject k : kids) {
            out.add(k);
            out.addAll(descendants(all, k));
        }
        return out;
    }

    static JsonObject post(Store st, Req r, JsonObject content, JsonObject attachment, JsonObject parent) {
        if (content == null) throw new Req.ApiError("Invalid content");
        String message = r.required("message");
        if (!b(content, "commentingEnabled")) throw new Req.ApiError("Commenting is disabled for this content");
        int id = st.newId();
        JsonObject cm = obj("id", id, "contentId", i(content, "id"), "authorId", i(r.user, "id"), "message", message, "postDate", st.now(),
                "isPrivateComment", parent != null ? b(parent, "isPrivateComment") || r.boolParam("privateComment", false) : r.boolParam("privateComment", false));
        if (attachment != null) cm.addProperty("attachmentId", i(attachment, "id"));
        if (parent != null) cm.addProperty("parentId", i(parent, "id"));
        st.comments.add(cm);
        if (attachment != null)
            st.record("UPLOADED_FILE_COMMENT", r.user, obj("contentId", i(content, "id"), "attachmentId", i(attachment, "id"), "commentId", id));
        else
            st.record("CONTENT_COMMENT", r.user, obj("contentId", i(content, "id"), "commentId", id));
        for (Req.Part p : r.files) {
            JsonObject a = UploadApi.storeUpload(st, r.user, p, i(content, "id"), id);
            st.record("COMMENT_UPLOAD", r.user, obj("contentId", i(content, "id"), "commentId", id, "attachmentId", i(a, "id")));
        }
        st.award(r.user, content);
        return st.commentView(cm, r.user);
    }

    static JsonObject edit(Store st, Req r) {
        JsonObject cm = mine(st, r, true);
        cm.addProperty("message", r.required("message"));
        cm.addProperty("editDate", st.now());
        return st.commentView(cm, r.user);
    }

    static JsonObject visibleComment(Store st, Req r) {
        JsonObject cm = st.comment(parseId(r.required("commentId")));
        if (cm == null || !st.visible(cm, r.user)) throw new Req.ApiError("Invalid content");
        return cm;
    }

    /** The comment named by commentId, if the caller may change it (edit: author only; delete: author or moderator). */
    static JsonObject mine(Store st, Req r, boolean edit) {
        JsonObject cm = visibleComment(st, r);
        if (i(cm, "authorId") != i(r.user, "id") && (edit || !Store.isMod(r.user)))
            throw new Req.ApiError("You can only change your own comments");
        return cm;
    }

    static void markDeleted(Store st, JsonObject cm) {
        cm.addProperty("deleted", true);
        for (JsonObject k : list(st.comments)) if (has(k, "parentId") && i(k, "parentId") == i(cm, "id") && !b(k, "deleted")) markDeleted(st, k);
    }
}
