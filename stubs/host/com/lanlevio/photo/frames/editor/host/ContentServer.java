/*
 * Stands in for the app's remote content server, which can't be had. A plain JDK HTTP server on
 * 127.0.0.1 at the port FRAMES_SERVER_PORT (8089 when unset), the address the native "keys" library
 * gives frame_AppUtils_RQ. Everything it answers is computed from a content folder (stubs/content):
 * the catalogues by listing its folders and reading its settings.properties, every picture is the
 * file at the address's path (frames/love/thumb/love_0.jpg ...). Anything else answers 404.
 */
package com.lanlevio.photo.frames.editor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ContentServer {
    private static HttpServer server;
    private static File folder;

    /** Serves stubs/content of the working folder (the project folder under Maven). */
    public static void start() throws IOException {
        start(new File("stubs/content"));
    }

    /** Serves the given content folder; when the server already runs, it serves this folder from now on. */
    public static synchronized void start(File content) throws IOException {
        folder = content;
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        server.createContext("/", ContentServer::answer);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int port() {
        String port = System.getenv("FRAMES_SERVER_PORT");
        return port == null || port.isEmpty() ? 8089 : Integer.parseInt(port);
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/content"));
        System.out.println("Content server: http://127.0.0.1:" + port() + "/ serves " + folder.getAbsolutePath());
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, path);
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.equals("status")) {
            body = frameCatalogue().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("stories")) {
            body = storyCatalogue().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("stickers")) {
            body = stickerList().getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile() // a picture: a file in a folder below the content folder
                && file.getCanonicalFile().getParent().startsWith(folder.getCanonicalPath() + File.separator)) {
            body = Files.readAllBytes(file.toPath());
            type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * What frameListActivity parses: the settings at the top level, and in ResultData the
     * categories (folders of frames/, count = pictures in their full/ folder), popular (the
     * settings' names that have a folder) and newCat.
     */
    static String frameCatalogue() throws IOException {
        Map<String, String> settings = settings();
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            if (!Arrays.asList("newCat", "popular", "newStoryCat").contains(setting.getKey())) {
                json.append(quote(setting.getKey())).append(':').append(quote(setting.getValue())).append(',');
            }
        }
        return json.append("\"ResultData\":{\"categories\":").append(categories(list("frames"), "frames/%s/full", ".png"))
                .append(",\"popular\":").append(categories(names(settings.get("popular")), "frames/%s/full", ".png"))
                .append(",\"newCat\":").append(array(names(settings.get("newCat")))).append("}}").toString();
    }

    /**
     * What storyListActivity parses: "clear", and in ResultData the storycategories (folders of
     * story/, count = their _f.png pictures) and newStoryCat.
     */
    static String storyCatalogue() throws IOException {
        Map<String, String> settings = settings();
        return "{\"clear\":" + quote(settings.getOrDefault("clear", "0"))
                + ",\"ResultData\":{\"storycategories\":" + categories(list("story"), "story/%s", "_f.png")
                + ",\"newStoryCat\":" + array(names(settings.get("newStoryCat"))) + "}}";
    }

    /** What frame_sticjerActivity_RQ parses: in ResultData the stickers, the names of sticker/'s pictures. */
    static String stickerList() {
        List<String> names = new ArrayList<>();
        for (String file : list("sticker")) {
            if (file.endsWith(".png")) {
                names.add(file.substring(0, file.length() - 4));
            }
        }
        return "{\"ResultData\":{\"stickers\":" + array(names) + "}}";
    }

    /**
     * [{"name":..,"count":..}] for the names whose picture folder (the pattern filled with the name)
     * exists; count is the number of its files with the given ending.
     */
    private static String categories(List<String> names, String pictures, String ending) {
        StringBuilder json = new StringBuilder();
        for (String name : names) {
            if (!new File(folder, String.format(pictures, name)).isDirectory()) {
                continue;
            }
            int count = 0;
            for (String file : list(String.format(pictures, name))) {
                if (file.endsWith(ending)) {
                    count++;
                }
            }
            json.append(json.length() == 0 ? "" : ",").append("{\"name\":").append(quote(name))
                    .append(",\"count\":").append(count).append('}');
        }
        return "[" + json + "]";
    }

    private static List<String> list(String sub) {
        String[] files = new File(folder, sub).list();
        List<String> names = new ArrayList<>(files == null ? Arrays.asList() : Arrays.asList(files));
        names.sort(null);
        return names;
    }

    private static Map<String, String> settings() throws IOException {
        Properties properties = new Properties();
        File file = new File(folder, "settings.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        Map<String, String> settings = new TreeMap<>();
        for (String key : properties.stringPropertyNames()) {
            settings.put(key, properties.getProperty(key).trim());
        }
        return settings;
    }

    private static List<String> names(String list) {
        List<String> names = new ArrayList<>();
        for (String name : (list == null ? "" : list).split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    private static String array(List<String> names) {
        StringBuilder json = new StringBuilder();
        for (String name : names) {
            json.append(json.length() == 0 ? "" : ",").append(quote(name));
        }
        return "[" + json + "]";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
