// Stand-in for the game server (a cloud service that is not here): answers the app's API on
// 127.0.0.1 from the data files beside this one, and serves the game zips and icons they list.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {
    private final File dataDir;
    private HttpServer server;
    private String baseUrl;
    // Each request as "<path and query> <body>", in the order they came.
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public GameServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Starts on a free port and returns the base address, e.g. "http://127.0.0.1:40123".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        requests.add(exchange.getRequestURI() + " " + new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        byte[] reply = null;
        if (path.equals("/api.php") && query.equals("act=yykj_login_android")) {
            reply = file("login.json");
        } else if (path.equals("/erge_api.php") && query.equals("act=get_all_yy_games")) {
            // Paths in the list are this server's own; full URLs stay as they are. With no list
            // the server answers an error code.
            byte[] list = file("games.json");
            reply = (list == null ? "{\"errcode\":1}" : "{\"errcode\":0,\"data\":"
                    + new String(list, StandardCharsets.UTF_8).replace("\":\"/", "\":\"" + baseUrl + "/") + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/erge_api.php") && query.equals("act=add_log")) {
            reply = "{\"errcode\":0}".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/games/") && path.endsWith(".zip")) {
            reply = zip(new File(dataDir, path.substring(1, path.length() - 4)));
        } else if (path.startsWith("/icons/")) {
            reply = file(path.substring(1));
        }
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (range.matches() && Integer.parseInt(range.group(1)) < reply.length) {
            // A part of a file, as downloaders ask for it: "bytes=0-0" gives the first byte.
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? reply.length - 1 : Math.min(Integer.parseInt(range.group(2)), reply.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + reply.length);
            exchange.sendResponseHeaders(206, to - from + 1);
            exchange.getResponseBody().write(reply, from, to - from + 1);
        } else {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        }
        exchange.close();
    }

    private byte[] file(String name) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // A game's folder packed as a zip, or null when there is no such game.
    private byte[] zip(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (File file : files) {
                // Stamped with the file's time, so every request gets the same bytes.
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(file.lastModified());
                zos.putNextEntry(entry);
                zos.write(Files.readAllBytes(file.toPath()));
                zos.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
