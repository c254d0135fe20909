package com.k10.lib.format;

/**
 * Formats the rich text editors hand out their text in.
 */
public enum TextFormat {

    /**
     * Text without markup; line breaks become new lines.
     */
    PLAIN_TEXT,

    /**
     * HTML markup, used for message bodies and signatures.
     */
    HTML
}
