/*
 * Stand-in for the Firebase database's REST API and the gallery's file bucket: one small HTTP server
 * on this machine keeping a JSON tree and the uploaded files in memory.
 *   GET <path>.json            the JSON stored there (null when absent); with orderBy="<child>" the
 *                              array of the children sorted by that child, kept to equalTo=<value>
 *   PUT <path>.json            stores the JSON body there (null removes it)
 *   PATCH <path>.json          merges the body's keys (or key paths a/b) into the object there
 *   PUT / GET any other path   stores / serves the raw bytes of a file
 */
package firebase.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One synchronized handler serves each request from an in-memory JSON tree and a map of file
 * bytes, shared by the single instance that start creates and emptied by clear; a RuntimeException
 * becomes a 400 reply carrying its message. Paths not ending in .json use the file map; others are
 * split on slashes, read through find, or written by put, which creates nested objects and removes
 * the key for a null value. An orderBy query here answers with a JSON array sorted by that child,
 * whereas the Firebase REST API answers with an object keyed by child name in no set order.
 * Booleans rank with objects and tie here, while Firebase puts false, then true, before numbers.
 * No auth token or security rule is checked.
 */
public class FirebaseServer {
    private static FirebaseServer running;

    private final JsonObject root = new JsonObject();
    private final Map<String, byte[]> files = new HashMap<>();

    private FirebaseServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 400, ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** Starts the server on this port once in the JVM; later calls give the running one. */
    public static synchronized FirebaseServer start(int port) throws IOException {
        if (running == null) {
            running = new FirebaseServer(port);
        }
        return running;
    }

    /** Forgets all data and files. */
    public synchronized void clear() {
        for (String key : new ArrayList<>(root.keySet())) {
            root.remove(key);
        }
        files.clear();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        if (!path.endsWith(".json")) {
            if ("PUT".equals(method)) {
                files.put(path, body);
                reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (files.containsKey(path)) {
                reply(exchange, 200, files.get(path));
            } else {
                reply(exchange, 404, new byte[0]);
            }
            return;
        }
        String[] segments = path.substring(0, path.length() - ".json".length()).split("/");
        JsonElement result;
        if ("PUT".equals(method)) {
            result = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            put(segments, result);
        } else if ("PATCH".equals(method)) {
            result = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> entry : result.getAsJsonObject().entrySet()) {
                put((String.join("/", segments) + "/" + entry.getKey()).split("/"), entry.getValue());
            }
        } else {
            result = query(find(segments), exchange.getRequestURI().getRawQuery());
        }
        reply(exchange, 200, String.valueOf(result).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement query(JsonElement node, String rawQuery) throws IOException {
        Map<String, JsonElement> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"),
                        JsonParser.parseString(URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8")));
            }
        }
        if (!params.containsKey("orderBy")) {
            return node;
        }
        final String child = params.get("orderBy").getAsString();
        JsonElement equalTo = params.get("equalTo");
        List<JsonElement> children = new ArrayList<>();
        if (node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                if (equalTo == null || equalTo.equals(childOf(entry.getValue(), child))) {
                    children.add(entry.getValue());
                }
            }
        }
        children.sort(Comparator.comparing(element -> childOf(element, child), FirebaseServer::compare));
        JsonArray array = new JsonArray();
        for (JsonElement element : children) {
            array.add(element);
        }
        return array;
    }

    private static JsonElement childOf(JsonElement element, String child) {
        JsonElement value = element.isJsonObject() ? element.getAsJsonObject().get(child) : null;
        return value != null ? value : JsonNull.INSTANCE;
    }

    /** Firebase's order: null first, then numbers, then strings. */
    private static int compare(JsonElement a, JsonElement b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (rankA == 1) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return rankA == 2 ? a.getAsString().compareTo(b.getAsString()) : 0;
    }

    private static int rank(JsonElement element) {
        if (element.isJsonNull()) {
            return 0;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return 1;
        }
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() ? 2 : 3;
    }

    private JsonElement find(String[] segments) {
        JsonElement node = root;
        for (String segment : segments) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!node.isJsonObject() || !node.getAsJsonObject().has(segment)) {
                return JsonNull.INSTANCE;
            }
            node = node.getAsJsonObject().get(segment);
        }
        return node;
    }

    private void put(String[] segments, JsonElement value) {
        JsonObject node = root;
        String last = null;
        for (String segment : segments) {
            if (segment.isEmpty()) {
                continue;
            }
            if (last != null) {
                if (!node.has(last) || !node.get(last).isJsonObject()) {
                    node.add(last, new JsonObject());
                }
                node = node.getAsJsonObject(last);
            }
            last = segment;
        }
        if (value.isJsonNull()) {
            node.remove(last);
        } else {
            node.add(last, value);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
