package com.microsoft.live;

/**
 * Stand-in for the Live SDK's sign-in failure.
 */
public class LiveAuthException extends RuntimeException {

    public LiveAuthException(String message) {
        super(message);
    }
}
