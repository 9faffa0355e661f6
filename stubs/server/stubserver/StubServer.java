package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTPS server on this machine that answers the
 * endpoints the app calls, doing the real work on an in-memory {@link Store} seeded from seed.json.
 * Settings (system properties): stub.port (default 8443), stub.server.keystore (PKCS12, password changeit;
 * the build makes target/stub-server.p12). Start: see README.
 */
public class StubServer {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One endpoint's work: reads the request, changes the store, returns what is sent back as JSON. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A group of endpoints of one area. */
    public interface Api {
        void register(StubServer server);
    }

    /** Thrown by a handler to answer with an HTTP error and the backend's error body. */
    public static class HttpError extends RuntimeException {
        final int status;
        final Object body;

        public HttpError(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** Raw bytes with a content type, sent as they are (images, files, pages). */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer rx = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(rx, "([^/]+)");
            }
            m.appendTail(rx);
            this.pattern = Pattern.compile("/*" + rx.toString().replaceAll("^/+", "") + "/?");
            this.handler = handler;
        }
    }

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpsServer server;

    public StubServer(Store store) {
        this.store = store;
    }

    public void get(String path, Handler h) {
        routes.add(new Route("GET", path, h));
    }

    public void post(String path, Handler h) {
        routes.add(new Route("POST", path, h));
    }

    public void put(String path, Handler h) {
        routes.add(new Route("PUT", path, h));
    }

    public void delete(String path, Handler h) {
        routes.add(new Route("DELETE", path, h));
    }

    public void patch(String path, Handler h) {
        routes.add(new Route("PATCH", path, h));
    }

    /** TLS with the stand-in's own certificate (the keystore the build makes, property stub.server.keystore). */
    static SSLContext tls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore", "target/stub-server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Starts serving on the given port (0 picks a free one) and returns the port. */
    public int start(int port) throws Exception {
        SSLContext ssl = tls();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", this::serve);
        server.start();
        int actual = server.getAddress().getPort();
        store.setBaseUrl("https://localhost:" + actual);
        return actual;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        // As sent: a path starting with "//" would be taken for an authority by getRawPath().
        String path = ex.getRequestURI().toString().split("\\?")[0];
        Object result;
        int status = 200;
        try {
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                if (!r.method.equals(method)) continue;
                m = r.pattern.matcher(path);
                if (m.matches()) {
                    route = r;
                    break;
                }
            }
            if (route == null) throw new HttpError(404, error("not_found", method + " " + path));
            Req req = new Req(ex, store);
            for (int i = 0; i < route.names.size(); i++) {
                req.path.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            synchronized (store) {
                result = route.handler.handle(req);
            }
        } catch (HttpError e) {
            status = e.status;
            result = e.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = error("server_error", String.valueOf(e));
        }
        byte[] body;
        String type;
        if (result instanceof Raw) {
            body = ((Raw) result).bytes;
            type = ((Raw) result).contentType;
        } else {
            body = (result instanceof JsonElement ? result.toString() : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        System.out.println("stub: " + method + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The backend's error body: {"error": code, "error_description": text}. */
    public static JsonObject error(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return o;
    }

    /** The usual answer: status "ok". */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    /** Status "ok" and, when there is a key, the value under it (the value itself, not a copy). */
    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        if (key != null) o.add(key, value);
        return o;
    }

    /** An object of the keys and values given in turn, each value as Gson writes it. */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    /** A request: path parameters, query and form fields, JSON or multipart body, and the signed-in user. */
    public static class Req {
        public final HttpExchange exchange;
        public final Map<String, String> path = new LinkedHashMap<>();
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final byte[] body;
        private final Store store;

        Req(HttpExchange ex, Store store) throws IOException {
            this.exchange = ex;
            this.store = store;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(buf);
            }
            body = buf.toByteArray();
            parseQuery(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/")) {
                Multipart.parse(type, body, params, files, fileNames);
            }
        }

        private void parseQuery(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                String k = URLDecoder.decode(kv[0], "UTF-8");
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        public String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String require(String name) {
            String v = param(name);
            if (v == null) throw new HttpError(400, error("invalid_request", "missing " + name));
            return v;
        }

        public long pathLong(String name) {
            return Long.parseLong(path.get(name));
        }

        public JsonObject json() {
            return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        public JsonElement jsonElement() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The token sent as "Authorization: OAuth token" (or "Bearer token"), or null. */
        public String token() {
            String auth = header("Authorization");
            if (auth == null) return null;
            return auth.replaceFirst("^(OAuth|Bearer)[ =]", "").trim();
        }

        /** The signed-in user of this request's token; answers 401 when there is none. */
        public JsonObject user() {
            JsonObject u = store.userByToken(token());
            if (u == null) throw new HttpError(401, error("unauthorized", "no valid token"));
            return u;
        }

        public long userId() {
            return user().get("id").getAsLong();
        }
    }

    public static void main(String[] args) throws Exception {
        Store store = Store.seeded();
        StubServer s = Apis.all(store);
        int port = s.start(Integer.getInteger("stub.port", 8443));
        System.out.println("stub server on https://localhost:" + port + "/");
    }
}
