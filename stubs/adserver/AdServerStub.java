// Stand-in for the ad server, which is not available here: a small HTTP server on 127.0.0.1 for the
// example and the tests. It answers every ad POST from the creative files in adserver/inventory,
// chosen by the form field placement_name (none found: a no-fill reply; a file named
// <placement>.500 is sent with HTTP status 500). GET /media/<file> and /vast/<file> serve
// inventory files; every GET is recorded as a hit. "$SERVER" in a served file becomes this server's
// own address, so tracking, media and wrapper URLs come back here.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class AdServerStub {
    private static final String NO_FILL = "{\"status\":204,\"message\":\"No ads\",\"data\":{}}";

    private final HttpServer server;
    /** Form bodies of the ad requests, in arrival order. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    /** Path and query of every GET, in arrival order. */
    public final List<String> hits = new ArrayList<>();

    public AdServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits until a GET whose path and query contain the text has arrived. */
    public boolean awaitHit(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            synchronized (hits) {
                for (String hit : hits) {
                    if (hit.contains(text)) {
                        return true;
                    }
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().getRawPath();
        if (exchange.getRequestURI().getRawQuery() != null) {
            target += "?" + exchange.getRequestURI().getRawQuery();
        }
        int status = 200;
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            synchronized (requests) {
                requests.add(form);
            }
            System.out.println("ad server: ad request for placement " + form.get("placement_name"));
            body = NO_FILL.getBytes(StandardCharsets.US_ASCII);
            String placement = form.get("placement_name");
            if (placement != null && placement.matches("[A-Za-z0-9_-]+")) {
                byte[] file = inventory(placement + ".json");
                byte[] error = inventory(placement + ".500");
                if (file != null) {
                    body = file;
                } else if (error != null) {
                    status = 500;
                    body = error;
                }
            }
        } else {
            synchronized (hits) {
                hits.add(target);
            }
            System.out.println("ad server: GET " + target);
            body = new byte[0];
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/") || path.startsWith("/vast/")) {
                body = inventory(path.substring(1));
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An inventory file with $SERVER replaced (media files are sent as they are), or null. */
    private byte[] inventory(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        try (InputStream in = AdServerStub.class.getResourceAsStream("/adserver/inventory/" + name)) {
            if (in == null) {
                return null;
            }
            byte[] bytes = read(in);
            if (name.startsWith("media/")) {
                return bytes;
            }
            return new String(bytes, StandardCharsets.UTF_8).replace("$SERVER", url())
                    .getBytes(StandardCharsets.UTF_8);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
