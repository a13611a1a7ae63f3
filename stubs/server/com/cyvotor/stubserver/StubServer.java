/*
 * Stand-in for the community's REST server that the app calls (the real one can't be had), for tests and the
 * start command. JDK HttpServer + Gson, bound to 127.0.0.1 only, state in memory seeded from stubs/server/data.json.
 * Start in tests with StubServer.start(0) (any free port), read getBaseUrl(), stop(); or from the command line:
 *   java -cp <classes>:gson-2.8.5.jar com.cyvotor.stubserver.StubServer [port] [data.json]   (port 8089 by default)
 * The seed is found as stubs/server/data.json from the working directory or a parent, or -Dstubserver.data=<file>,
 * or data.json on the classpath.
 */
package com.cyvotor.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** A route handler; vars holds the {placeholders} of the path in order. */
    interface Handler {
        void handle(Req r, String[] vars) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;
        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }
        /** The path variables when the path matches, else null. A trailing "**" matches the rest. */
        String[] match(String path) {
            String[] p = path.split("/");
            List<String> vars = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("**")) {
                    if (i >= p.length) return null;
                    vars.add(String.join("/", Arrays.copyOfRange(p, i, p.length)));
                    return vars.toArray(new String[0]);
                }
                if (i >= p.length) return null;
                if (parts[i].startsWith("{")) vars.add(Req.decode(p[i]));
                else if (!parts[i].equals(p[i])) return null;
            }
            return p.length == parts.length ? vars.toArray(new String[0]) : null;
        }
    }

    /** Calls that work without a session (everything else under /api and /mobile answers 302 without one). */
    private static final Set<String> NO_SESSION = new HashSet<>(Arrays.asList(
            "/api/preLoginSettings", "/api/preLoginCommunities", "/api/passwordlessToken/generate",
            "/api/secretToken/generate", "/api/login", "/api/resetPassword", "/api/logout"));

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        SessionApi.register(this);
        ExploreApi.register(this);
        ContentApi.register(this);
        CommentApi.register(this);
        UploadApi.register(this);
        ProfileApi.register(this);
        RewardApi.register(this);
        InboxApi.register(this);
        http.createContext("/", ex -> {
            Req r;
            try {
                r = new Req(ex);
            } catch (Exception e) {
                ex.close();     // the request could not be read
                return;
            }
            dispatch(r);
        });
        http.start();
        store.baseUrl = "http://127.0.0.1:" + getPort();
    }

    /** Starts a server seeded from the data.json next to these sources (or on the classpath); port 0 = any free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, new Store(readSeed(dataFile)));
    }

    /** "http://127.0.0.1:PORT/". The app wants its base URL without the trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Mails and SMS codes the server "sent" (magic links, password resets, phone codes), newest last, as JSON. */
    public String getOutbox() {
        synchronized (store) {
            return Store.GSON.toJson(store.outbox);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = start(port, args.length > 1 ? args[1] : null);
        System.out.println("Stub community server on " + s.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    /** A route outside the session rule (media, files, pages, S3 uploads). */
    void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    private void dispatch(Req r) {
        try {
            String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
            path = path.replaceAll("/+", "/");
            Route found = null;
            String[] vars = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                String[] v = rt.match(path);
                if (v == null) continue;
                pathKnown = true;
                if (rt.method.equals(r.method) || (rt.method.equals("GET") && r.method.equals("HEAD"))) {
                    found = rt;
                    vars = v;
                    break;
                }
            }
            synchronized (store) {
                r.user = store.sessionUser(r.sessionId);
                boolean api = path.startsWith("/api/") || path.startsWith("/mobile/");
                if (api && r.user == null && !NO_SESSION.contains(path) && (found == null || !found.open)) {
                    r.redirect("/login");     // no session: 302 with an empty body
                    return;
                }
                if (found == null) {
                    if (api) r.fail(new Req.ApiError(pathKnown ? "Method not allowed" : "Unknown endpoint: " + path));
                    else r.send(404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes("UTF-8"));
                    return;
                }
                try {
                    found.handler.handle(r, vars);
                } catch (Req.ApiError e) {
                    r.fail(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.fail(new Req.ApiError("Server error: " + e));
        } finally {
            if (!r.answered) r.ok(null);
        }
    }

    private static String readSeed(String dataFile) throws IOException {
        if (dataFile == null) dataFile = System.getProperty("stubserver.data");
        if (dataFile != null) return new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8");
        // the repository's stubs/server/data.json, from the working directory or one of its parents
        for (java.nio.file.Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            java.nio.file.Path f = dir.resolve("stubs/server/data.json");
            if (Files.exists(f)) return new String(Files.readAllBytes(f), "UTF-8");
        }
        InputStream in = StubServer.class.getResourceAsStream("/data.json");
        if (in == null) in = StubServer.class.getResourceAsStream("data.json");
        if (in == null) throw new IOException("stubs/server/data.json not found (run from the repository root or pass its path)");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return new String(out.toByteArray(), "UTF-8");
    }
}
