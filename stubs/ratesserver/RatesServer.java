// Stand-in for the exchange-rate server that app.rate.ExchangeRateService asks (the real one can't be had): a small
// HTTP server on 127.0.0.1 answering GET /rates?base=STD&symbols=A,B from its own table, in the shape of
// com.wellatra.mytravelnote.server.vo.ExchangeRateResponse. Run it with `java ratesserver.RatesServer [port]`,
// or start it from a test with start(0) and point Remote Config "remote_rate_server" at url().
package ratesserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RatesServer {
    /** Units of each currency for one US dollar. */
    static final Map<String, Double> PER_USD = new HashMap<>();

    static {
        PER_USD.put("USD", 1.0);
        PER_USD.put("EUR", 0.92);
        PER_USD.put("GBP", 0.79);
        PER_USD.put("JPY", 150.0);
        PER_USD.put("KRW", 1350.0);
        PER_USD.put("CNY", 7.2);
        PER_USD.put("THB", 36.0);
        PER_USD.put("VND", 25000.0);
        PER_USD.put("CAD", 1.36);
        PER_USD.put("AUD", 1.52);
        PER_USD.put("CHF", 0.88);
        PER_USD.put("CUP", 24.0);
        PER_USD.put("CUC", 1.0);
    }

    private final HttpServer server;

    private RatesServer(HttpServer server) {
        this.server = server;
    }

    /** Port 0 takes a free port. */
    public static RatesServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rates", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            Double base = PER_USD.get(query.get("base"));
            StringBuilder items = new StringBuilder();
            int count = 0;
            String symbols = query.getOrDefault("symbols", "");
            for (String code : symbols.isEmpty() ? new String[0] : symbols.split(",")) {
                Double per = PER_USD.get(code);
                if (base == null || per == null) {
                    continue;
                }
                items.append(count++ == 0 ? "" : ",")
                        .append("{\"exid\":\"").append(code).append("\",\"rate\":").append(base / per).append('}');
            }
            byte[] body = ("{\"count\":" + count + ",\"rates\":[" + items + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(base == null ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new RatesServer(server);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RatesServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("rates server at " + server.url());
    }
}
