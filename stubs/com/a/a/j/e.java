/*
 * Replaces the argument checks (obfuscated name "e") of Google's client library, which is not
 * rebuilt here. Only what the app calls.
 */
package com.a.a.j;

public final class e {

    private e() {
    }

    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
