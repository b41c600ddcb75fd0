package com.microsoft.live;

/**
 * Stand-in for the Live SDK's signed-in session: the access token the SkyDrive server issued.
 */
public class LiveConnectSession {

    final String accessToken;

    LiveConnectSession(String accessToken) {
        this.accessToken = accessToken;
    }
}
