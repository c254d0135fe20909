/*
 * Turns each byte into two lower-case hexadecimal digits, high half first.
 */
package com.k10.core.codec;

/**
 * Bytes as hexadecimal digits.
 */
public final class HexConverter {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexConverter() {
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static char[] toHexChars(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the sign extension, so the byte 0xff gives index 15
            // (digit f), not a negative index.
            chars[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            chars[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return chars;
    }
}
