package adserver;

// A plain stand-in for the ad server, for running and testing the SDK here (no device, no network).
// Run from /work/main:  java stubs/adserver/AdServer.java 8080 [inventoryDir]
//   POST /adserver/adv2   -> inventory/<id>.json with ${base} replaced by baseUrl(), or 204 if none
//   GET  /media/<file>    -> file from the media folder next to the inventory folder (404 if missing)
//   GET  /hits            -> the logged hits, one per line
//   any other GET         -> logged as a tracking hit; 302 to redirect_url when present, else 200

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer
{
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path inventory;
    private final Path media;
    private final List<String> hits = new ArrayList<>();

    public AdServer(int port) throws IOException
    {
        this(port, Paths.get("stubs/adserver/inventory"));
    }

    /** The media folder is the "media" sibling of the inventory folder. */
    public AdServer(int port, Path inventory) throws IOException
    {
        this.inventory = inventory.toAbsolutePath();
        this.media = this.inventory.resolveSibling("media");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + port();
    }

    public List<String> hits()
    {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    private void hit(String method, String pathAndQuery)
    {
        synchronized (hits) {
            hits.add(pathAndQuery);
        }
        System.out.println(method + " " + pathAndQuery);
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try (ex) {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            String query = uri.getRawQuery();
            if (method.equals("POST") && path.equals("/adserver/adv2")) {
                adRequest(ex);
            } else if (!method.equals("GET")) {
                send(ex, 405, null, null);
            } else if (path.equals("/hits")) {
                StringBuilder sb = new StringBuilder();
                for (String h : hits()) {
                    sb.append(h).append('\n');
                }
                send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                hit(method, path);
                Path file = media.resolve(path.substring("/media/".length())).normalize();
                if (!file.startsWith(media) || !Files.isRegularFile(file)) {
                    send(ex, 404, null, null);
                } else {
                    String type = file.toString().endsWith(".mp4") ? "video/mp4"
                            : file.toString().endsWith(".png") ? "image/png" : "application/octet-stream";
                    send(ex, 200, type, Files.readAllBytes(file));
                }
            } else {
                hit(method, query == null ? path : path + "?" + query);
                String redirect = param(query, "redirect_url");
                if (redirect != null && !redirect.isEmpty()) {
                    ex.getResponseHeaders().set("Location", redirect);
                    send(ex, 302, null, null);
                } else {
                    send(ex, 200, null, null);
                }
            }
        }
    }

    private void adRequest(HttpExchange ex) throws IOException
    {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = ID.matcher(body);
        String id = m.find() ? m.group(1) : "";
        // Logged with the unit id as a query so tests can tell which unit was asked for.
        hit("POST", ex.getRequestURI().getRawPath() + "?id=" + id);
        Path file = inventory.resolve(id + ".json").normalize();
        if (id.isEmpty() || !file.startsWith(inventory) || !Files.isRegularFile(file)) {
            send(ex, 204, null, null);
            return;
        }
        String json = Files.readString(file).replace("${base}", baseUrl());
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** URL-decoded value of the first query parameter called name, or null. */
    private static String param(String rawQuery, String name)
    {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body == null || body.length == 0;
        // -1 means no body at all (required for 204); 0 would mean chunked.
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AdServer server = args.length > 1 ? new AdServer(port, Paths.get(args[1])) : new AdServer(port);
        server.start();
        System.out.println("ad server stand-in on " + server.baseUrl() + ", inventory " + server.inventory);
    }
}
