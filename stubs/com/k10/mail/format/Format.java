/*
 * Replaces the text formats of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own and served by no registry: the formats an editor hands its text out in.
 */
package com.k10.mail.format;

public abstract class Format {

    /**
     * HTML markup; subclasses are HTML with another way of referencing media (e.g. CIDs).
     */
    public static class Html extends Format {}

    /**
     * Text without markup.
     */
    public static final class PlainText extends Format {}

    /**
     * The editor's own spanned text; media are referenced by their local file path.
     */
    public static final class Spanned extends Format {}

    public static final Html HTML = new Html();
    public static final Format PLAIN_TEXT = new PlainText();
    public static final Format SPANNED = new Spanned();

}
