/*
 * Unlike Play services, getToken here never asks a server, so it never throws the declared
 * IOException or the UserRecoverableAuthException that asks for consent.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play services' token source. It signs in a Google account ("com.google")
 * that is on this device and hands it a token made here, kept per account and scope until it is
 * invalidated; any other name fails to sign in.
 */
public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                synchronized (tokens) {
                    String key = accountName + " " + scope;
                    String token = tokens.get(key);
                    if (token == null) {
                        token = UUID.randomUUID().toString();
                        tokens.put(key, token);
                    }
                    return token;
                }
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void invalidateToken(Context context, String token) {
        synchronized (tokens) {
            tokens.values().remove(token);
        }
    }
}
