/*
 * Stand-in for the app's backend, a small HTTP server on loopback. "/apicount" records each
 * app_id/device_token pair and answers status true when both are given; "/api_splash" answers the
 * settings of the JSON data file it is given (stubs/backend/app_data.json) as app_data.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    /** Each registration received, as {app_id, device_token}. */
    public final List<String[]> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BackendServer(final File appData) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apicount", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
            for (String pair : String.valueOf(body).split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2) {
                    form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
                }
            }
            String appId = form.get("app_id");
            String token = form.get("device_token");
            registrations.add(new String[]{appId, token});
            boolean ok = appId != null && !appId.isEmpty() && token != null && !token.isEmpty();
            answer(exchange, "{\"status\":" + ok + "}");
        });
        server.createContext("/api_splash", exchange -> answer(exchange,
                "{\"status\":true,\"app_data\":" + new String(Files.readAllBytes(appData.toPath()), StandardCharsets.UTF_8) + "}"));
        server.start();
    }

    /** The address of an endpoint, such as "apicount". */
    public String url(String endpoint) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + endpoint;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
