package com.mail.core.text;

import java.util.Locale;

/**
 * Tells textual mime types from binary ones.
 */
public final class TextTypes {

    private TextTypes() {
    }

    /**
     * @return true for text/* types
     */
    public static boolean isText(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("text/");
    }
}
