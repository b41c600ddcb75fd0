// Stands in for the Dropbox servers (Core API v1) that the Dropbox client calls during sync: metadata, files,
// files_put, fileops/delete and fileops/create_folder. The account's files are kept in a folder on this machine and
// every answer is read from or written to that folder. Plain HTTP on 127.0.0.1; the client is pointed here by the
// system property "dropbox.server" (see com.dropbox.client2.android.AndroidAuthSession).
package com.alvovan.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DropboxServer extends LocalServer {

    /** Serves the files under the folder on the given port of 127.0.0.1 (0 picks a free one). */
    public DropboxServer(File folder, int port) throws IOException {
        super(folder, port);
    }

    void answer(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.contains("oauth_token=\"") || auth.contains("oauth_token=\"\"")) {
            throw new Failure(401, "Unauthorized");
        }
        Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            params.putAll(parameters(new String(body(exchange), StandardCharsets.UTF_8)));
        }
        String call = exchange.getRequestURI().getRawPath();
        if (call.startsWith("/1/metadata/")) {
            String[] rootAndPath = rootAndPath(call, "/1/metadata/");
            // Folder listings carry no hash, and a hash parameter is not read, so this never
            // answers 304 Not Modified as Dropbox does for an unchanged folder.
            sendJson(exchange, 200, entry(rootAndPath[0], existing(rootAndPath[1]), !"false".equals(params.get("list")), false));
        } else if (call.startsWith("/1/files_put/")) {
            String[] rootAndPath = rootAndPath(call, "/1/files_put/");
            File file = resolve(rootAndPath[1]);
            if (file.isDirectory()) {
                throw new Failure(403, "A folder is at that path");
            }
            file.getParentFile().mkdirs();
            // The file is always overwritten because overwrite and parent_rev are ignored, while
            // Dropbox, given overwrite=false or a parent_rev that is no longer the latest, saves
            // the upload under a new renamed path instead.
            folder.write(file, body(exchange));
            sendJson(exchange, 200, entry(rootAndPath[0], file, false, false));
        } else if (call.startsWith("/1/files/")) {
            String[] rootAndPath = rootAndPath(call, "/1/files/");
            File file = resolve(rootAndPath[1]);
            if (!file.isFile()) {
                throw notFound(rootAndPath[1]);
            }
            exchange.getResponseHeaders().set("X-Dropbox-Metadata", entry(rootAndPath[0], file, false, false));
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else if (call.equals("/1/fileops/delete")) {
            File file = existing(params.get("path"));
            String entry = entry(params.get("root"), file, false, true);
            folder.delete(file);
            sendJson(exchange, 200, entry);
        } else if (call.equals("/1/fileops/create_folder")) {
            File created = resolve(params.get("path"));
            if (created.exists()) {
                throw new Failure(403, "There is already a folder at " + params.get("path"));
            }
            created.mkdirs();
            sendJson(exchange, 200, entry(params.get("root"), created, false, false));
        } else {
            throw new Failure(404, "Unknown call");
        }
    }

    void refuse(HttpExchange exchange, Failure failure) throws IOException {
        sendJson(exchange, failure.status, "{\"error\": " + quote(failure.getMessage()) + "}");
    }

    /** "dropbox/PhatPad/a.pwd" after the prefix gives {"dropbox", "/PhatPad/a.pwd"}. */
    private static String[] rootAndPath(String rawPath, String prefix) {
        String rest = URLDecoder.decode(rawPath.substring(prefix.length()).replace("+", "%2B"), StandardCharsets.UTF_8);
        int slash = rest.indexOf('/');
        return slash < 0 ? new String[]{rest, "/"} : new String[]{rest.substring(0, slash), rest.substring(slash)};
    }

    private File existing(String path) {
        File file = resolve(path);
        if (!file.exists()) {
            throw notFound(path);
        }
        return file;
    }

    private static Failure notFound(String path) {
        return new Failure(404, "Path '" + path + "' not found");
    }

    /**
     * Paths are matched without regard to case, as the Dropbox servers do; new names keep the case given. Names that
     * start with a dot are the folder's own (see RemoteFolder) and are refused.
     */
    private File resolve(String path) {
        if (path == null) {
            throw new Failure(400, "No path given");
        }
        File file = folder.root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.startsWith(".")) {
                throw new Failure(400, "Invalid path " + path);
            }
            File match = new File(file, name);
            for (File child : folder.children(file)) {
                if (child.getName().equalsIgnoreCase(name)) {
                    match = child;
                }
            }
            file = match;
        }
        return file;
    }

    private String entry(String rootName, File file, boolean withContents, boolean deleted) {
        String path = folder.root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long bytes = file.isDirectory() ? 0 : file.length();
        StringBuilder json = new StringBuilder("{");
        json.append("\"path\": ").append(quote("/" + path));
        json.append(", \"root\": ").append(quote(rootName));
        json.append(", \"is_dir\": ").append(file.isDirectory());
        json.append(", \"is_deleted\": ").append(deleted);
        json.append(", \"bytes\": ").append(bytes);
        // Always an exact count of bytes, whereas Dropbox gives a rounded readable size such as
        // "2.3 MB".
        json.append(", \"size\": ").append(quote(bytes + " bytes"));
        json.append(", \"modified\": ").append(quote(format.format(new Date(file.lastModified()))));
        // Built from the modification time, so it changes only when that time does, unlike
        // Dropbox's rev, which is its own for each revision.
        json.append(", \"rev\": ").append(quote(Long.toHexString(file.lastModified())));
        json.append(", \"icon\": ").append(quote(file.isDirectory() ? "folder" : "page_white"));
        json.append(", \"thumb_exists\": false");
        if (withContents && file.isDirectory()) {
            json.append(", \"contents\": [");
            List<File> children = folder.children(file);
            for (int i = 0; i < children.size(); i++) {
                json.append(i > 0 ? ", " : "").append(entry(rootName, children.get(i), false, false));
            }
            json.append("]");
        }
        return json.append("}").toString();
    }

    private static String quote(String text) {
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
}
