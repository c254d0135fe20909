/*
 * Replaces the formatted text type of the rich-text editor library (com.onegravity.rteditor),
 * the maker's own: a text together with the format it is written in.
 */
package com.k10.mail.format;

public abstract class FormattedText {

    private final Format format;
    private final CharSequence text;

    protected FormattedText(Format format, CharSequence text) {
        this.format = format;
        this.text = text == null ? "" : text;
    }

    public Format getFormat() {
        return format;
    }

    public String getText() {
        return text.toString();
    }

}
