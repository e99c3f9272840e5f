/*
 * Stand-in for the app's server, which cannot be had: a small HTTP server on this machine that
 * answers each endpoint the app calls from its own data, in the encodings the app decodes. The
 * app finds it through its base_url setting.
 */
package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppServer {

    public static final int PORT = 8089;
    private static AppServer running;

    final Gson gson = new Gson();
    /** Registered users: email to user id. */
    public final Map<String, String> users = new LinkedHashMap<>();
    /** Finished quizzes as sent, each stamped with the day it arrived (dd-MM-yyyy). */
    public final List<Map<String, String>> quizResults = new ArrayList<>();
    /** Reports and queries users sent. */
    public final List<Map<String, String>> queries = new ArrayList<>();
    private HttpServer http;

    /** Starts the server once for this process; later calls return the running one. */
    public static synchronized AppServer start() throws IOException {
        if (running == null) {
            AppServer server = new AppServer();
            try {
                server.http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (BindException alreadyServed) {
                throw new IOException("port " + PORT + " is taken", alreadyServed);
            }
            server.http.createContext("/", server::handle);
            server.http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("app server on http://localhost:" + PORT + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> form) {
        switch (path) {
            case "/api/v2/v5_adduserinfo.php":
                return List.of(Map.of("id", register(form.get("email"))));
            case "/api/v2/v5_addquizresult.php":
                form.put("dated", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
                return saved(quizResults, form);
            case "/api/v2/v5_addquery.php":
                return saved(queries, form);
            default:
                return null;
        }
    }

    private static Object saved(List<Map<String, String>> list, Map<String, String> form) {
        list.add(form);
        return Map.of("status", "ok");
    }

    /** A known email keeps its id; a new one gets the next. */
    String register(String email) {
        return users.computeIfAbsent(email, e -> String.valueOf(users.size() + 1));
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
