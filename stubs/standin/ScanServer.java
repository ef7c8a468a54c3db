// Stand-in for the app's scan server (outside code that can't be had). It serves what the app
// calls: /ai/token hands out tokens, /ai/scan judges an app by the blacklist file, /update tells
// of a newer version, and /rate and /stat keep the reports. Requests carry their params as one
// JSON string under "data" and the token as a cookie. Runs and tests start it in-process.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanServer {
    /** Blacklist: certificate MD5 or package name to virus name. */
    private final Map<String, String> blacklist = new HashMap<String, String>();
    /** The tokens handed out, kept across restarts of the server in one process. */
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    /** The reports received at /rate and /stat, as "path data". */
    public final List<String> reports = new CopyOnWriteArrayList<String>();
    private final int newestVersion;
    private final String updateUrl;
    private final String updateMessage;
    private final HttpServer server;

    public ScanServer(int port, String blacklistFile, int newestVersion, String updateUrl, String updateMessage) throws IOException {
        for (String line : Files.readAllLines(Paths.get(blacklistFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 2 && !line.startsWith("#")) {
                blacklist.put(fields[0], fields[1]);
            }
        }
        this.newestVersion = newestVersion;
        this.updateUrl = updateUrl;
        this.updateMessage = updateMessage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The request's "data" JSON, from the form body or the query string. */
    private static JSONObject data(HttpExchange exchange) throws Exception {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (form.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
            form = exchange.getRequestURI().getRawQuery();
        }
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) {
                return new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
            }
        }
        return new JSONObject();
    }

    private boolean hasToken(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("cookie");
        return cookie != null && cookie.startsWith("token=") && tokens.contains(cookie.substring(6));
    }

    private JSONObject answer(String path, HttpExchange exchange) throws Exception {
        JSONObject data = data(exchange);
        JSONObject answer = new JSONObject().put("code", "0");
        if (path.equals("/ai/token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return answer.put("token", token);
        }
        if (!hasToken(exchange)) {
            return null;
        }
        switch (path) {
            case "/ai/scan":
                String virus = blacklist.get(data.optString("cert"));
                if (virus == null) {
                    virus = blacklist.get(data.optString("app"));
                }
                return virus == null ? answer.put("type", "white") : answer.put("type", "black").put("virusname", virus);
            case "/update":
                if (Integer.parseInt(data.optString("versioncode", "0")) < newestVersion) {
                    answer.put("code", "1").put("url", updateUrl).put("msg", updateMessage);
                }
                return answer;
            case "/rate":
            case "/stat":
                reports.add(path + " " + data);
                return answer;
            default:
                return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), exchange);
        } catch (Exception e) {
            answer = null;
        }
        byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 403 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
