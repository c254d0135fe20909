package com.mail.core.message;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.MessageBody;
import com.mail.core.mime.MimeHeader;
import com.mail.core.mime.MimeUtility;
import com.mail.core.mime.TextBody;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A body part of a {@link Multipart}: its own headers and body.
 */
public class BodyPart implements Part {

    private final MimeHeader header = new MimeHeader();
    private MessageBody body;

    /**
     * An empty part, filled in by the parser.
     */
    public BodyPart() {
    }

    /**
     * A part for the body; a multipart body sets the part's Content-Type.
     */
    public BodyPart(MessageBody body) {
        this(body, null);
    }

    /**
     * A part of the given mime type; a text body is sent as UTF-8 in quoted-printable.
     */
    public BodyPart(MessageBody body, String mimeType) {
        this.body = body;
        if (body instanceof Multipart) {
            setHeader("Content-Type", ((Multipart) body).getContentType());
        } else if (mimeType != null) {
            if (body instanceof TextBody) {
                setHeader("Content-Type", mimeType + "; charset=utf-8");
                setHeader("Content-Transfer-Encoding", "quoted-printable");
            } else {
                setHeader("Content-Type", mimeType);
            }
        }
    }

    @Override
    public MessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(MessageBody body) {
        this.body = body;
    }

    @Override
    public String[] getHeader(String name) {
        return header.getHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        header.setHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        header.addHeader(name, value);
    }

    /**
     * Writes the headers and the body in its Content-Transfer-Encoding.
     */
    public void writeTo(OutputStream out) throws IOException, LocalStoreException {
        header.writeTo(out);
        MimeUtility.writeBody(body, header.getFirstHeader("Content-Transfer-Encoding"), out);
    }
}
