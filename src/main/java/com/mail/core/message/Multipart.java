package com.mail.core.message;

import com.k10.mail.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * A body made of body parts.
 */
public abstract class Multipart implements MessageBody {

    private final List<BodyPart> parts = new ArrayList<BodyPart>();

    public List<BodyPart> getBodyParts() {
        return parts;
    }

    public void addBodyPart(BodyPart part) {
        parts.add(part);
    }

    /**
     * @return the Content-Type header value of the part holding this body.
     */
    public abstract String getContentType();

    /**
     * A multipart has no name of its own; its parts carry theirs in their headers.
     */
    @Override
    public void setName(String name) {
    }
}
