/*
 * Replaces the user-recoverable auth exception (obfuscated name "d") of Google's sign-in (OAuth
 * token) client, which is not rebuilt here. Only what the app calls.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * No token yet: the user has to act first, in the screen of the intent.
 */
public class d extends a {

    private static final long serialVersionUID = 1L;

    private final Intent intent;

    public d(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * The screen in which the user acts, or null.
     */
    public Intent b() {
        return intent == null ? null : new Intent(intent);
    }
}
