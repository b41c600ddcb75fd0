package com.microsoft.live;

/**
 * Stand-in for the Live SDK's sign-in callback, called on the main thread.
 */
public interface LiveAuthListener {

    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
