/*
 * Unlike the Live SDK, login never shows a sign-in page in the given activity, which it ignores.
 * Initialize ignores its scopes and trusts the stored token without asking a server to refresh it.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Stand-in for the Live SDK's sign-in client. Signing in asks the SkyDrive server replacement
 * named by the "skydrive.url" system property for a token (a local session); the token is kept in
 * this app's preferences, so initialize finds the session again until logout. Results reach the
 * listener on the main thread.
 */
public class LiveAuthClient {

    private final Context context;
    private final String clientId;

    public LiveAuthClient(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    public void initialize(LiveAuthListener listener) {
        initialize(null, listener);
    }

    public void initialize(Iterable<String> scopes, final LiveAuthListener listener) {
        final String token = preferences().getString("access_token", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (token == null)
                    listener.onAuthComplete(LiveStatus.UNKNOWN, null, null);
                else
                    listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(token), null);
            }
        });
    }

    public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        StringBuilder scope = new StringBuilder();
        for (String s : scopes)
            scope.append(scope.length() == 0 ? "" : " ").append(s);
        new AsyncTask<String, Void, Object>() {
            protected Object doInBackground(String... params) {
                try {
                    JSONObject answer = LiveConnectClient.send("POST", "oauth20_token", null,
                            "application/x-www-form-urlencoded",
                            ("client_id=" + URLEncoder.encode(clientId, "UTF-8") + "&scope="
                                    + URLEncoder.encode(params[0], "UTF-8")).getBytes("UTF-8"));
                    if (answer.has("error"))
                        return new LiveAuthException(answer.optString("error_description", answer.optString("error")));
                    return answer.getString("access_token");
                } catch (IOException e) {
                    return new LiveAuthException("Sign-in failed: " + e.getMessage());
                } catch (JSONException e) {
                    return new LiveAuthException("Sign-in failed: " + e.getMessage());
                }
            }

            protected void onPostExecute(Object result) {
                if (result instanceof LiveAuthException) {
                    listener.onAuthError((LiveAuthException) result, null);
                } else {
                    preferences().edit().putString("access_token", (String) result).commit();
                    listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession((String) result), null);
                }
            }
        }.execute(scope.toString());
    }

    public void logout(final LiveAuthListener listener) {
        preferences().edit().remove("access_token").commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAuthComplete(LiveStatus.UNKNOWN, null, null);
            }
        });
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("live_session", Context.MODE_PRIVATE);
    }
}
