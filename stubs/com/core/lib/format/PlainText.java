/*
 * Replaces the plain-text type of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own: a text without markup handed to or out of an editor. The compose files name it
 * com.core.lib.format.PlainText, com.app.core.format.PlainText and com.k10.lib.format.Subject;
 * this is the one class.
 */
package com.core.lib.format;

import com.k10.mail.format.Format;
import com.k10.mail.format.FormattedText;

public class PlainText extends FormattedText {

    public PlainText(CharSequence text) {
        super(Format.PLAIN_TEXT, text);
    }

}
