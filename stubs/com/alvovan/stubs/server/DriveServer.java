package com.alvovan.stubs.server;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Google Drive v2 REST service. From a RemoteFolder on this machine it answers
 * the calls the Drive client makes: files.list with a query (a page at a time, 100 items unless
 * maxResults says otherwise, as the service does), files.insert of a folder, resumable
 * uploads that insert or update a file, downloads through each file's downloadUrl and
 * files.delete. Every call must carry a bearer token.
 * The client finds it through the "drive.root.url" system property (getUrl()).
 */
public final class DriveServer extends LocalServer {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final GsonFactory JSON = new GsonFactory();
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)");
    private static final Pattern[] CLAUSES = {
            Pattern.compile("(mimeType|title)\\s*(=|!=)\\s*'(.*)'"),
            Pattern.compile("'(.*)'\\s+in\\s+parents"),
            Pattern.compile("trashed\\s*=\\s*(true|false)")};

    /** A resumable upload under way: the file it updates (null to insert), its metadata and the bytes so far. */
    private static final class Upload {
        File target;
        com.google.api.services.drive.model.File metadata;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
    }

    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private int uploadCount;

    public DriveServer(File folder, int port) throws IOException {
        super(folder, port);
    }

    void answer(HttpExchange exchange) throws IOException {
        if (bearer(exchange) == null)
            throw new Failure(401, "Login Required");
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String id = path.replaceFirst("^/(upload/)?drive/v2/files/?", "");
        if (path.startsWith("/upload/drive/v2/files")) {
            // Only resumable uploads are accepted here, while Drive also takes simple media and
            // multipart uploads.
            if (!"resumable".equals(query.get("uploadType")))
                throw new Failure(400, "Only resumable uploads are served");
            Upload upload = new Upload();
            upload.target = id.length() > 0 ? folder.find(id) : null;
            upload.metadata = metadata(body(exchange));
            String session = String.valueOf(++uploadCount);
            uploads.put(session, upload);
            exchange.getResponseHeaders().set("Location", getUrl() + "upload/session/" + session);
            send(exchange, 200, null, new byte[0]);
        } else if (path.startsWith("/upload/session/") && method.equals("PUT")) {
            upload(exchange, path.substring(16));
        } else if (path.startsWith("/download/") && method.equals("GET")) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(folder.find(path.substring(10)).toPath()));
        } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
            List<com.google.api.services.drive.model.File> items = new ArrayList<com.google.api.services.drive.model.File>();
            for (File file : folder.all())
                if (matches(query.get("q"), file))
                    items.add(describe(file));
            // a page of maxResults items (100 unless asked), from the offset the previous page's token gave
            int first = Integer.parseInt(query.getOrDefault("pageToken", "0"));
            int end = Math.min(items.size(), first + Integer.parseInt(query.getOrDefault("maxResults", "100")));
            FileList list = new FileList().setKind("drive#fileList").setItems(items.subList(Math.min(first, end), end));
            sendJson(exchange, 200, JSON.toString(end < items.size() ? list.setNextPageToken(String.valueOf(end)) : list));
        } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
            sendJson(exchange, 200, JSON.toString(describe(store(null, metadata(body(exchange)), null))));
        } else if (id.length() > 0 && method.equals("DELETE")) {
            folder.delete(folder.find(id));
            send(exchange, 204, null, new byte[0]);
        } else {
            throw new Failure(404, "Not Found");
        }
    }

    void refuse(HttpExchange exchange, Failure failure) throws IOException {
        Map<String, Object> error = new HashMap<String, Object>();
        error.put("code", failure.status);
        error.put("message", failure.getMessage());
        sendJson(exchange, failure.status, JSON.toString(java.util.Collections.singletonMap("error", error)));
    }

    /** Takes one chunk of a resumable upload; the last one stores the file. */
    private void upload(HttpExchange exchange, String session) throws IOException {
        Upload upload = uploads.get(session);
        if (upload == null)
            throw new Failure(404, "No such upload");
        byte[] chunk = body(exchange);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher rangeMatch = CONTENT_RANGE.matcher(range == null ? "" : range);
        if (!rangeMatch.matches() || (rangeMatch.group(1) != null && Long.parseLong(rangeMatch.group(1)) != upload.content.size()))
            throw new Failure(400, "Bad Content-Range: " + range);
        upload.content.write(chunk);
        if (rangeMatch.group(2).equals("*") || upload.content.size() < Long.parseLong(rangeMatch.group(2))) {
            if (upload.content.size() > 0)
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.content.size() - 1));
            send(exchange, 308, null, new byte[0]);
            return;
        }
        uploads.remove(session);
        File file = store(upload.target, upload.metadata, upload.content.toByteArray());
        sendJson(exchange, 200, JSON.toString(describe(file)));
    }

    /** Inserts (target null) a file or folder, or replaces a file's content. */
    private File store(File target, com.google.api.services.drive.model.File metadata, byte[] content) throws IOException {
        if (target == null) {
            List<ParentReference> parents = metadata.getParents();
            File parent = folder.find(parents == null || parents.isEmpty() ? RemoteFolder.ROOT_ID : parents.get(0).getId());
            target = folder.child(parent, metadata.getTitle());
            // A title already used in the parent folder is refused with 409, unlike Drive, which
            // lets several items in one folder share a title.
            if (target.exists())
                throw new Failure(409, "A file titled " + metadata.getTitle() + " is already in that folder");
            if (FOLDER.equals(metadata.getMimeType())) {
                if (!target.mkdir())
                    throw new IOException("cannot create " + target);
                return target;
            }
            folder.write(target, content == null ? new byte[0] : content);
            return target;
        }
        // On an update only the content is written, and a new title, parents or mime type in the
        // metadata is ignored, while Drive applies them.
        if (content != null)
            folder.write(target, content);
        return target;
    }

    private com.google.api.services.drive.model.File describe(File file) throws IOException {
        String id = folder.idOf(file);
        File parent = file.getParentFile();
        // Files always report application/octet-stream, whatever mime type was sent on insert,
        // whereas Drive keeps the one given.
        com.google.api.services.drive.model.File item = new com.google.api.services.drive.model.File()
                .setKind("drive#file").setId(id).setTitle(file.getName())
                .setMimeType(file.isDirectory() ? FOLDER : "application/octet-stream")
                .setModifiedDate(new DateTime(file.lastModified(), 0))
                .setParents(Arrays.asList(new ParentReference().setId(folder.idOf(parent)).setIsRoot(parent.equals(folder.root))));
        if (!file.isDirectory())
            item.setFileSize(file.length()).setDownloadUrl(getUrl() + "download/" + id);
        return item;
    }

    /** Whether the file meets every clause of a files.list query joined by "and". */
    private boolean matches(String query, File file) throws IOException {
        if (query == null)
            return true;
        // Only clauses joined by "and" are read, and only the three forms in CLAUSES; Drive's
        // "or", "not", "contains" and queries on other fields give 400 here.
        for (String clause : query.trim().split("(?i)\\s+and\\s+")) {
            Matcher match = null;
            int kind = 0;
            while (kind < CLAUSES.length && !(match = CLAUSES[kind].matcher(clause.trim())).matches())
                kind++;
            if (kind == CLAUSES.length)
                throw new Failure(400, "Invalid query: " + clause);
            boolean met;
            if (kind == 0) {
                String value = match.group(1).equals("title") ? file.getName() : file.isDirectory() ? FOLDER : "application/octet-stream";
                met = value.equals(match.group(3).replace("\\'", "'")) == match.group(2).equals("=");
            } else if (kind == 1) {
                met = folder.idOf(file.getParentFile()).equals(match.group(1));
            } else {
                // Nothing is ever trashed here, so every item counts as not trashed: "trashed =
                // true" matches nothing, while in Drive it lists the items in the trash.
                met = match.group(1).equals("false");
            }
            if (!met)
                return false;
        }
        return true;
    }

    private static com.google.api.services.drive.model.File metadata(byte[] body) throws IOException {
        if (body.length == 0)
            return new com.google.api.services.drive.model.File();
        return JSON.fromString(new String(body, "UTF-8"), com.google.api.services.drive.model.File.class);
    }
}
