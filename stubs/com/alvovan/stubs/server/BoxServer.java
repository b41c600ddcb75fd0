// Stands in for the Box servers (API 2.0) that the Box client calls during sync: create folder, folder items, file
// upload, new file version, download and delete. The account's files are kept in a folder on this machine and every
// answer is read from or written to that folder; an item's id is its file's inode, so it survives a rename made in
// the folder, and the folder itself has the id "0". Plain HTTP on 127.0.0.1; the client is pointed here by the
// system property "box.server" (see com.box.boxandroidlibv2.BoxAndroidClient).
package com.alvovan.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BoxServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final HttpServer server;
    private final File root;

    private BoxServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the files under root on the given port of 127.0.0.1 (0 picks a free one). */
    public static BoxServer start(File root, int port) throws IOException {
        root.mkdirs();
        return new BoxServer(root, port);
    }

    /** For the start command: BoxServer FOLDER [PORT], the port 8381 by default, as the client's setting expects. */
    public static void main(String[] args) throws IOException {
        BoxServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8381);
        System.out.println("Box replacement on 127.0.0.1:" + server.getPort() + ", files in " + args[0]);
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
            if (auth == null || !auth.matches("(?i)bearer \\S+") || auth.equalsIgnoreCase("bearer null")) {
                error(exchange, 401, "unauthorized", "No valid access token");
                return;
            }
            String method = exchange.getRequestMethod();
            String[] call = exchange.getRequestURI().getPath().replaceFirst("^/api/", "/").split("/");
            // call[1] is the API version, e.g. {"", "2.0", "folders", "0", "items"}
            if (method.equals("POST") && call.length == 3 && call[2].equals("folders")) {
                createFolder(exchange);
            } else if (method.equals("GET") && call.length == 5 && call[2].equals("folders") && call[4].equals("items")) {
                folderItems(exchange, call[3]);
            } else if (method.equals("DELETE") && call.length == 4 && call[2].equals("files")) {
                deleteFile(exchange, call[3]);
            } else if (method.equals("GET") && call.length == 5 && call[2].equals("files") && call[4].equals("content")) {
                download(exchange, call[3]);
            } else if (method.equals("POST") && call.length == 4 && call[2].equals("files") && call[3].equals("content")) {
                upload(exchange, null);
            } else if (method.equals("POST") && call.length == 5 && call[2].equals("files") && call[4].equals("content")) {
                upload(exchange, call[3]);
            } else {
                error(exchange, 404, "not_found", "Unknown call");
            }
        } catch (IOException | RuntimeException e) {
            error(exchange, 500, "internal_server_error", String.valueOf(e));
        }
    }

    private void createFolder(HttpExchange exchange) throws IOException {
        JsonNode request = JSON.readTree(exchange.getRequestBody());
        File parent = find(request.path("parent").path("id").asText());
        String name = request.path("name").asText();
        if (parent == null || !parent.isDirectory()) {
            error(exchange, 404, "not_found", "No parent folder");
        } else if (!validName(name)) {
            error(exchange, 400, "bad_request", "Invalid name");
        } else if (new File(parent, name).exists()) {
            error(exchange, 409, "item_name_in_use", "Item with the same name already exists");
        } else {
            File folder = new File(parent, name);
            folder.mkdir();
            send(exchange, 201, item(folder));
        }
    }

    private void folderItems(HttpExchange exchange, String id) throws IOException {
        File folder = find(id);
        if (folder == null || !folder.isDirectory()) {
            error(exchange, 404, "not_found", "No such folder");
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        String[] names = folder.list();
        Arrays.sort(names);
        ObjectNode collection = JSON.createObjectNode();
        collection.put("total_count", names.length);
        ArrayNode entries = collection.putArray("entries");
        for (int i = offset; i < names.length && i < offset + limit; i++) {
            entries.add(item(new File(folder, names[i])));
        }
        collection.put("offset", offset);
        collection.put("limit", limit);
        send(exchange, 200, collection);
    }

    private void deleteFile(HttpExchange exchange, String id) throws IOException {
        File file = find(id);
        if (file == null || !file.isFile()) {
            error(exchange, 404, "not_found", "No such file");
            return;
        }
        Files.delete(file.toPath());
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        File file = find(id);
        if (file == null || !file.isFile()) {
            error(exchange, 404, "not_found", "No such file");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** A new file when id is null, else a new version of the file with that id. */
    private void upload(HttpExchange exchange, String id) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String fileName = parseMultipart(exchange, parts);
        File file;
        if (id != null) {
            file = find(id);
            if (file == null || !file.isFile()) {
                error(exchange, 404, "not_found", "No such file");
                return;
            }
        } else {
            File parent = find(parts.containsKey("folder_id") ? new String(parts.get("folder_id"), StandardCharsets.UTF_8) : "");
            if (parent == null || !parent.isDirectory()) {
                error(exchange, 404, "not_found", "No parent folder");
                return;
            }
            if (!validName(fileName)) {
                error(exchange, 400, "bad_request", "Invalid name");
                return;
            }
            file = new File(parent, fileName);
            if (file.exists()) {
                error(exchange, 409, "item_name_in_use", "Item with the same name already exists");
                return;
            }
        }
        // written in place, so a new version keeps the file's inode and with it its id
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(parts.get("file"));
        }
        ObjectNode collection = JSON.createObjectNode();
        collection.put("total_count", 1);
        collection.putArray("entries").add(item(file));
        send(exchange, 201, collection);
    }

    private ObjectNode item(File file) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ObjectNode item = JSON.createObjectNode();
        item.put("type", file.isDirectory() ? "folder" : "file");
        item.put("id", id(file));
        item.put("name", file.getName());
        item.put("size", file.isDirectory() ? 0 : file.length());
        item.put("modified_at", format.format(new Date(file.lastModified())));
        return item;
    }

    private String id(File file) throws IOException {
        return file.equals(root) ? "0" : String.valueOf(Files.getAttribute(file.toPath(), "unix:ino"));
    }

    /** The file or folder under root whose id is given, or null. */
    private File find(String id) throws IOException {
        return id.equals("0") ? root : find(root, id);
    }

    private File find(File folder, String id) throws IOException {
        File[] children = folder.listFiles();
        for (File child : children != null ? children : new File[0]) {
            File match = id(child).equals(id) ? child : child.isDirectory() ? find(child, id) : null;
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    private static boolean validName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && !name.contains("/") && !name.contains("\\");
    }

    /** Puts each part of the form into parts by its name, the file's content under "file"; returns the file's name. */
    private static String parseMultipart(HttpExchange exchange, Map<String, byte[]> parts) throws IOException {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundaryMatch.find()) {
            throw new IOException("Not a multipart form");
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String fileName = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                fileName = file.group(1);
                parts.put("file", content);
            } else if (name.find()) {
                parts.put(name.group(1), content);
            }
            start = next;
        }
        if (!parts.containsKey("file")) {
            throw new IOException("No file in the form");
        }
        return fileName;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        ObjectNode error = JSON.createObjectNode();
        error.put("type", "error");
        error.put("status", status);
        error.put("code", code);
        error.put("message", message);
        send(exchange, status, error);
    }

    private static void send(HttpExchange exchange, int status, JsonNode json) throws IOException {
        byte[] body = JSON.writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
