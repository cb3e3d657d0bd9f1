package com.lannorio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the publisher's backend: an HTTP server on loopback that keeps everything in
 * memory. It keys guest accounts by install id, issues and renews tokens, answers the config and
 * update checks against the game version it serves, and records referrers, device tokens and
 * events.
 * Requests are form posts; answers are JSON, with "error" when refused.
 */
public class BackendServer implements HttpHandler {
    private static BackendServer running;

    /** The game version the backend serves; another one must reload. */
    public volatile String version;
    public final List<String> deviceTokens = new CopyOnWriteArrayList<String>();
    /** Each event as "uid key count params". */
    public final List<String> events = new CopyOnWriteArrayList<String>();
    /** The install referrer each account signed in with. */
    public final Map<String, String> referrers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final String address;

    private BackendServer(int port, String version) throws IOException {
        this.version = version;
        address = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts the backend on the port once; later calls hand back the running one.
     */
    public static synchronized BackendServer start(int port, String version) throws IOException {
        if (running == null) {
            running = new BackendServer(port, version);
        }
        return running;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), form).toString().getBytes("UTF-8");
        } catch (Exception e) {
            answer = ("{\"error\":" + JSONObject.quote(e.toString()) + "}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        JSONObject answer = new JSONObject();
        if (path.equals("login")) {
            String uid = accounts.get(form.get("install"));
            if (uid == null || "1".equals(form.get("fresh"))) {
                uid = String.valueOf(100000 + tokens.size() + 1);
                accounts.put(form.get("install"), uid);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(uid, token);
            referrers.put(uid, form.get("referrer"));
            answer.put("uid", uid).put("token", token).put("username", "guest" + uid);
        } else if (path.equals("refresh")) {
            String uid = form.get("uid");
            if (!tokens.containsKey(uid) || !tokens.get(uid).equals(form.get("token"))) {
                return answer.put("error", "invalid token");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(uid, token);
            answer.put("token", token);
        } else if (path.equals("update")) {
            answer.put("reload", !version.equals(form.get("version")));
        } else if (path.equals("config")) {
            answer.put("custom_web_url", address + "service");
        } else if (path.equals("token")) {
            deviceTokens.add(form.get("uid") + " " + form.get("token"));
        } else if (path.equals("event")) {
            events.add(form.get("uid") + " " + form.get("key") + " " + form.get("count") + " " + form.get("params"));
        } else {
            answer.put("error", "unknown request " + path);
        }
        return answer;
    }
}
