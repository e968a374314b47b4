// Stands in for the web store's HTTP services: its app config (app_config.json), its recommendation service
// (recsForPlacements, event and click calls) and its tagging host. A loopback server used as Java's HTTP proxy,
// so requests arrive with absolute URLs; answers come from /standin/data.json, every image address gets one
// placeholder picture (/standin/placeholder.png), anything else gets 200 and no body.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a loopback HTTP server on a free port that, once useAsProxy points Java's plain-HTTP proxy
 * settings at it, answers web requests locally; stop closes it and clears those settings only
 * while they still name this port. Each accepted connection is served on its own daemon thread:
 * the target URL is taken from the request line (absolute when proxied, otherwise built from the
 * Host header) and logged, and any request body is skipped unread. Image paths get the placeholder
 * PNG, app_config.json gets the editable config, recsForPlacements gets products from Adapters
 * ranked as noted below, other /rrserver/ paths get {}, and the rest get 200 with no body.
 */
public class HttpStandIn {
    private final ServerSocket socket;
    private final int port;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpStandIn");
        t.setDaemon(true);
        return t;
    });

    private final JSONObject appConfig;
    private static byte[] placeholder;

    private HttpStandIn(ServerSocket socket) throws JSONException {
        this.socket = socket;
        this.port = socket.getLocalPort();
        this.appConfig = new JSONObject(Adapters.data().getJSONObject("appConfig").toString());
    }

    public static HttpStandIn start() throws IOException, JSONException {
        final HttpStandIn standIn = new HttpStandIn(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        standIn.threads.execute(() -> {
            while (!standIn.socket.isClosed()) {
                try {
                    final Socket client = standIn.socket.accept();
                    standIn.threads.execute(() -> standIn.serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return standIn;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        threads.shutdownNow();
        if (String.valueOf(port).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The app config this server answers with, read from data.json at start; its settings may be changed. */
    public JSONObject getAppConfig() {
        return appConfig;
    }

    /** The absolute URLs received so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String[] requestLine = line(in).split(" ");
            if (requestLine.length < 2) return;
            String host = "", header;
            int length = 0;
            while (!(header = line(in)).isEmpty()) {
                String name = header.substring(0, Math.max(0, header.indexOf(':'))).trim().toLowerCase(Locale.ROOT);
                String value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equals("host")) host = value;
                if (name.equals("content-length")) length = Integer.parseInt(value);
            }
            for (int i = 0; i < length && in.read() >= 0; i++) {
                // the body (tag posts) is not needed
            }
            String url = requestLine[1].startsWith("http") ? requestLine[1] : "http://" + host + requestLine[1];
            requests.add(url);
            boolean image = url.split("\\?")[0].matches("(?i).*\\.(jpe?g|png|gif)");
            byte[] body = image ? placeholder() : answer(url).getBytes("UTF-8");
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (image ? "image/png" : body.length == 0 ? "text/plain" : "application/json; charset=utf-8")
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(body);
            out.flush();
        } catch (IOException | JSONException | RuntimeException e) {
            // the client sees the connection close
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') bytes.write(b);
        }
        return bytes.toString("ISO-8859-1");
    }

    private String answer(String url) throws JSONException, IOException {
        int hostEnd = url.indexOf('/', url.indexOf("//") + 2);
        String base = hostEnd < 0 ? url : url.substring(0, hostEnd);
        String path = hostEnd < 0 ? "/" : url.substring(hostEnd).split("\\?")[0];
        Map<String, String> query = new HashMap<String, String>();
        if (url.contains("?")) {
            for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        if (path.endsWith("app_config.json")) {
            return appConfig.toString();
        }
        if (path.startsWith("/rrserver/")) {
            String placements = query.get("placements");
            return path.endsWith("/recsForPlacements") && placements != null && !placements.isEmpty()
                    ? recommendations(base, placements.split("\\|"), query.get("productId")).toString() : "{}";
        }
        return "";
    }

    private static synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            try (InputStream in = HttpStandIn.class.getResourceAsStream("/standin/placeholder.png")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) bytes.write(b);
                placeholder = bytes.toByteArray();
            }
        }
        return placeholder;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Placement i holds products i*n..i*n+n-1 of the ranking: the shown product's category first, then by rating. */
    private static JSONObject recommendations(String base, String[] placements, String productId) throws JSONException, IOException {
        JSONObject settings = Adapters.data().getJSONObject("recommendations");
        int perPlacement = settings.getInt("perPlacement");
        JSONArray messages = settings.getJSONArray("messages");
        String category = null;
        List<JSONObject> ranked = new ArrayList<JSONObject>();
        for (JSONObject p : Adapters.products()) {
            if (p.getString("id").equalsIgnoreCase(productId)) category = p.getString("category");
            else ranked.add(p);
        }
        final String shownCategory = category;
        Collections.sort(ranked, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                boolean xs = x.optString("category").equals(shownCategory), ys = y.optString("category").equals(shownCategory);
                return xs != ys ? (xs ? -1 : 1) : Double.compare(y.optDouble("rating"), x.optDouble("rating"));
            }
        });
        JSONArray result = new JSONArray();
        for (int i = 0; i < placements.length && i * perPlacement < ranked.size(); i++) {
            JSONArray products = new JSONArray();
            for (JSONObject p : ranked.subList(i * perPlacement, Math.min(ranked.size(), (i + 1) * perPlacement))) {
                String id = p.getString("id");
                // the service gives image addresses without a scheme
                products.put(Adapters.o("id", id, "name", p.getString("name"), "imageURL", Adapters.image(id).substring("http:".length()),
                        "clickURL", base + "/rrserver/api/rrPlatform/click?placement=" + URLEncoder.encode(placements[i], "UTF-8") + "&productId=" + id,
                        "rating", p.getDouble("rating"), "numReviews", p.getInt("reviews"), "priceCents", p.getString("price")));
            }
            result.put(Adapters.o("placement_name", placements[i], "strategyMessage", messages.getString(i % messages.length()), "recommendedProducts", products));
        }
        return Adapters.o("status", "OK", "placements", result);
    }
}
