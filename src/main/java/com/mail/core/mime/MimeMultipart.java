/*
 * Renders a multipart body: getContentType gives the multipart type and quoted boundary for the
 * enclosing part's Content-Type header, writeTo writes each body part after a "--boundary" line
 * and ends with the closing "--boundary--" line, and openInputStream buffers that whole rendering
 * in memory. The boundary is fixed at construction, while subType stays protected so a subclass
 * can change it before rendering.
 */
package com.mail.core.mime;

import com.k10.mail.message.LocalStoreException;
import com.mail.core.message.BodyPart;
import com.mail.core.message.Multipart;

import org.apache.james.mime4j.util.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/* body with its boundary.
 */
public class MimeMultipart extends Multipart {

    protected String subType;
    private final String boundary;

    /**
     * A multipart/mixed body with a new boundary.
     */
    public MimeMultipart() {
        // The subtype is "mixed" and the boundary is generated by mime4j.
        this("mixed", MimeUtil.createUniqueBoundary());
    }

    public MimeMultipart(String subType, String boundary) {
        this.subType = subType;
        this.boundary = boundary;
    }

    @Override
    public String getContentType() {
        return "multipart/" + subType + "; boundary=\"" + boundary + "\"";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, LocalStoreException {
        byte[] delimiter = ("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII);
        byte[] crlf = {'\r', '\n'};
        for (BodyPart part : getBodyParts()) {
            out.write(delimiter);
            part.writeTo(out);
            // Each part is followed by CRLF so that the next delimiter line starts on its own
            // line.
            out.write(crlf);
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public InputStream openInputStream() throws LocalStoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            // An IOException from writing a part is rethrown as a LocalStoreException that keeps
            // only its message.
            throw new LocalStoreException("Cannot render multipart: " + e.getMessage());
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
