/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * UploadApi: member forums (user content modules) and new posts, file uploads (uploadFile, content/postAttachments,
 * avatars), the S3-style video upload (prepareVideoUpload -> POST /stub-bucket or PUT /stub-bucket/<key> ->
 * finalizeVideoUpload), and serving files back: /files/<id>/<name> (videos answer a 302 to the other loopback host
 * name, which is what the app's video player needs), /raw/<id>/<name>, /stub-bucket/<key>, /media/* (uploaded
 * avatars, or a generated PNG for the seed's image paths).
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static com.cyvotor.stubserver.Store.b;
import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.page;
import static com.cyvotor.stubserver.Store.parseId;
import static com.cyvotor.stubserver.Store.s;

class UploadApi {
    static final String BUCKET = "stub-bucket", S3_ACCESS_KEY = "STUBACCESSKEY", S3_SECRET = "stub-secret";

    static void register(StubServer srv) {
        final Store st = srv.store;

        // ---- member forum

        srv.route("GET", "/api/userContentModule/{id}", (r, v) -> {
            JsonObject m = st.module(parseId(v[0]));
            if (m == null || !"USER".equals(s(m, "type"))) throw new Req.ApiError("Invalid content");
            List<JsonObject> posts = st.moduleContents(m, r.param("sortBy") == null ? "activity" : r.param("sortBy"));
            int offset = r.intParam("offset", 0);
            JsonArray featured = new JsonArray(), out = new JsonArray();
            for (JsonObject c : posts) if (b(c, "featured")) featured.add(st.contentView(c, r.user));
            for (com.google.gson.JsonElement c : page(posts, offset, r.intParam("count", 10))) out.add(st.contentView(c.getAsJsonObject(), r.user));
            JsonObject geo = st.geoMap(Store.has(m, "geo") ? m : null, r.user);
            JsonObject module = obj("id", i(m, "id"), "contentId", i(m, "id"), "type", "USER", "title", s(m, "title"),
                    "description", s(m, "description"), "instructions", s(m, "instructions"), "contentVotingType", "LIKE",
                    "commentingEnabled", true, "geoLocationMap", geo);
            r.ok(obj("userContentModule", module, "featuredContents", featured, "contents", out, "geoLocationMap", geo,
                    "totalContentsCount", posts.size()));
        });

        srv.route("POST", "/api/userContent/post", (r, v) -> {
            JsonObject m = st.module(parseId(r.required("moduleId")));
            if (m == null || !"USER".equals(s(m, "type"))) throw new Req.ApiError("Invalid content");
            if (st.geoLocked(Store.has(m, "geo") ? m : null, r.user)) throw new Req.ApiError("This forum is locked");
            String blurb = r.param("widgetBlurb");
            JsonObject c = obj("id", st.newId(), "type", "USER", "moduleId", i(m, "id"), "authorId", i(r.user, "id"),
                    "title", r.required("title"), "description", r.required("description"), "widgetBlurb", blurb,
                    "postDate", st.now(), "priority", st.contents.size() + 1, "viewCount", 0, "contentVotingType", "LIKE",
                    "attachmentVotingType", "LIKE", "commentingEnabled", true, "isFlaggingEnabled", true, "attachToCommentsEnabled", true);
            c.add("topicIds", m.has("topicIds") ? m.get("topicIds").deepCopy() : new JsonArray());
            st.contents.add(c);
            st.record("CONTENT", r.user, obj("contentId", i(c, "id")));
            for (Req.Part p : r.files) addToContent(st, r.user, p, c, null, null);
            r.ok(obj("userContent", st.contentView(c, r.user)));
        });

        // ---- files

        srv.route("POST", "/api/uploadFile", (r, v) -> {
            try {
                if (r.files.isEmpty()) throw new Req.ApiError("Required field: file");
                JsonObject a = attachTo(st, r, r.required("fileClass"), r.required("referenceId"), r.files.get(0), null, null);
                r.json(200, obj("error", false, "uploadedFile", uploadFile(a)));
            } catch (Req.ApiError e) {
                r.json(200, obj("error", true, "errorMessage", e.getMessage(), "uploadedFile", null));
            }
        });

        srv.route("POST", "/api/content/postAttachments", (r, v) -> {
            JsonObject c = st.mustContent(r.required("contentId"));
            JsonArray out = new JsonArray();
            int n = 1;
            for (Req.Part p : r.files) {
                out.add(st.attachmentView(addToContent(st, r.user, p, c, r.param("title" + n), r.param("description" + n)), r.user));
                n++;
            }
            if (out.size() == 0) throw new Req.ApiError("Required field: file1");
            r.ok(obj("attachments", out));
        });

        srv.route("POST", "/api/uploadAvatar", (r, v) -> {
            if (r.files.isEmpty()) throw new Req.ApiError("Required field: file");
            Req.Part p = r.files.get(0);
            String path = "/media/avatars/" + i(r.user, "id") + "-" + st.now() + "." + ext(p.filename, "png");
            st.files.put(path, p.bytes);
            r.user.addProperty("avatar", path);
            st.record("USER_AVATAR", r.user, null);
            r.ok(st.selfAuthor(r.user));
        });

        // ---- S3-style video upload

        srv.route("POST", "/api/prepareVideoUpload", (r, v) -> {
            try {
                String name = r.required("originalName");
                JsonObject owner = owner(st, r.required("fileClass"), r.required("referenceId"));
                int id = st.newId();
                String key = "uploads/" + id + "/" + safe(name);
                JsonObject a = obj("id", id, "contentId", i(owner, "contentId"), "userId", i(r.user, "id"), "type", "VIDEO", "title", name,
                        "status", "PENDING", "fileStatus", null, "s3Key", key, "totalBytes", r.intParam("totalBytes", 0), "postDate", st.now(),
                        "fileUrl", "/files/" + id + "/" + safe(name), "thumbnailUrl", "/media/thumbs/video-" + id + ".png");
                if (owner.has("commentId")) a.add("commentId", owner.get("commentId"));
                st.attachments.add(a);
                String policy = Base64.getEncoder().encodeToString(("{\"expiration\":\"" + java.time.Instant.ofEpochMilli(st.now() + 3600000)
                        + "\",\"conditions\":[{\"bucket\":\"" + BUCKET + "\"},{\"key\":\"" + key + "\"},{\"acl\":\"private\"}"
                        + ",{\"success_action_status\":\"201\"}]}").getBytes(StandardCharsets.UTF_8));
                r.json(200, obj("bucket", BUCKET, "key", key, "acl", "private", "s3AccessKey", S3_ACCESS_KEY, "policy", policy,
                        "signature", sign(policy), "successActionStatus", "201", "uploadedFile", st.attachmentView(a, r.user), "error", false));
            } catch (Req.ApiError e) {
                r.json(200, obj("error", true, "errorMessage", e.getMessage()));
            }
        });

        srv.open("POST", "/" + BUCKET, (r, v) -> {
            String key = r.param("key"), policy = r.param("policy");
            // Only the signature and the presence of the key in the decoded policy are checked
            // here, unlike S3, which also rejects an expired policy and enforces each of its
            // conditions (bucket, acl, success_action_status) and checks the access key, which
            // this stub never reads.
            if (r.files.isEmpty() || key == null || policy == null || !sign(policy).equals(r.param("signature"))
                    || !new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8).contains("\"key\":\"" + key + "\"")) {
                r.send(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            st.files.put("s3:" + key, r.files.get(0).bytes);
            // S3's 201 answer to a form POST also carries Location and ETag elements; this stub
            // returns only Bucket and Key.
            r.send(201, "application/xml", ("<PostResponse><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key></PostResponse>").getBytes(StandardCharsets.UTF_8));
        });

        srv.open("PUT", "/" + BUCKET + "/**", (r, v) -> {
            // Any PUT body is stored with no Authorization header or signature checked and is
            // answered without an ETag header, unlike S3, which refuses unsigned writes and
            // returns the object's ETag.
            st.files.put("s3:" + v[0], r.body);
            r.send(200, "application/xml", new byte[0]);
        });

        srv.open("GET", "/" + BUCKET + "/**", (r, v) -> {
            // Any GET is served with no authentication, unlike S3, which denies anonymous reads of
            // an object stored with a private acl; the Content-Type comes from the key's extension
            // here, whereas S3 returns the type stored with the object.
            byte[] bytes = st.files.get("s3:" + v[0]);
            if (bytes == null) r.send(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
            else r.send(200, mime(v[0]), bytes);
        });

        srv.route("POST", "/api/finalizeVideoUpload", (r, v) -> {
            JsonObject a = st.attachment(parseId(r.required("uploadedFileId")));
            if (a == null || i(a, "userId") != i(r.user, "id") || !"PENDING".equals(s(a, "status"))) throw new Req.ApiError("Invalid content");
            if (!r.boolParam("uploadSucceeded", false)) {
                a.addProperty("status", "COMPLETED");
                a.addProperty("fileStatus", "DELETED");
                r.ok(new JsonObject());
                return;
            }
            byte[] bytes = st.files.get("s3:" + s(a, "s3Key"));
            if (bytes == null) throw new Req.ApiError("The file was not uploaded");
            st.files.put("att:" + i(a, "id"), bytes);
            a.addProperty("status", "COMPLETED");
            a.addProperty("fileStatus", "COMPLETED");
            JsonObject c = st.content(i(a, "contentId"));
            if (a.has("commentId")) st.record("COMMENT_UPLOAD", r.user, obj("contentId", i(a, "contentId"), "commentId", i(a, "commentId"), "attachmentId", i(a, "id")));
            else st.record("CONTENT_UPLOAD", r.user, obj("contentId", i(a, "contentId"), "attachmentId", i(a, "id")));
            if (c != null) st.award(r.user, c);
            r.ok(st.attachmentView(a, r.user));
        });

        // ---- serving files

        StubServer.Handler file = (r, v) -> {
            JsonObject a = st.attachment(parseId(v[0]));
            if (a == null || "DELETED".equals(s(a, "fileStatus"))) { r.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
            String name = s(a, "fileUrl") == null ? "file" : s(a, "fileUrl").substring(s(a, "fileUrl").lastIndexOf('/') + 1);
            if ("VIDEO".equals(s(a, "type")) && r.path.startsWith("/files/")) {
                String other = "127.0.0.1".equals(r.host()) ? "localhost" : "127.0.0.1";
                r.redirect("http://" + other + ":" + srv.getPort() + "/raw/" + i(a, "id") + "/" + name);
                return;
            }
            byte[] bytes = st.files.get("att:" + i(a, "id"));
            if (bytes == null) bytes = generated(name);
            r.send(200, mime(name), bytes);
        };
        srv.open("GET", "/files/{id}", file);
        srv.open("GET", "/files/{id}/**", file);
        srv.open("GET", "/raw/{id}/**", file);

        StubServer.Handler media = (r, v) -> {
            byte[] bytes = st.files.get(r.path);
            r.send(200, mime(r.path), bytes != null ? bytes : generated(r.path));
        };
        srv.open("GET", "/media/**", media);
        srv.open("GET", "/logo/**", media);
    }

    /** The content (and comment) a fileClass/referenceId pair names: {contentId, commentId?}. */
    static JsonObject owner(Store st, String fileClass, String ref) {
        if ("Comment".equalsIgnoreCase(fileClass)) {
            JsonObject cm = st.comment(parseId(ref));
            if (cm == null) throw new Req.ApiError("Invalid content");
            return obj("contentId", i(cm, "contentId"), "commentId", i(cm, "id"));
        }
        JsonObject c = st.content(parseId(ref));
        if (c == null) throw new Req.ApiError("Invalid content");
        return obj("contentId", i(c, "id"));
    }

    static JsonObject attachTo(Store st, Req r, String fileClass, String ref, Req.Part p, String title, String description) {
        JsonObject o = owner(st, fileClass, ref);
        JsonObject c = st.content(i(o, "contentId"));
        if (o.has("commentId")) {
            JsonObject a = storeUpload(st, r.user, p, i(c, "id"), i(o, "commentId"));
            st.record("COMMENT_UPLOAD", r.user, obj("contentId", i(c, "id"), "commentId", i(o, "commentId"), "attachmentId", i(a, "id")));
            return a;
        }
        return addToContent(st, r.user, p, c, title, description);
    }

    static JsonObject addToContent(Store st, JsonObject me, Req.Part p, JsonObject c, String title, String description) {
        JsonObject a = storeUpload(st, me, p, i(c, "id"), null);
        if (title != null) a.addProperty("title", title);
        if (description != null) a.addProperty("description", description);
        st.record("CONTENT_UPLOAD", me, obj("contentId", i(c, "id"), "attachmentId", i(a, "id")));
        st.award(me, c);
        return a;
    }

    /** Keeps an uploaded file as a completed attachment of the content (or of the comment) and returns it. */
    static JsonObject storeUpload(Store st, JsonObject me, Req.Part p, int contentId, Integer commentId) {
        int id = st.newId();
        String name = safe(p.filename == null || p.filename.isEmpty() ? "file" : p.filename);
        String type = fileType(name);
        JsonObject a = obj("id", id, "contentId", contentId, "userId", i(me, "id"), "type", type, "title", p.filename,
                "status", "COMPLETED", "fileStatus", "COMPLETED", "postDate", st.now(), "fileUrl", "/files/" + id + "/" + name,
                "thumbnailUrl", "IMAGE".equals(type) ? "/raw/" + id + "/" + name : "/media/thumbs/" + type.toLowerCase() + "-" + id + ".png");
        if (commentId != null) a.addProperty("commentId", commentId);
        st.attachments.add(a);
        st.files.put("att:" + id, p.bytes);
        return a;
    }

    static JsonObject uploadFile(JsonObject a) {
        return obj("id", i(a, "id"), "title", s(a, "title"), "type", s(a, "type"), "status", s(a, "status"));
    }

    static String ext(String name, String def) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? def : name.substring(dot + 1).toLowerCase();
    }

    static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    static String fileType(String name) {
        switch (ext(name, "")) {
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "webp": case "heic": return "IMAGE";
            case "mp4": case "mov": case "mpg": case "mpeg": case "avi": case "3gp": case "m4v": case "webm": return "VIDEO";
            case "mp3": case "wav": case "m4a": case "aac": case "ogg": return "AUDIO";
            case "doc": case "docx": return "WORD";
            case "ppt": case "pptx": return "POWERPOINT";
            case "xls": case "xlsx": case "xlsb": case "csv": return "EXCEL";
            case "pdf": return "PDF";
            case "txt": return "TEXT";
            case "zip": return "ZIP";
            default: return "OTHER";
        }
    }

    static String mime(String name) {
        switch (ext(name, "")) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": case "m4v": return "video/mp4";
            case "mov": return "video/quicktime";
            case "mp3": return "audio/mpeg";
            case "pdf": return "application/pdf";
            case "txt": case "csv": return "text/plain; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(S3_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Content for a seed path that has no uploaded bytes: a small PNG (coloured by the path) or a line of text. */
    static byte[] generated(String path) {
        if (!"IMAGE".equals(fileType(path))) return ("File " + path + " of the stub community server.\n").getBytes(StandardCharsets.UTF_8);
        int rgb = path.hashCode() & 0xFFFFFF, w = 64, h = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int shade = (x / 16 + y / 16) % 2 == 0 ? 0 : 0x202020;
                int c = (rgb ^ shade);
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 255);
        out.write(v >>> 8 & 255);
        out.write(v & 255);
    }
}
