// Stand-in for the app's backend (REST API under /api, S3 bucket under /s3, directions under /directions/json), used for runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One request as it arrived: method, path with its raw query, body (S3 bodies as their size) and headers (lower-case names). */
    public record Received(String method, String path, String body, Map<String, String> headers) {
    }

    private final HttpServer server;
    private final Store store = new Store();
    private final List<Received> received = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Loads the seed and starts serving on the port (0 picks a free one). */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[backend] Escuchando en http://localhost:" + backend.port() + "/");
    }

    public synchronized List<Received> requests() {
        return new ArrayList<>(received);
    }

    public synchronized String lastPhoneCode() {
        return store.lastPhoneCode;
    }

    /** The stored user, with the keys the backend keeps to itself ("_password", "_toc"...); null if unknown. */
    public synchronized JsonObject user(String email) {
        return copy(Store.find(store.l("users"), "email", email.toLowerCase()));
    }

    /** The stored mission, with "_user", "_data", "_signed"...; null if unknown. */
    public synchronized JsonObject mission(String id) {
        return copy(store.mission(id));
    }

    public synchronized JsonArray wallet(String email) {
        return store.wallet(Store.find(store.l("users"), "email", email.toLowerCase()));
    }

    /** The answers stored for a mission, by form object id; null if none arrived. */
    public synchronized JsonObject responses(String missionId) {
        return copy(store.responses.get(missionId));
    }

    /** A stored list: users, missions, campains, orders, schedules, notifications, alerts... */
    public synchronized JsonArray list(String name) {
        JsonArray a = new JsonArray();
        store.l(name).forEach(o -> a.add(o.deepCopy()));
        return a;
    }

    /** The bytes the S3 stand-in holds under "bucket/key", or null. */
    public synchronized byte[] s3Object(String key) {
        return store.objects.get(key);
    }

    private static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        String text = path.startsWith("/s3/") ? (body.length == 0 ? "" : "[" + body.length + " bytes]") : new String(body, StandardCharsets.UTF_8);
        Received request = new Received(method, path + (query == null ? "" : "?" + query), text, headers);
        System.out.println("[backend] " + method + " " + request.path() + (text.isEmpty() ? "" : " " + text));

        String base = "http://" + headers.getOrDefault("host", "localhost:" + port()) + "/";
        Store.Reply reply;
        synchronized (this) {
            received.add(request);
            try {
                if (path.startsWith("/s3/")) {
                    reply = s3(method, URLDecoder.decode(path.substring(4), StandardCharsets.UTF_8), query, body, headers);
                } else if (path.equals("/directions/json")) {
                    reply = store.ok(Directions.route(params(query, "", headers)));
                } else if (path.startsWith("/api/")) {
                    Store.Req r = new Store.Req();
                    r.method = method;
                    r.base = base;
                    r.seg = Arrays.asList(path.substring(5).split("/"));
                    r.headers = headers;
                    r.params = params(query, text, headers);
                    String trimmed = text.trim();
                    r.json = trimmed.startsWith("{") || trimmed.startsWith("[") ? JsonParser.parseString(trimmed) : null;
                    reply = store.api(r);
                } else {
                    reply = store.error(404, "not_found", "No encontrado", "No existe " + path, null);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = store.error(400, "bad_request", "Solicitud inválida", "No se pudo procesar la solicitud", null);
            }
        }

        byte[] out = reply.text != null ? reply.text.replace("{base}", base).getBytes(StandardCharsets.UTF_8) : reply.bytes;
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (out == null || method.equals("HEAD") || reply.status == 204) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    /** Query parameters plus, for a form-encoded body, its fields. */
    private static Map<String, String> params(String query, String body, Map<String, String> headers) {
        Map<String, String> params = new HashMap<>();
        List<String> parts = new ArrayList<>();
        if (query != null) {
            parts.addAll(Arrays.asList(query.split("&")));
        }
        if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
            parts.addAll(Arrays.asList(body.split("&")));
        }
        for (String part : parts) {
            if (!part.isEmpty()) {
                int eq = part.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Path-style S3: PUT stores an object (aws-chunked bodies decoded), GET and HEAD serve it, DELETE removes it; "?acl" requests are accepted. */
    private Store.Reply s3(String method, String key, String query, byte[] body, Map<String, String> headers) {
        // Requests are served without checking the AWS signature or any Content-MD5 or payload
        // hash header, whereas S3 verifies these and rejects a request when they do not match.
        Store.Reply reply = Store.empty(200);
        byte[] data = store.objects.get(key);
        if (method.equals("PUT")) {
            // A PUT whose query contains "acl" stores and changes nothing and only gets a 200,
            // while S3 applies the given ACL to the object.
            if (query == null || !query.contains("acl")) {
                data = headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-") ? unchunk(body) : body;
                store.objects.put(key, data);
                reply.headers.put("ETag", "\"" + md5(data) + "\"");
            }
            return reply;
        }
        if (method.equals("DELETE")) {
            store.objects.remove(key);
            return Store.empty(204);
        }
        if (data == null) {
            reply.status = 404;
            reply.type = "application/xml";
            reply.text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>No existe "
                    + key + "</Message></Error>";
            return reply;
        }
        // A Range header is ignored, so a GET always gets the whole object with status 200, unlike
        // S3, which answers a range request with 206 and only the asked bytes.
        reply.bytes = data;
        // The type is guessed from the key's extension, whereas S3 returns the Content-Type that
        // was sent when the object was stored.
        reply.type = key.endsWith(".png") ? "image/png" : key.endsWith(".pdf") ? "application/pdf"
                : key.endsWith(".amr") ? "audio/amr" : "image/jpeg";
        reply.headers.put("ETag", "\"" + md5(data) + "\"");
        // A fixed date for every object, unlike S3, which reports when the object was last
        // written.
        reply.headers.put("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
        if (method.equals("HEAD")) {
            reply.headers.put("Content-Length", String.valueOf(data.length));
        }
        return reply;
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" until a chunk of size 0. */
    private static byte[] unchunk(byte[] in) {
        // The chunk-signature part of each chunk header is dropped without being checked, whereas
        // S3 verifies each chunk's signature.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;
        while (p < in.length) {
            int eol = p;
            while (in[eol] != '\r') {
                eol++;
            }
            int size = Integer.parseInt(new String(in, p, eol - p, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
            p = eol + 2;
            if (size == 0) {
                break;
            }
            out.write(in, p, size);
            p += size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
