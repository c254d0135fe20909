/*
 * Replaces the string joiner (obfuscated name "c") of Google's client library, which is not rebuilt
 * here. Only what the app calls: joining with a space.
 */
package com.a.a.j;

public final class c {

    private final String separator;

    private c(String separator) {
        this.separator = separator;
    }

    /**
     * A joiner that puts a space between the parts.
     */
    public static c a() {
        return new c(" ");
    }

    public String a(Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
