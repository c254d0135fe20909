/*
 * Replaces the video media type of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own. This editor inserts images only; the type stays as the third and second type
 * parameter of HtmlText.
 */
package com.k10.mail.media;

import java.io.Serializable;

public interface Video extends Serializable {
}
