/*
 * Replaces the exponential back-off (obfuscated name "b") of Google's client library, which is not
 * rebuilt here. The app only creates it with the defaults.
 */
package com.a.a.j;

public class b {
}
