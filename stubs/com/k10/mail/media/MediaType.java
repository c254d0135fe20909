/*
 * Replaces the media types of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own.
 */
package com.k10.mail.media;

public enum MediaType {

    IMAGE("images"),
    AUDIO("audio"),
    VIDEO("video");

    private final String folderName;

    MediaType(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Sub folder of the media storage that holds this type.
     */
    public String getFolderName() {
        return folderName;
    }

}
