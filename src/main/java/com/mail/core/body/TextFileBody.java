/*
 * Streams a text file into a message, turning each bare LF into CRLF and leaving existing CRLF
 * pairs alone.
 */
package com.mail.core.body;

import com.k10.mail.message.LocalStoreException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A text file body: written with CRLF line ends, as mail text must be.
 */
public class TextFileBody extends FileBody {

    public TextFileBody(String filePath) {
        super(filePath);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, LocalStoreException {
        InputStream in = new BufferedInputStream(openInputStream());
        try {
            int previous = -1;
            int c;
            // A LF gets a CR only when the byte before it was not one, so "a\nb\r\n" becomes
            // "a\r\nb\r\n"; a lone CR passes unchanged.
            while ((c = in.read()) != -1) {
                if (c == '\n' && previous != '\r') out.write('\r');
                out.write(c);
                previous = c;
            }
        } finally {
            in.close();
        }
    }
}
