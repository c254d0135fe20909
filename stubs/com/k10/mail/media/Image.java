/*
 * Replaces the image media type of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own.
 */
package com.k10.mail.media;

import com.k10.mail.format.Format;

import java.io.Serializable;

public interface Image extends Serializable {

    String getName();

    String getFilePath();

    long getSize();

    boolean exists();

    /**
     * How a text of the given format references this medium.
     */
    String getReference(Format format);

}
