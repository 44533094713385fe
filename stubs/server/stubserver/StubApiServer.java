/*
 * STAND-IN for the app's API server, which can't be had here. It serves the event config that it
 * keeps in stubs/config.json at GET /config, and takes meeting requests (form fields user_id,
 * summit_id, minutes) at POST /meeting-requests: it records each one with its answer, which is 201
 * with the request as JSON, or a plain-text reason for a request with a missing or bad field or a
 * length other than 15, 30 or 60 minutes (400), or one that repeats a user's accepted request for a
 * summit (409).
 *
 * Run from the project folder: java stubs/server/stubserver/StubApiServer.java [port]
 * The port defaults to 8765, where the app's api_base_url setting points.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubApiServer {

    private static final Set<String> MINUTES = Set.of("15", "30", "60");

    private final HttpServer server;
    private final Path config;
    private final List<Map<String, String>> meetingRequests = new ArrayList<>();

    public StubApiServer(int port, Path config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/config", this::serveConfig);
        server.createContext("/meeting-requests", this::takeMeetingRequest);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new StubApiServer(port, Path.of("stubs", "config.json")).start();
        System.out.println("Stub API server on http://localhost:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The meeting requests received so far, oldest first, each with its answer's status. */
    public synchronized List<Map<String, String>> meetingRequests() {
        return new ArrayList<>(meetingRequests);
    }

    private void serveConfig(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only");
            return;
        }
        send(exchange, 200, "application/json", Files.readString(config));
    }

    private synchronized void takeMeetingRequest(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String userId = form.getOrDefault("user_id", "");
        String summitId = form.getOrDefault("summit_id", "");
        String minutes = form.getOrDefault("minutes", "");
        long accepted = meetingRequests.stream().filter(earlier -> earlier.get("answer").equals("201")).count();
        int status = 201;
        String answer = "{\"id\":" + (accepted + 1) + ",\"user_id\":\"" + userId + "\",\"summit_id\":" + summitId
                + ",\"minutes\":" + minutes + ",\"status\":\"requested\"}";
        if (!userId.matches("[A-Za-z0-9_-]+") || !summitId.matches("[1-9][0-9]*") || !MINUTES.contains(minutes)) {
            status = 400;
            answer = "A meeting request needs a user, a summit and 15, 30 or 60 minutes";
        } else if (meetingRequests.stream().anyMatch(earlier -> earlier.get("answer").equals("201")
                && earlier.get("user_id").equals(userId) && earlier.get("summit_id").equals(summitId))) {
            status = 409;
            answer = "User " + userId + " already has a meeting request for summit " + summitId;
        }
        form.put("answer", String.valueOf(status));
        meetingRequests.add(form);
        System.out.println("Meeting request recorded: " + form);
        send(exchange, status, status == 201 ? "application/json" : "text/plain", answer);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
