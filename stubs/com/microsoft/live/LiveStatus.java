package com.microsoft.live;

/**
 * Stand-in for the Live SDK's sign-in state: CONNECTED with a session, UNKNOWN without one.
 */
public enum LiveStatus {
    UNKNOWN,
    CONNECTED
}
