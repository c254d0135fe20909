package com.mail.core.mime;

import com.core.lib.mime.MimeMessage;
import com.k10.mail.message.MessageBody;
import com.mail.core.message.Multipart;

/**
 * An outgoing message being put together: setting the body also sets the MIME headers that
 * describe it.
 */
public class MessageBuilder extends MimeMessage {

    /**
     * A {@link TextBody} is sent as UTF-8 text/plain in quoted-printable, a {@link Multipart}
     * with its own Content-Type.
     */
    @Override
    public void setBody(MessageBody body) {
        super.setBody(body);
        setHeader("MIME-Version", "1.0");
        if (body instanceof Multipart) {
            setHeader("Content-Type", ((Multipart) body).getContentType());
            setHeader("Content-Transfer-Encoding", null);
        } else if (body instanceof TextBody) {
            setHeader("Content-Type", "text/plain; charset=utf-8");
            setHeader("Content-Transfer-Encoding", "quoted-printable");
        }
    }
}
