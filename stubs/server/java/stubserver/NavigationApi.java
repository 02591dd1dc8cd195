// Stand-in server (stubs/server): the DNS answers and the navigation / server-list requests of
// the connection chain.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NavigationApi {
    private static final List<String> DNS_PROVIDERS = Arrays.asList("ali", "tenc", "cf");

    /** Adds the DNS and navigation endpoints; the server list names the IM TCP service at host:tcpPort. */
    public static void register(HttpServer http, String host, int tcpPort) {
        int httpPort = http.getAddress().getPort();
        String hostPort = (host.contains(":") ? "[" + host + "]" : host) + ":";
        // GET /dns/<provider>?name=&type=A|AAAA|TXT: a DNS-over-HTTPS JSON answer naming this server.
        http.createContext("/dns/", exchange -> {
            Map<String, String> query = query(exchange);
            String name = query.get("name");
            String type = query.get("type");
            if (!DNS_PROVIDERS.contains(exchange.getRequestURI().getPath().substring(5))) {
                send(exchange, 404, "{}");
                return;
            }
            if (name == null || type == null) {
                send(exchange, 400, "{\"Status\":1}");
                return;
            }
            // Every queried name gets this server's own address (or, for TXT, its host and HTTP
            // port) with a fixed 60-second TTL, and the reply has only Status and Answer; a public
            // DNS-over-HTTPS JSON resolver would look the name up and return that name's real
            // records.
            JsonArray answers = new JsonArray();
            if ("A".equals(type) && !host.contains(":")) {
                answers.add(record(name, 1, host));
            } else if ("AAAA".equals(type) && host.contains(":")) {
                answers.add(record(name, 28, host));
            } else if ("TXT".equals(type)) {
                answers.add(record(name, 16, "\"" + hostPort + httpPort + "\""));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Status", 0);
            answer.add("Answer", answers);
            send(exchange, 200, answer.toString());
        });
        // GET /im/servers?appId=&region=: the IM TCP service and this HTTP server.
        http.createContext("/im/servers", exchange -> {
            String appId = query(exchange).get("appId");
            if (appId == null || appId.isEmpty()) {
                send(exchange, 400, "{\"error\":\"appId is required\"}");
                return;
            }
            JsonObject config = new JsonObject();
            config.add("loganUrls", new JsonArray());
            config.add("sentryUrls", new JsonArray());
            JsonObject meta = new JsonObject();
            meta.add("config", config);
            JsonObject list = new JsonObject();
            list.add("imServers", endpoints(host, tcpPort));
            list.add("httpEndpoints", endpoints(host, httpPort));
            list.add("navigationMeta", meta);
            send(exchange, 200, list.toString());
        });
    }

    private static JsonObject record(String name, int type, String data) {
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        record.addProperty("type", type);
        record.addProperty("TTL", 60);
        record.addProperty("data", data);
        return record;
    }

    private static JsonArray endpoints(String host, int port) {
        JsonObject endpoint = new JsonObject();
        endpoint.addProperty("ip", host);
        endpoint.addProperty("port", port);
        endpoint.addProperty("active", true);
        JsonArray endpoints = new JsonArray();
        endpoints.add(endpoint);
        return endpoints;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
