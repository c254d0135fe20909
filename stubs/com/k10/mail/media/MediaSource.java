/*
 * Replaces the media source of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own: the content a new medium is made from.
 */
package com.k10.mail.media;

import java.io.InputStream;

public class MediaSource {

    private final InputStream in;
    private final String name;
    public MediaSource(InputStream in, String name) {
        this.in = in;
        this.name = name;
    }

    public InputStream getInputStream() {
        return in;
    }

    public String getName() {
        return name;
    }

}
