package com.alvovan.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The HTTP side shared by the four cloud server replacements (DropboxServer, BoxServer,
 * DriveServer, SkyDriveServer): a JDK HttpServer on 127.0.0.1 whose requests go to answer(); a
 * Failure thrown there is sent as the service's own error answer. The remote files are kept in a
 * RemoteFolder.
 */
public abstract class LocalServer implements HttpHandler {

    /** A refused call: the HTTP status and why. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final RemoteFolder folder;
    private final HttpServer server;

    LocalServer(File dir, int port) throws IOException {
        folder = new RemoteFolder(dir);
        // Plain HTTP on the loopback address only, whereas the services these servers replace are
        // reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the client setting takes, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    abstract void answer(HttpExchange exchange) throws IOException;

    abstract void refuse(HttpExchange exchange, Failure failure) throws IOException;

    public final void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (Failure failure) {
            refuse(exchange, failure);
        } catch (RuntimeException e) {
            refuse(exchange, new Failure(500, String.valueOf(e)));
        } catch (IOException e) {
            refuse(exchange, new Failure(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.close();
        }
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
    }

    /** The bearer token the request carries, or null. */
    static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7)
            return null;
        return authorization.substring(7);
    }

    /** The parameters of a query string or form body. */
    static Map<String, String> parameters(String encoded) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (encoded != null)
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        return parameters;
    }
}
