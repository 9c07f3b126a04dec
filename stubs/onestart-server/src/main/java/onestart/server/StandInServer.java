// Stand-in for the car key app's server (the real one commands cars): plain JDK HTTP on loopback, state in memory.
package onestart.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves every path the app's api classes name: {@code http/v1/api/<getRequestApi()>}.
 * Each reply is the app's HttpData envelope {@code {code, message, data}}; {@link #SUCCESS} is the
 * success code, any other code carries the reason in {@code message}. Requests may carry their
 * fields as a JSON body, a form body or query parameters; Authorization carries "Bearer token".
 */
public final class StandInServer {

    public static final int SUCCESS = 200;
    /** Bad or missing field, wrong SMS code. */
    public static final int BAD_REQUEST = 400;
    /** No token, or a token that is not (or no longer) valid. */
    public static final int NOT_LOGGED_IN = 401;
    /** The car, order or record is not the caller's. */
    public static final int FORBIDDEN = 403;
    /** Unknown car, device, order, user or path. */
    public static final int NOT_FOUND = 404;
    /** Already bound, mode already on, phone already used. */
    public static final int CONFLICT = 409;

    static final String PREFIX = "http/v1/api/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One answer to one path; it returns the envelope's data (null for none) or throws ApiError. */
    interface Route {
        Object handle(Call call);
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Store store = new Store();
    private HttpServer http;

    private StandInServer() {
        UserRoutes.register(this, store);
        CarRoutes.register(this, store);
        AuthRoutes.register(this, store);
        SystemRoutes.register(this, store);
    }

    /** Binds a free port on 127.0.0.1 and starts serving. */
    public static StandInServer start() {
        StandInServer server = new StandInServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind a loopback port", e);
        }
        server.http.createContext("/", server::serve);
        server.http.createContext("/page/", StandInServer::page);
        server.http.createContext("/agreement/", StandInServer::page);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "onestart-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    /** The base the app uses as its HOST_URL, e.g. "http://127.0.0.1:40123/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this phone (any scene), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    /** A path under http/v1/api/. */
    void on(String path, boolean login, Route route) {
        routes.put(PREFIX + path, route);
        needsLogin.put(PREFIX + path, login);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            URI uri = exchange.getRequestURI();
            // a base url joined with "/http/v1/..." gives "//http/v1/...", which URI reads as an authority
            String path = (uri.getScheme() == null && uri.getAuthority() != null ? uri.getAuthority() : "") + uri.getPath();
            path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                throw new ApiError(NOT_FOUND, "接口不存在: " + path);
            }
            JsonObject params = readParams(exchange);
            Object data;
            synchronized (store) {
                Store.User user = store.userOfToken(exchange.getRequestHeaders().getFirst("Authorization"));
                if (needsLogin.get(path) && user == null) {
                    throw new ApiError(NOT_LOGGED_IN, "登录已失效, 请重新登录");
                }
                data = route.handle(new Call(params, user, url()));
            }
            reply.addProperty("code", SUCCESS);
            reply.addProperty("message", "success");
            if (data != null) {
                reply.add("data", GSON.toJsonTree(data));
            }
        } catch (ApiError e) {
            reply.addProperty("code", e.code);
            reply.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("code", BAD_REQUEST);
            reply.addProperty("message", "请求错误: " + e);
        }
        long now = System.currentTimeMillis();
        reply.addProperty("timestamp", now);
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Content-Timestamp", String.valueOf(now));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The help, contact and download pages the config and version replies point to, and the agreements. */
    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ("<html><body><h1>" + name.replaceAll("[^A-Za-z0-9._-]", "") + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters, then the body's fields (JSON object or form). */
    private static JsonObject readParams(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        putForm(params, exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        } else if (!body.isEmpty()) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/")) {
                putForm(params, body);
            }
        }
        return params;
    }

    private static void putForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.addProperty(key, value);
        }
    }

    /** An answer with a code other than success. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
