// Stands in for the Dropbox client library's Android session, which no package registry serves. Sign-in completes at
// once with a token made on this machine, and every request goes to the local replacement of the Dropbox servers
// (com.alvovan.stubs.server.DropboxServer) at the host:port named by the system property "dropbox.server"
// (127.0.0.1:8380 when it is not set).
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.util.UUID;

public class AndroidAuthSession extends AbstractSession {
    private AccessTokenPair pendingPair;
    private HttpClient httpClient;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        super(appKeyPair, type);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        super(appKeyPair, type, accessTokenPair);
    }

    /** Signs in at once: the new token pair is handed over by finishAuthentication. */
    public void startAuthentication(Context context) {
        // The context is ignored, while the library opens the Dropbox sign-in screen from it and
        // learns the result only when the app returns.
        pendingPair = new AccessTokenPair(UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
    }

    public boolean authenticationSuccessful() {
        return pendingPair != null;
    }

    /** Links the session with the token pair of the finished sign-in and returns the id of the one local user. */
    public String finishAuthentication() throws IllegalStateException {
        if (pendingPair == null) {
            throw new IllegalStateException("No sign-in was started");
        }
        setAccessTokenPair(pendingPair);
        pendingPair = null;
        return "1";
    }

    @Override
    public String getAPIServer() {
        // The library's session names api.dropbox.com here; this gives only the local host name
        // without its port, so the route planner in getHttpClient supplies the port.
        return serverHost().getHostName();
    }

    @Override
    public String getContentServer() {
        return serverHost().getHostName();
    }

    /** The client builds https://server:443 addresses; every route leads to the local server over plain HTTP. */
    @Override
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(new PoolingClientConnectionManager()) {
                @Override
                protected HttpRoutePlanner createHttpRoutePlanner() {
                    return (target, request, context) -> new HttpRoute(serverHost());
                }
            };
        }
        return httpClient;
    }

    private static HttpHost serverHost() {
        String server = System.getProperty("dropbox.server", "127.0.0.1:8380");
        int colon = server.lastIndexOf(':');
        return new HttpHost(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)), "http");
    }
}
