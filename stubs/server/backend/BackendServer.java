/*
 * Backend replacement for the fresh-food app (the shop's real server is not available).
 * One process on the JDK's HTTP server: the {code, message, data} envelope, form and multipart
 * bodies, data loaded from seed.json and kept in memory, a placeholder PNG for any image path
 * (the root path is no image: 404).
 * The app reaches it through the JVM's HTTP proxy setting, so the request target is absolute
 * (http://203.0.113.10:8082/api/...) and only its path is read.
 * Run on its own: mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The address the app names; image URLs handed out start with it. */
    public static final String HOST = "http://203.0.113.10:8082/";
    public static final int DEFAULT_PORT = 18082;

    /** One answer of an API path, given the request's parameters. */
    public interface Api {
        JSONObject handle(Request request) throws JSONException;
    }

    /** The parameters of a request: query string, form body and multipart fields, and uploaded files. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public boolean has(String name) {
            return !get(name).isEmpty();
        }
    }

    private static BackendServer running;

    public final Store store;
    private final Map<String, Api> apis = new LinkedHashMap<>();
    private final byte[] placeholder;

    private BackendServer() throws IOException, JSONException {
        store = new Store(new String(read(resource("seed.json")), StandardCharsets.UTF_8));
        placeholder = read(resource("placeholder.png"));
        AccountApi.register(this);
        ProfileApi.register(this);
        ShopApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        OrderListApi.register(this);
        CatalogApi.register(this);
        AddressApi.register(this);
        UserCouponApi.register(this);
    }

    public void on(String path, Api api) {
        apis.put(path, api);
    }

    /** Starts the server once in this JVM and answers it; a second call answers the same one. */
    public static synchronized BackendServer start(int port) throws IOException, JSONException {
        if (running == null) {
            BackendServer server = new BackendServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            http.createContext("/", server::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("server.port", DEFAULT_PORT);
        start(port);
        System.out.println("Backend replacement listening on 127.0.0.1:" + port
                + " (set http.proxyHost=127.0.0.1 http.proxyPort=" + port + " to reach it)");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Api api = apis.get(path);
            if (api == null && (path.isEmpty() || path.startsWith("api/"))) {
                send(exchange, 404, "application/json", fail("no such path: " + path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (api == null) {
                byte[] file = store.file(path);
                send(exchange, 200, "image/png", file != null ? file : placeholder);
                return;
            }
            Request request = parse(exchange);
            JSONObject answer;
            synchronized (store) {
                answer = api.handle(request);
            }
            send(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        decodeForm(exchange.getRequestURI().getRawQuery(), request);
        byte[] body = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void decodeForm(String form, Request request) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void decodeMultipart(byte[] body, String boundary, Request request) {
        // ISO-8859-1 keeps one char per byte, so file bytes survive the split
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = head.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Now as the data's timestamps give it (yyyy-MM-dd HH:mm:ss), which compare as strings. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("message", "success").put("data", data);
    }

    public static JSONObject fail(String message) {
        try {
            return new JSONObject().put("code", 400).put("message", message).put("data", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException(name + " is not on the class path");
        }
        return in;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }
}
