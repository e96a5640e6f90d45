/*
 * Stand-in for the app's own backend (the web API behind AppController.getEndpoint(), its
 * Retrofit 2 feed API under <endpoint>/api/, and the feedback service), for tests and the start
 * command only; it is never shipped in the app. It runs in-process on 127.0.0.1 on a free port,
 * keeps its state in memory (Data), reads its seed data from seed.json beside it, and serves the
 * RSS files and article pages under fixtures/ on /fixtures/..., so the app has content to show.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** A group of endpoints; each route is registered with a name that the group switches on. */
    public interface Routes {
        void handle(String name, Call call) throws IOException;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static class Route {
        String method;
        Pattern pattern;
        String name;
        Routes routes;
    }

    private final List<Route> routeList = new ArrayList<Route>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private HttpServer http;
    private String url;
    /** The requests being answered now. */
    private final AtomicInteger busy = new AtomicInteger();
    public Data data;
    public Feeds feeds;

    /** Starts the server on 127.0.0.1 on a free port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.url = "http://127.0.0.1:" + server.http.getAddress().getPort();
        server.reset();
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }

            private void dispatch(HttpExchange exchange) throws IOException {
                server.busy.incrementAndGet();
                try {
                    server.serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    new Call(exchange, server, new String[0]).fail(500, "Internal Server Error", e.toString());
                } finally {
                    exchange.close();
                    server.busy.decrementAndGet();
                }
            }
        });
        server.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    /** True when no request is being answered. */
    public boolean isIdle() {
        return busy.get() == 0;
    }

    private BackendServer() {
        AuthRoutes.register(this);
        GlobalRoutes.register(this);
        FeedRoutes.register(this);
        SectionRoutes.register(this);
        ContentRoutes.register(this);
        AccountRoutes.register(this);
        DashboardRoutes.register(this);
    }

    /** Forgets every account and article: the state of a fresh server with its seed data. */
    public synchronized void reset() {
        data = Data.load(url);
        feeds = new Feeds(this);
    }

    public void stop() {
        http.stop(0);
    }

    public String getUrl() {
        return url;
    }

    /** Registers a route; {x} in the path matches one path segment, matched case-insensitively. */
    public void on(String method, String path, String name, Routes routes) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(path.replaceAll("\\{[^}]+\\}", "([^/]*)") + "/?",
                Pattern.CASE_INSENSITIVE);
        route.name = name;
        route.routes = routes;
        routeList.add(route);
    }

    /** Serves bytes on the given path (e.g. a feed that a test writes). */
    public void putFile(String path, String content) {
        try {
            files.put(path, content.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (files.containsKey(path)) {
            new Call(exchange, this, new String[0]).replyRaw(200, contentType(path), files.get(path));
            return;
        }
        if (path.startsWith("/fixtures/")) {
            byte[] file = fixture(path.substring("/fixtures/".length()));
            if (file != null) {
                new Call(exchange, this, new String[0]).replyRaw(200, contentType(path), file);
                return;
            }
        }
        for (Route route : routeList) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equalsIgnoreCase(exchange.getRequestMethod()) && matcher.matches()) {
                String[] parts = new String[matcher.groupCount()];
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = matcher.group(i + 1);
                }
                Call call = new Call(exchange, this, parts);
                try {
                    synchronized (this) {
                        route.routes.handle(route.name, call);
                    }
                } catch (Call.Unauthorized e) {
                    call.fail(401, "Unauthorized", "{\"Message\":\"Authorization has been denied for this request.\"}");
                }
                return;
            }
        }
        new Call(exchange, this, new String[0]).fail(404, "Not Found", "{\"Message\":\"No resource found for " + path + "\"}");
    }

    /** A fixture file with {base} replaced by this server's URL, or null. */
    byte[] fixture(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        InputStream in = BackendServer.class.getResourceAsStream("fixtures/" + name);
        if (in == null) {
            return null;
        }
        String text = new String(readAll(in), "UTF-8");
        return text.replace("{base}", url).getBytes("UTF-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".xml") || path.endsWith(".opml")) {
            return "application/xml; charset=utf-8";
        }
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "text/html; charset=utf-8";
    }
}
