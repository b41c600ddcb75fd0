package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' sign-in failure: raised when no account on this device can be
 * signed in.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
