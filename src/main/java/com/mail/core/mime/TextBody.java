package com.mail.core.mime;

import com.k10.mail.message.MessageBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text body held in memory, written in UTF-8 with CRLF line ends; the part holding it applies
 * the transfer encoding.
 */
public class TextBody implements MessageBody {

    private final String text;

    public TextBody(String text) {
        this.text = text == null ? "" : text;
    }

    private byte[] getBytes() {
        return text.replaceAll("\r?\n", "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(getBytes());
    }

    @Override
    public InputStream openInputStream() {
        return new ByteArrayInputStream(getBytes());
    }

    /**
     * A text body has no name; the part's headers carry it.
     */
    @Override
    public void setName(String name) {
    }
}
