/*
 * Replaces the HTML text type of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own: HTML markup with the media its img tags reference.
 */
package com.k10.mail.format;

import com.k10.mail.media.Audio;
import com.k10.mail.media.Image;
import com.k10.mail.media.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HtmlText<I extends Image, A extends Audio, V extends Video> extends FormattedText {

    private final List<I> images;

    /**
     * HTML as read from storage; the editor resolves its images when it shows the text.
     */
    public HtmlText(CharSequence html) {
        this(Format.HTML, html, Collections.<I>emptyList());
    }

    public HtmlText(Format.Html format, CharSequence html, List<I> images) {
        super(format, html);
        this.images = new ArrayList<I>(images);
    }

    /**
     * The images the HTML references, in text order.
     */
    public List<I> getImages() {
        return images;
    }

}
