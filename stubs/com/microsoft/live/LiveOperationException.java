package com.microsoft.live;

/**
 * Stand-in for the Live SDK's failure of a REST call that got no answer.
 */
public class LiveOperationException extends Exception {

    public LiveOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
