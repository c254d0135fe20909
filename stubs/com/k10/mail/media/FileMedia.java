/*
 * Replaces the file-backed medium of the rich-text editor library (com.onegravity.rteditor),
 * the maker's own: a medium stored in a local file.
 */
package com.k10.mail.media;

import com.k10.mail.format.Format;

import java.io.File;
import java.io.Serializable;

public abstract class FileMedia implements Serializable {

    private static final long serialVersionUID = 3215436498105374702L;

    private String filePath;

    /**
     * @param filePath the local file (a path or a file: URI), or another URI the medium stands for
     */
    protected FileMedia(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The file name without its folder.
     */
    public String getName() {
        return filePath == null ? null : new File(localPath()).getName();
    }

    public long getSize() {
        return filePath == null ? 0 : new File(localPath()).length();
    }

    public boolean exists() {
        return filePath != null && new File(localPath()).isFile();
    }

    /**
     * Texts reference the medium by its local file path.
     */
    public String getReference(Format format) {
        return localPath();
    }

    private String localPath() {
        return filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
    }

}
