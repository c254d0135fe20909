/*
 * Replaces the media factory base of the rich-text editor library (com.onegravity.rteditor),
 * the maker's own: makes the media the editor inserts, stored as files.
 */
package com.k10.mail.api;

import android.content.Context;

import com.k10.mail.media.FileMedia;
import com.k10.mail.media.Image;
import com.k10.mail.media.MediaSource;
import com.k10.mail.media.MediaType;
import com.mail.core.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class BaseMediaFactory implements Serializable {

    private static final long serialVersionUID = -2497221717716421435L;

    /**
     * The context is not kept: subclasses decide where media are stored.
     */
    protected BaseMediaFactory(Context context) {
    }

    /**
     * Copies the source into the image folder under a new file name and returns the stored image,
     * or null if it cannot be written.
     */
    public Image createImage(MediaSource source) {
        String name = source.getName() == null ? "image" : new File(source.getName()).getName();
        File file = new File(getStoragePath(MediaType.IMAGE), System.currentTimeMillis() + "_" + name);
        InputStream in = source.getInputStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
        return new StoredImage(file.getAbsolutePath());
    }

    /**
     * The image an HTML text references by the given URI or path, or null if it cannot be found.
     */
    public abstract Image createImageFromUri(String uri);

    /**
     * Folder where media of the given type are stored.
     */
    protected abstract String getStoragePath(MediaType type);

    private static final class StoredImage extends FileMedia implements Image {
        private static final long serialVersionUID = 4117237564815226553L;

        StoredImage(String filePath) {
            super(filePath);
        }
    }

}
