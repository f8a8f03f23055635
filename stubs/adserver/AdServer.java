// Stand-in for the app's own server (the real one can't be had): a small HTTP server on 127.0.0.1 that answers
// app.api.AdApi: GET /adspec (affiliate links for the trip's country, from its own table, in the shape of
// com.wellatra.mytravelnote.server.vo.AdResponse), POST /log and POST /place (kept in memory, answered {"msg":"ok"}),
// and the app's web pages GET /privacy, /terms, /ads and /licenses (a plain page each, only a heading that names it).
// Run it with `java adserver.AdServer [port]`, or start it from a test with start(0); Remote Config
// "remote_aws_domain" and "remote_stserver" point the app at url(), "remote_url_pp", "remote_url_tc", "remote_url_ads"
// and "remote_url_osln" at its pages.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    /** Affiliate links by lower-case country code: id, title, url. */
    static final Map<String, String[][]> ADS = new HashMap<>();

    static {
        ADS.put("jp", new String[][]{{"jp1", "Rail pass", "https://travel.example/jp/rail"}});
        ADS.put("fr", new String[][]{{"fr1", "Museum pass", "https://travel.example/fr/museum"},
                {"fr2", "Airport shuttle", "https://travel.example/fr/shuttle"}});
    }

    /** The app's web pages by path: their headings. */
    static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("/privacy", "Privacy policy");
        PAGES.put("/terms", "Terms of use");
        PAGES.put("/ads", "Ads information");
        PAGES.put("/licenses", "Open-source licences");
    }

    /** Bodies of the logs and places posted, in order. */
    public final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private AdServer(HttpServer server) {
        this.server = server;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        answer(exchange, json, "application/json");
    }

    private static void answer(HttpExchange exchange, String text, String type) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Port 0 takes a free port. */
    public static AdServer start(int port) throws IOException {
        AdServer adServer = new AdServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        adServer.server.createContext("/adspec", exchange -> {
            String[][] ads = ADS.getOrDefault(query(exchange.getRequestURI().getRawQuery()).get("similarcc"), new String[0][]);
            StringBuilder items = new StringBuilder();
            for (String[] ad : ads) {
                items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"").append(ad[0])
                        .append("\",\"type\":\"web\",\"title\":\"").append(ad[1]).append("\",\"url\":\"").append(ad[2]).append("\"}");
            }
            answer(exchange, "{\"ads\":[" + items + "],\"count\":" + ads.length + ",\"priority\":3,\"slotcnt\":" + ads.length + ",\"ver\":1}");
        });
        for (String path : new String[]{"/log", "/place"}) {
            adServer.server.createContext(path, exchange -> {
                adServer.posted.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer(exchange, "{\"msg\":\"ok\"}");
            });
        }
        for (Map.Entry<String, String> page : PAGES.entrySet()) {
            adServer.server.createContext(page.getKey(), exchange -> answer(exchange,
                    "<!DOCTYPE html><html><head><title>" + page.getValue() + "</title></head><body><h1>"
                            + page.getValue() + "</h1></body></html>", "text/html; charset=utf-8"));
        }
        adServer.server.start();
        return adServer;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 18091).url());
    }
}
