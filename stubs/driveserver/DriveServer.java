// Stand-in for the Google Drive server that app.backup2.DriveHelper talks to (the real one can't be had): a small HTTP
// server on 127.0.0.1 keeping each account's files in a folder of its own (<id> holds the content, <id>.name the file
// name); the account is the one a request's "Authorization: Bearer <account>" header names, and a request naming none
// is refused with 401. It answers the requests the Drive v3 client sends for files.list with a name query,
// files.create (multipart or media upload), files.update (media or multipart, PATCH or POST with
// X-HTTP-Method-Override) and files.get with alt=media. Run it with `java driveserver.DriveServer [port [folder]]`, or
// start it from a test with start(0, folder) and point Remote Config "remote_drive_server" at url().
package driveserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    private static final Pattern NAME_QUERY = Pattern.compile("name\\s*=\\s*'([^']*)'");
    private final HttpServer server;
    private final File folder;
    private int nextId;

    private DriveServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    public static DriveServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DriveServer drive = new DriveServer(http, folder);
        http.createContext("/", exchange -> {
            try {
                drive.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        http.start();
        return drive;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        File folder = new File(args.length > 1 ? args[1] : "drive-files");
        System.out.println("Drive stand-in on " + start(port, folder).url() + " keeping files in " + folder);
    }

    /** The root URL for the Drive client, e.g. http://127.0.0.1:18090/ */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            send(exchange, 401, new byte[0], "text/plain");
            return;
        }
        File folder = new File(this.folder, URLEncoder.encode(auth.substring(7), StandardCharsets.UTF_8));
        folder.mkdirs();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) {
            method = exchange.getRequestMethod();
        }
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            // Only the name clause of q is applied here, and every match comes back in one page;
            // Drive also honours terms such as trashed, mimeType and parents, and pages with
            // nextPageToken.
            Matcher m = NAME_QUERY.matcher(param(query, "q"));
            JsonArray files = new JsonArray();
            for (File f : byNewest(folder)) {
                if (!m.find(0) || m.group(1).equals(nameOf(f))) {
                    files.add(describe(f));
                }
            }
            JsonObject list = new JsonObject();
            list.add("files", files);
            sendJson(exchange, list);
        } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
            File f = new File(folder, "f" + System.currentTimeMillis() + "_" + (nextId++));
            store(exchange, f);
            sendJson(exchange, describe(f));
        } else if (path.startsWith("/upload/drive/v3/files/") && (method.equals("PATCH") || method.equals("PUT"))) {
            File f = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (!new File(f.getPath() + ".name").exists()) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            store(exchange, f);
            sendJson(exchange, describe(f));
        } else if (path.startsWith("/drive/v3/files/") && method.equals("GET") && param(query, "alt").equals("media")) {
            File f = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (!new File(f.getPath() + ".name").exists()) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            byte[] content = Files.readAllBytes(f.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=") && content.length > 0) {
                String[] span = range.substring(6).split("-");
                int from = Integer.parseInt(span[0]);
                int to = span.length > 1 ? (int) Math.min(Long.parseLong(span[1]), content.length - 1) : content.length - 1;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(content, from, part, 0, part.length);
                send(exchange, 206, part, "application/octet-stream");
            } else {
                send(exchange, 200, content, "application/octet-stream");
            }
        } else {
            // Everything else, such as files.get without alt=media or files.delete, gets 404 here,
            // while Drive serves them.
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    /** Saves the media of a media upload, or the name and media of a multipart/related one. */
    private void store(HttpExchange exchange, File f) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] body = readAll(in);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String name = null;
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
            // ISO-8859-1 maps each byte to one char, so the media bytes come back unchanged
            String text = new String(body, StandardCharsets.ISO_8859_1);
            List<String> parts = new ArrayList<>();
            for (int at = text.indexOf(boundary); at >= 0; ) {
                int next = text.indexOf("\r\n" + boundary, at + boundary.length());
                if (next < 0) {
                    break;
                }
                String part = text.substring(at + boundary.length(), next);
                parts.add(part.substring(part.indexOf("\r\n\r\n") + 4));
                at = next + 2;
            }
            JsonObject metadata = JsonParser.parseString(new String(parts.get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the name is kept from the metadata here; Drive also stores fields such as
            // mimeType, parents and description.
            name = metadata.has("name") ? metadata.get("name").getAsString() : null;
            body = parts.get(parts.size() - 1).getBytes(StandardCharsets.ISO_8859_1);
        }
        Files.write(f.toPath(), body);
        File nameFile = new File(f.getPath() + ".name");
        if (name != null || !nameFile.exists()) {
            Files.write(nameFile.toPath(), (name == null ? "Untitled" : name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<File> byNewest(File folder) {
        List<File> files = new ArrayList<>();
        File[] all = folder.listFiles((dir, n) -> !n.endsWith(".name") && new File(dir, n + ".name").exists());
        if (all != null) {
            for (File f : all) {
                files.add(f);
            }
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    private static String nameOf(File f) throws IOException {
        return new String(Files.readAllBytes(new File(f.getPath() + ".name").toPath()), StandardCharsets.UTF_8);
    }

    private static JsonObject describe(File f) throws IOException {
        // The same five fields come back whatever the request's fields parameter asks for; Drive
        // returns just the requested fields, and by default kind, id, name and mimeType.
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", f.getName());
        json.addProperty("name", nameOf(f));
        json.addProperty("modifiedTime", Instant.ofEpochMilli(f.lastModified()).toString());
        json.addProperty("size", String.valueOf(f.length()));
        return json;
    }

    private static String param(String query, String key) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
