// Replacement, on this machine, for the servers that the app calls (README.md): the places REST server
// (http://api.coachstop.example/services/rest3/), the web geocoding service (https://maps.google.com/maps/api/geocode/json)
// and the connectivity probe (https://www.repubblica.it). stubs/hosts points those names at 127.0.0.1 for the test JVM.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves one handler on loopback ports 80 and 443, with the key pair from server.p12 on 443. Each
 * request is dispatched by its Host header, with the port stripped, and its path to the places
 * page, the gazetteer lookup or the fixed probe page. Other requests get 404, and unknown actions
 * or any RuntimeException get 400. start records both servers in the system properties, so later
 * calls return early until stop removes and halts them.
 */
public final class StubServer {
    /** Places a page of the sync holds. */
    static final int PAGE_SIZE = 4;
    // Kept in the system properties: each Robolectric sandbox loads this class anew, but they share one server.
    private static final String KEY = "stubserver.running";

    public static synchronized void start() throws Exception {
        if (System.getProperties().get(KEY) != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.tls", "target/stub-tls") + "/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.start();
        }
        System.getProperties().put(KEY, new HttpServer[]{http, https});
    }

    public static synchronized void stop() {
        Object running = System.getProperties().remove(KEY);
        if (running != null) {
            for (HttpServer server : (HttpServer[]) running) {
                server.stop(0);
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals("api.coachstop.example") && path.startsWith("/services/rest3")) {
                Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!"updateDbAndroid".equals(form.get("action"))) {
                    reply(exchange, 400, "{\"error\":\"unknown action\"}");
                } else {
                    reply(exchange, 200, placesPage(Integer.parseInt(form.get("limit"))).toString());
                }
            } else if (host.equals("maps.google.com") && path.equals("/maps/api/geocode/json")) {
                reply(exchange, 200, geocode(decode(exchange.getRequestURI().getRawQuery()).get("address")).toString());
            } else if (host.equals("www.repubblica.it")) {
                // Any path on this host gets the same short page.
                reply(exchange, 200, "<html><body>ok</body></html>");
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    /**
     * Page `limit` (1, 2, ...) of the places in stubs/places.json (or the file that the property stub.places names):
     * {"places": [...]}, empty past the last.
     */
    static JsonObject placesPage(int limit) throws IOException {
        JsonArray all = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("stub.places", "stubs/places.json"))))
                .getAsJsonArray();
        JsonArray page = new JsonArray();
        for (int i = (limit - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), limit * PAGE_SIZE); i++) {
            page.add(all.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("places", page);
        return body;
    }

    /** The first city of stubs/gazetteer.txt that the address names, in the geocoding service's JSON shape. */
    static JsonObject geocode(String address) throws IOException {
        JsonArray results = new JsonArray();
        for (String line : Files.readAllLines(Paths.get("stubs/gazetteer.txt"))) {
            String[] city = line.split(";");
            // Only the first matching gazetteer line becomes a result, whereas the real geocoding
            // service can return several.
            if (!line.startsWith("#") && address != null && results.size() == 0
                    && address.toLowerCase(Locale.ROOT).contains(city[0].toLowerCase(Locale.ROOT))) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", Double.parseDouble(city[1]));
                location.addProperty("lng", Double.parseDouble(city[2]));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", city[0] + ", Italia");
                result.add("geometry", geometry);
                results.add(result);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        body.add("results", results);
        return body;
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
