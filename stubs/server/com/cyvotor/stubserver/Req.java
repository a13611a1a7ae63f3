/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * Req: one HTTP exchange. It parses the query string and the body (form-urlencoded, JSON or multipart),
 * reads the JSESSIONID cookie, and writes the replies (ApiResponse envelope, raw JSON, files, redirects).
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {
    /** A file part of a multipart body. */
    static class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    /** Thrown by handlers for a business error: answered as HTTP 200 with error:true. */
    static class ApiError extends RuntimeException {
        final int code;
        final JsonElement data;
        ApiError(String message) { this(message, 0, null); }
        ApiError(String message, int code, JsonElement data) { super(message); this.code = code; this.data = data; }
    }

    final HttpExchange ex;
    final String method, path;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Map<String, List<String>> form = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    byte[] body = new byte[0];
    JsonObject user;          // the session's user, or null
    String sessionId;         // the JSESSIONID sent, or null
    boolean answered;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getRawPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        body = buf.toByteArray();
        String ct = header("Content-Type");
        String lct = ct == null ? "" : ct.toLowerCase();
        if (lct.startsWith("multipart/")) {
            parseMultipart(ct);
        } else if (lct.contains("json") && body.length > 0) {
            JsonElement e;
            try {
                e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException bad) {
                e = null;   // not JSON after all: no parameters
            }
            if (e != null && e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    JsonElement v = en.getValue();
                    if (!v.isJsonNull()) add(form, en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (lct.startsWith("application/x-www-form-urlencoded") && !"GET".equals(method)) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
        sessionId = cookie("JSESSIONID");
    }

    String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    /** Host part of the Host header ("127.0.0.1" of "127.0.0.1:8089"). */
    String host() {
        String h = header("Host");
        if (h == null) return "127.0.0.1";
        int i = h.lastIndexOf(':');
        return i > 0 && !h.endsWith("]") ? h.substring(0, i) : h;
    }

    private String cookie(String name) {
        List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all == null) return null;
        String bare = null;
        for (String line : all) {
            for (String c : line.split(";")) {
                c = c.trim();
                int eq = c.indexOf('=');
                if (eq < 0) { if (!c.isEmpty()) bare = c; continue; }   // a value sent without its name
                if (c.substring(0, eq).trim().contains(name)) return c.substring(eq + 1).trim();
            }
        }
        return bare;
    }

    /** A parameter from the form / multipart / JSON body, else from the query string. */
    String param(String name) {
        List<String> v = form.get(name);
        if (v == null || v.isEmpty()) v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<String> params(String name) {
        List<String> out = new ArrayList<>();
        if (form.containsKey(name)) out.addAll(form.get(name));
        if (query.containsKey(name)) out.addAll(query.get(name));
        return out;
    }

    /** Every name/value pair of query and body, in order (repeated names kept). */
    List<String[]> pairs() {
        List<String[]> out = new ArrayList<>();
        for (Map<String, List<String>> m : java.util.Arrays.asList(query, form))
            for (Map.Entry<String, List<String>> e : m.entrySet())
                for (String v : e.getValue()) out.add(new String[]{e.getKey(), v});
        return out;
    }

    String required(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError("Required field: " + name);
        return v.trim();
    }

    int intParam(String name, int def) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) return def;
        try { return (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { throw new ApiError("Invalid value for " + name); }
    }

    int requiredInt(String name) {
        String v = required(name);
        try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw new ApiError("Invalid value for " + name); }
    }

    double requiredDouble(String name) {
        String v = required(name);
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { throw new ApiError("Invalid value for " + name); }
    }

    boolean boolParam(String name, boolean def) {
        String v = param(name);
        return v == null ? def : Boolean.parseBoolean(v.trim().replace("\"", ""));
    }

    // ---------------------------------------------------------------- replies

    /** HTTP 200 with the ApiResponse envelope: success, error, errorCode, errorMessage, data. */
    void ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("error", false);
        o.addProperty("errorCode", 0);
        o.add("errorMessage", JsonNull.INSTANCE);
        o.add("data", data == null ? new JsonObject() : data);
        json(200, o);
    }

    void fail(ApiError e) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", true);
        o.addProperty("errorCode", e.code);
        o.addProperty("errorMessage", e.getMessage());
        o.add("data", e.data == null ? JsonNull.INSTANCE : e.data);
        json(200, o);
    }

    void json(int status, JsonElement o) {
        send(status, "application/json; charset=UTF-8", Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    void html(String html) { send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8)); }

    void redirect(String location) {
        if (answered) return;
        answered = true;
        try {
            ex.getResponseHeaders().set("Location", location);
            ex.sendResponseHeaders(302, -1);
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    void send(int status, String contentType, byte[] bytes) {
        if (answered) return;
        answered = true;
        try {
            ex.getResponseHeaders().set("Content-Type", contentType);
            boolean head = "HEAD".equals(method);
            ex.sendResponseHeaders(status, bytes.length == 0 || head ? -1 : bytes.length);
            if (bytes.length > 0 && !head) {
                OutputStream os = ex.getResponseBody();
                os.write(bytes);
                os.close();
            }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    void setCookie(String value) { ex.getResponseHeaders().add("Set-Cookie", value); }

    // ---------------------------------------------------------------- parsing

    static void add(Map<String, List<String>> m, String k, String v) {
        List<String> l = m.get(k);
        if (l == null) m.put(k, l = new ArrayList<>());
        l.add(v);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // values the app sends unencoded (profile answers) may hold a bare '%'
        }
    }

    static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) add(into, decode(pair), "");
            else add(into, decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipCrlf(start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (next < 0) break;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, next);
            Part part = new Part();
            for (String h : headers.split("\r\n")) {
                int c = h.indexOf(':');
                if (c < 0) continue;
                String hn = h.substring(0, c).trim().toLowerCase(), hv = h.substring(c + 1).trim();
                if (hn.equals("content-disposition")) {
                    part.name = attr(hv, "name");
                    part.filename = attr(hv, "filename");
                } else if (hn.equals("content-type")) {
                    part.contentType = hv;
                }
            }
            part.bytes = data;
            if (part.filename != null) files.add(part);
            else if (part.name != null) add(form, part.name, new String(data, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private int skipCrlf(int i) {
        if (i + 1 < body.length && body[i] == '\r' && body[i + 1] == '\n') return i + 2;
        return i;
    }

    private static String attr(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replaceAll("^\"|\"$", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
