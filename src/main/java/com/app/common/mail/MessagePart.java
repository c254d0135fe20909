package com.app.common.mail;

import com.k10.mail.message.MessageBody;
import com.mail.core.message.BodyPart;

/**
 * A body part of a stored message whose content the store keeps as an attachment.
 */
public class MessagePart extends BodyPart {

    private final long partId;

    /**
     * @param partId the store's id of the part, which the attachment provider serves it by
     */
    public MessagePart(MessageBody body, long partId) {
        super(body);
        this.partId = partId;
    }

    public long getPartId() {
        return partId;
    }

    /**
     * @return the Content-ID header value, e.g. "&lt;image1@host&gt;", null if there is none
     */
    public String getContentId() {
        String[] contentId = getHeader("Content-ID");
        return contentId.length == 0 ? null : contentId[0].trim();
    }
}
