/*
 * Replaces the attachment body of the rich-text editor library's mail glue (the maker's own,
 * served by no registry): the body of an inline image part, read from the image's file.
 */
package com.k10.mail.attachment;

import com.k10.mail.media.Image;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.body.FileBody;

public class AttachmentBody extends FileBody {

    /**
     * @throws LocalStoreException if the image's file is gone
     */
    public AttachmentBody(Image image) throws LocalStoreException {
        super(image.getFilePath());
        if (!image.exists()) {
            throw new LocalStoreException("Inline image missing: " + image.getFilePath());
        }
    }

}
