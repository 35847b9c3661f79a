package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the portal (<base>/interface/ and <base>/interface/index.php) and the push server
 * (on its own port): two HTTP servers on loopback that keep what they are sent. Each request is
 * answered {"status":"ok"} when it did its work, {"status":"error"} otherwise, and printed on one line.
 */
public final class PortalServer {
    private static final String OK = "{\"status\":\"ok\"}";
    private static final String ERROR = "{\"status\":\"error\"}";

    private final String version;
    private final HttpServer portal;
    private final HttpServer push;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> portalLogouts = new CopyOnWriteArrayList<>();
    private final List<String> pushLogouts = new CopyOnWriteArrayList<>();

    /** Starts both servers; version is the app version the portal announces. */
    public PortalServer(String version) throws IOException {
        this.version = version;
        portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/interface/", exchange -> answer("portal", exchange));
        push = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        push.createContext("/", exchange -> answer("push", exchange));
        portal.start();
        push.start();
    }

    public String portalUrl() {
        return "http://127.0.0.1:" + portal.getAddress().getPort();
    }

    public String pushUrl() {
        return "http://127.0.0.1:" + push.getAddress().getPort();
    }

    /** The push token the portal keeps for each user. */
    public Map<String, String> tokens() {
        return tokens;
    }

    /** The session tokens the portal logged out. */
    public List<String> portalLogouts() {
        return portalLogouts;
    }

    /** The session tokens the push server logged out. */
    public List<String> pushLogouts() {
        return pushLogouts;
    }

    public void stop() {
        portal.stop(0);
        push.stop(0);
    }

    private void answer(String server, HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = form(query);
        params.putAll(form(body));
        String path = exchange.getRequestURI().getPath();
        String answer = server.equals("push") ? logout(params, pushLogouts) : portal(path, params);
        System.out.println(server + ": " + exchange.getRequestMethod() + " " + path + " " + params + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String portal(String path, Map<String, String> params) {
        if (path.equals("/interface/index.php")) {
            String user = params.get("u");
            String token = params.get("t");
            if (user == null || token == null) {
                return ERROR;
            }
            if ("token".equals(params.get("a"))) {
                tokens.put(user, token);
                return OK;
            }
            return "del_token".equals(params.get("a")) && tokens.remove(user, token) ? OK : ERROR;
        }
        if (!path.equals("/interface/")) {
            return ERROR;
        }
        if ("get_app_version".equals(params.get("command"))) {
            return "{\"status\":\"ok\",\"data\":\"" + version + "\"}";
        }
        return logout(params, portalLogouts);
    }

    private static String logout(Map<String, String> params, List<String> loggedOut) {
        String token = params.get("token");
        if (token == null || !"register".equals(params.get("group")) || !"logout".equals(params.get("command"))) {
            return ERROR;
        }
        loggedOut.add(token);
        return OK;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
