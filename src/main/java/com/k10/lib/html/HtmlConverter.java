package com.k10.lib.html;

import android.text.Html;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Converts between the HTML and the plain text of a message.
 */
public final class HtmlConverter {

    private HtmlConverter() {}

    private static final Pattern TAG = Pattern.compile("<[a-zA-Z/!][^>]*>");

    /**
     * @return the text of the HTML: tags dropped, entities decoded, line breaks kept, images left
     * out; text without any markup is returned as it is
     */
    public static String toPlainText(String html) {
        if (html == null || !TAG.matcher(html).find()) {
            return html;
        }
        String text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        // images become object replacement characters
        text = text.replace("\uFFFC", "").replace('\u00A0', ' ');
        // block elements end with blank lines: keep one
        text = text.replaceAll("\n{3,}", "\n\n");
        return text.trim();
    }

    /**
     * @return the text as HTML: special characters escaped, line breaks as br, runs of blanks kept
     */
    public static String toHtml(String text) {
        if (text == null) {
            return null;
        }
        String html = TextUtils.htmlEncode(text.replace("\r\n", "\n"));
        html = html.replace("  ", " &nbsp;");
        return html.replace("\n", "<br>");
    }
}
