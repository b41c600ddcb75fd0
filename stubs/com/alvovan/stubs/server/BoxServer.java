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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BoxServer extends LocalServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Serves the files under the folder on the given port of 127.0.0.1 (0 picks a free one). */
    public BoxServer(File folder, int port) throws IOException {
        super(folder, port);
    }

    void answer(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.matches("(?i)bearer \\S+") || auth.equalsIgnoreCase("bearer null")) {
            throw new Failure(401, "No valid access token");
        }
        String method = exchange.getRequestMethod();
        String[] call = exchange.getRequestURI().getPath().replaceFirst("^/api/", "/").split("/");
        // call[1] is the API version, e.g. {"", "2.0", "folders", "0", "items"}
        if (method.equals("POST") && call.length == 3 && call[2].equals("folders")) {
            JsonNode request = JSON.readTree(body(exchange));
            File parent = find(request.path("parent").path("id").asText(), true, "No parent folder");
            File created = folder.child(parent, request.path("name").asText());
            if (created.exists()) {
                throw new Failure(409, "Item with the same name already exists");
            }
            created.mkdir();
            send(exchange, 201, item(created));
        } else if (method.equals("GET") && call.length == 5 && call[2].equals("folders") && call[4].equals("items")) {
            folderItems(exchange, find(call[3], true, "No such folder"));
        } else if (method.equals("DELETE") && call.length == 4 && call[2].equals("files")) {
            // The file is removed from the folder for good, while Box by default moves a deleted
            // file to the trash, where it can still be restored.
            Files.delete(find(call[3], false, "No such file").toPath());
            send(exchange, 204, null, new byte[0]);
        } else if (method.equals("GET") && call.length == 5 && call[2].equals("files") && call[4].equals("content")) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(find(call[3], false, "No such file").toPath()));
        } else if (method.equals("POST") && call.length == 4 && call[2].equals("files") && call[3].equals("content")) {
            upload(exchange, null);
        } else if (method.equals("POST") && call.length == 5 && call[2].equals("files") && call[4].equals("content")) {
            upload(exchange, call[3]);
        } else {
            throw new Failure(404, "Unknown call");
        }
    }

    void refuse(HttpExchange exchange, Failure failure) throws IOException {
        ObjectNode error = JSON.createObjectNode();
        error.put("type", "error");
        error.put("status", failure.status);
        error.put("code", failure.status == 401 ? "unauthorized" : failure.status == 404 ? "not_found"
                : failure.status == 409 ? "item_name_in_use" : failure.status == 400 ? "bad_request" : "internal_server_error");
        error.put("message", failure.getMessage());
        send(exchange, failure.status, error);
    }

    private void folderItems(HttpExchange exchange, File dir) throws IOException {
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        // The limit is taken as given with no upper bound, unlike Box, which caps a page of folder
        // items at 1000.
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        List<File> children = folder.children(dir);
        ObjectNode collection = JSON.createObjectNode();
        collection.put("total_count", children.size());
        ArrayNode entries = collection.putArray("entries");
        for (int i = offset; i < children.size() && i < offset + limit; i++) {
            entries.add(item(children.get(i)));
        }
        collection.put("offset", offset);
        collection.put("limit", limit);
        send(exchange, 200, collection);
    }

    /** A new file when id is null, else a new version of the file with that id. */
    private void upload(HttpExchange exchange, String id) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String fileName = parseMultipart(exchange, parts);
        File file;
        if (id != null) {
            file = find(id, false, "No such file");
        } else {
            byte[] parent = parts.get("folder_id");
            file = folder.child(find(parent != null ? new String(parent, StandardCharsets.UTF_8) : "", true, "No parent folder"), fileName);
            if (file.exists()) {
                throw new Failure(409, "Item with the same name already exists");
            }
        }
        // written in place, so a new version keeps the file's inode and with it its id
        folder.write(file, parts.get("file"));
        ObjectNode collection = JSON.createObjectNode();
        collection.put("total_count", 1);
        collection.putArray("entries").add(item(file));
        send(exchange, 201, collection);
    }

    /**
     * Each item carries only type, id, name, size and modified_at, fewer fields than Box returns,
     * which also sends fields such as etag, sequence_id and parent.
     */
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
        return file.equals(folder.root) ? "0" : String.valueOf(Files.getAttribute(file.toPath(), "unix:ino"));
    }

    /** The folder (or file) whose id is given; none is a 404 with that message. */
    private File find(String id, boolean isFolder, String message) throws IOException {
        File found = id.equals("0") ? folder.root : find(folder.root, id);
        if (found == null || found.isDirectory() != isFolder) {
            throw new Failure(404, message);
        }
        return found;
    }

    private File find(File dir, String id) throws IOException {
        for (File child : folder.children(dir)) {
            File match = id(child).equals(id) ? child : child.isDirectory() ? find(child, id) : null;
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /** Puts each part of the form into parts by its name, the file's content under "file"; returns the file's name. */
    private static String parseMultipart(HttpExchange exchange, Map<String, byte[]> parts) throws IOException {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundaryMatch.find()) {
            throw new Failure(400, "Not a multipart form");
        }
        byte[] body = body(exchange);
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
            throw new Failure(400, "No file in the form");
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

    private static void send(HttpExchange exchange, int status, JsonNode json) throws IOException {
        send(exchange, status, "application/json", JSON.writeValueAsBytes(json));
    }
}
