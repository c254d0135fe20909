package com.mail.core.mime;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.MessageBody;
import com.mail.core.message.BodyPart;

import java.util.Locale;

/**
 * A body part whose Content-Transfer-Encoding is chosen by the caller.
 */
public class MimeBodyPart extends BodyPart {

    public MimeBodyPart(MessageBody body) {
        super(body);
    }

    /**
     * @param encoding one of 7bit, 8bit, binary, quoted-printable, base64
     * @throws LocalStoreException for any other encoding, which could not be written
     */
    public void setEncoding(String encoding) throws LocalStoreException {
        String enc = encoding == null ? "" : encoding.toLowerCase(Locale.US);
        if (!MimeUtility.isSupportedEncoding(enc)) {
            throw new LocalStoreException("Unsupported transfer encoding: " + encoding);
        }
        setHeader("Content-Transfer-Encoding", enc);
    }
}
