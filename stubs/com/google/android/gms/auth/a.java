/*
 * Replaces the auth failure exception (obfuscated name "a") of Google's sign-in (OAuth token)
 * client, which is not rebuilt here. Only what the app calls.
 */
package com.google.android.gms.auth;

/**
 * No token could be had for the account.
 */
public class a extends Exception {

    private static final long serialVersionUID = 1L;

    public a(String message) {
        super(message);
    }
}
