package com.alvovan.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the Live sign-in and SkyDrive's part of the Live REST API (v5.0). From a
 * RemoteFolder on this machine it answers: a token for a client id (POST oauth20_token), a folder
 * listing (GET me/skydrive/files, GET {id}/files), a new folder (POST me/skydrive
 * or {id} with a name), an upload (PUT {id}/files/{name}), a download through each file's
 * "source" URL, a rename (PUT {id} with a name) and a delete (DELETE {id}). REST calls need a
 * token it issued; the tokens are kept in the hidden file ".tokens", so a restart keeps sessions.
 * The Live SDK stand-in finds it through the "skydrive.url" system property (getUrl()).
 */
public final class SkyDriveServer extends LocalServer {

    private final File tokenFile;
    // token -> client id
    private final Properties tokens = new Properties();

    public SkyDriveServer(File folder, int port) throws IOException {
        super(folder, port);
        tokenFile = new File(this.folder.root, ".tokens");
        RemoteFolder.load(tokens, tokenFile);
    }

    void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("oauth20_token") && method.equals("POST")) {
            signIn(exchange);
            return;
        }
        if (path.startsWith("content/") && method.equals("GET")) {
            File file = folder.find(path.substring(8));
            if (file.isDirectory())
                throw new Failure(400, "A folder has no content");
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            return;
        }
        String token = bearer(exchange);
        if (token == null || !tokens.containsKey(token))
            throw new Failure(401, "The access token isn't valid.");
        String[] parts = path.startsWith("me/skydrive") ? ("root" + path.substring(11)).split("/") : path.split("/");
        File item = folder.find(parts[0]);
        if (parts.length == 2 && parts[1].equals("files") && method.equals("GET")) {
            JsonArray data = new JsonArray();
            for (File child : folder.children(item))
                data.add(describe(child));
            JsonObject listing = new JsonObject();
            listing.add("data", data);
            sendJson(exchange, 200, listing.toString());
        } else if (parts.length == 1 && method.equals("POST")) {
            File created = folder.child(item, name(exchange));
            if (created.exists())
                throw new Failure(400, "An item named " + created.getName() + " already exists");
            if (!created.mkdir())
                throw new IOException("cannot create " + created);
            sendJson(exchange, 201, describe(created).toString());
        } else if (parts.length == 1 && method.equals("PUT")) {
            String name = name(exchange);
            folder.rename(item, name);
            sendJson(exchange, 200, describe(new File(item.getParentFile(), name)).toString());
        } else if (parts.length == 3 && parts[1].equals("files") && method.equals("PUT")) {
            File file = folder.child(item, parts[2]);
            if (file.isDirectory() || (file.exists()
                    && !"true".equals(parameters(exchange.getRequestURI().getRawQuery()).get("overwrite"))))
                throw new Failure(400, "An item named " + file.getName() + " already exists");
            folder.write(file, body(exchange));
            sendJson(exchange, 201, describe(file).toString());
        } else if (parts.length == 1 && method.equals("DELETE")) {
            folder.delete(item);
            send(exchange, 204, null, new byte[0]);
        } else {
            throw new Failure(405, "The request method isn't supported for this path.");
        }
    }

    void refuse(HttpExchange exchange, Failure failure) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", failure.status == 401 ? "request_token_invalid" : failure.status == 404
                ? "resource_not_found" : failure.status == 405 ? "request_method_invalid" : "request_invalid");
        error.addProperty("message", failure.getMessage());
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        sendJson(exchange, failure.status, answer.toString());
    }

    /** Issues a token to the client id in the form, as the sign-in's token endpoint does. */
    private void signIn(HttpExchange exchange) throws IOException {
        // Only client_id is read, while the Live token endpoint also needs a grant_type with an
        // authorization code or refresh token; nothing else in the form is checked here.
        Map<String, String> form = parameters(new String(body(exchange), "UTF-8"));
        JsonObject answer = new JsonObject();
        String clientId = form.get("client_id");
        if (clientId == null || clientId.length() == 0) {
            answer.addProperty("error", "invalid_request");
            answer.addProperty("error_description", "The client_id is missing.");
            sendJson(exchange, 400, answer.toString());
            return;
        }
        // These tokens never expire, and the answer has no expires_in or refresh_token, unlike the
        // Live sign-in, whose access tokens do expire.
        String token = UUID.randomUUID().toString();
        synchronized (tokens) {
            tokens.setProperty(token, clientId);
            RemoteFolder.store(tokens, tokenFile);
        }
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("scope", form.get("scope"));
        sendJson(exchange, 200, answer.toString());
    }

    private static String name(HttpExchange exchange) throws IOException {
        JsonElement body = new JsonParser().parse(new String(body(exchange), "UTF-8"));
        if (!body.isJsonObject() || !body.getAsJsonObject().has("name"))
            throw new Failure(400, "The request body has no name.");
        return body.getAsJsonObject().get("name").getAsString();
    }

    private JsonObject describe(File file) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Items carry only id, name, type, updated_time and, for files, size and source; Live's
        // objects also hold fields such as parent_id and upload_location, which clients of this
        // server cannot rely on.
        JsonObject item = new JsonObject();
        String id = folder.idOf(file);
        item.addProperty("id", id);
        item.addProperty("name", file.getName());
        item.addProperty("type", file.isDirectory() ? "folder" : "file");
        item.addProperty("updated_time", format.format(new Date(file.lastModified())));
        if (!file.isDirectory()) {
            item.addProperty("size", file.length());
            item.addProperty("source", getUrl() + "content/" + id);
        }
        return item;
    }
}
