/*
 * Replaces the Base64 codec (obfuscated name "a") of Google's client library, which is not rebuilt
 * here. Only what the app calls.
 */
package com.a.a.u;

public final class a {

    private a() {
    }

    /**
     * Base64 of the bytes, without line breaks.
     */
    public static byte[] a(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
