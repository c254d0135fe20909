package com.mail.core.mime;

/**
 * Builds a multipart body for an outgoing message.
 */
public class MultipartBuilder extends MimeMultipart {

    /**
     * @param subType e.g. "alternative", "related", "mixed"
     */
    public MultipartBuilder setType(String subType) {
        this.subType = subType;
        return this;
    }
}
