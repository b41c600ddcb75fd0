// Stands in for the Dropbox servers (Core API v1) that the Dropbox client calls during sync: metadata, files,
// files_put, fileops/delete and fileops/create_folder. The account's files are kept in a folder on this machine and
// every answer is read from or written to that folder. Plain HTTP on 127.0.0.1; the client is pointed here by the
// system property "dropbox.server" (see com.dropbox.client2.android.AndroidAuthSession).
package com.alvovan.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DropboxServer {
    private final HttpServer server;
    private final File root;

    private DropboxServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/1/", this::handle);
        server.start();
    }

    /** Serves the files under root on the given port of 127.0.0.1 (0 picks a free one). */
    public static DropboxServer start(File root, int port) throws IOException {
        root.mkdirs();
        return new DropboxServer(root, port);
    }

    /** For the start command: DropboxServer FOLDER [PORT], the port 8380 by default, as the client's setting expects. */
    public static void main(String[] args) throws IOException {
        DropboxServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8380);
        System.out.println("Dropbox replacement on 127.0.0.1:" + server.getPort() + ", files in " + args[0]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.contains("oauth_token=\"") || auth.contains("oauth_token=\"\"")) {
                send(exchange, 401, "{\"error\": \"Unauthorized\"}");
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String call = exchange.getRequestURI().getRawPath();
            if (call.startsWith("/1/metadata/")) {
                metadata(exchange, rootAndPath(call, "/1/metadata/"), params);
            } else if (call.startsWith("/1/files_put/")) {
                putFile(exchange, rootAndPath(call, "/1/files_put/"));
            } else if (call.startsWith("/1/files/")) {
                getFile(exchange, rootAndPath(call, "/1/files/"));
            } else if (call.equals("/1/fileops/delete")) {
                delete(exchange, params.get("root"), params.get("path"));
            } else if (call.equals("/1/fileops/create_folder")) {
                createFolder(exchange, params.get("root"), params.get("path"));
            } else {
                send(exchange, 404, "{\"error\": \"Unknown call\"}");
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "{\"error\": " + quote(e.getMessage()) + "}");
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "{\"error\": " + quote(String.valueOf(e)) + "}");
        }
    }

    private void metadata(HttpExchange exchange, String[] rootAndPath, Map<String, String> params) throws IOException {
        File file = resolve(rootAndPath[1]);
        if (!file.exists()) {
            notFound(exchange, rootAndPath[1]);
            return;
        }
        send(exchange, 200, entry(rootAndPath[0], file, !"false".equals(params.get("list")), false));
    }

    private void putFile(HttpExchange exchange, String[] rootAndPath) throws IOException {
        File file = resolve(rootAndPath[1]);
        if (file.isDirectory()) {
            send(exchange, 403, "{\"error\": \"A folder is at that path\"}");
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        send(exchange, 200, entry(rootAndPath[0], file, false, false));
    }

    private void getFile(HttpExchange exchange, String[] rootAndPath) throws IOException {
        File file = resolve(rootAndPath[1]);
        if (!file.isFile()) {
            notFound(exchange, rootAndPath[1]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("X-Dropbox-Metadata", entry(rootAndPath[0], file, false, false));
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void delete(HttpExchange exchange, String rootName, String path) throws IOException {
        File file = resolve(path);
        if (!file.exists()) {
            notFound(exchange, path);
            return;
        }
        String entry = entry(rootName, file, false, true);
        deleteTree(file);
        send(exchange, 200, entry);
    }

    private void createFolder(HttpExchange exchange, String rootName, String path) throws IOException {
        File folder = resolve(path);
        if (folder.exists()) {
            send(exchange, 403, "{\"error\": " + quote("There is already a folder at " + path) + "}");
            return;
        }
        folder.mkdirs();
        send(exchange, 200, entry(rootName, folder, false, false));
    }

    /** "dropbox/PhatPad/a.pwd" after the prefix gives {"dropbox", "/PhatPad/a.pwd"}. */
    private static String[] rootAndPath(String rawPath, String prefix) {
        String rest = URLDecoder.decode(rawPath.substring(prefix.length()).replace("+", "%2B"), StandardCharsets.UTF_8);
        int slash = rest.indexOf('/');
        return slash < 0 ? new String[]{rest, "/"} : new String[]{rest.substring(0, slash), rest.substring(slash)};
    }

    /** Paths are matched without regard to case, as the Dropbox servers do; new names keep the case given. */
    private File resolve(String path) {
        if (path == null) {
            throw new IllegalArgumentException("No path given");
        }
        File file = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals(".") || name.equals("..")) {
                throw new IllegalArgumentException("Invalid path " + path);
            }
            File match = new File(file, name);
            String[] children = file.list();
            for (String child : children != null ? children : new String[0]) {
                if (child.equalsIgnoreCase(name)) {
                    match = new File(file, child);
                }
            }
            file = match;
        }
        return file;
    }

    private String entry(String rootName, File file, boolean withContents, boolean deleted) {
        String path = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long bytes = file.isDirectory() ? 0 : file.length();
        StringBuilder json = new StringBuilder("{");
        json.append("\"path\": ").append(quote("/" + path));
        json.append(", \"root\": ").append(quote(rootName));
        json.append(", \"is_dir\": ").append(file.isDirectory());
        json.append(", \"is_deleted\": ").append(deleted);
        json.append(", \"bytes\": ").append(bytes);
        json.append(", \"size\": ").append(quote(bytes + " bytes"));
        json.append(", \"modified\": ").append(quote(format.format(new Date(file.lastModified()))));
        json.append(", \"rev\": ").append(quote(Long.toHexString(file.lastModified())));
        json.append(", \"icon\": ").append(quote(file.isDirectory() ? "folder" : "page_white"));
        json.append(", \"thumb_exists\": false");
        if (withContents && file.isDirectory()) {
            json.append(", \"contents\": [");
            String[] children = file.list();
            Arrays.sort(children);
            for (int i = 0; i < children.length; i++) {
                json.append(i > 0 ? ", " : "").append(entry(rootName, new File(file, children[i]), false, false));
            }
            json.append("]");
        }
        return json.append("}").toString();
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
            deleteTree(child);
        }
        Files.delete(file.toPath());
    }

    private static void notFound(HttpExchange exchange, String path) throws IOException {
        send(exchange, 404, "{\"error\": " + quote("Path '" + path + "' not found") + "}");
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
