package com.mail.core.mime;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.MessageBody;
import com.mail.core.io.IOUtils;
import com.mail.core.message.BodyPart;
import com.mail.core.message.Multipart;
import com.mail.core.message.Part;

import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.stream.NameValuePair;
import org.apache.james.mime4j.stream.RawBody;
import org.apache.james.mime4j.stream.RawField;
import org.apache.james.mime4j.stream.RawFieldParser;
import org.apache.james.mime4j.util.CharsetUtil;
import org.apache.james.mime4j.util.MimeUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Helpers for MIME headers and part trees.
 */
public final class MimeUtility {

    private MimeUtility() {
    }

    /**
     * Removes the line breaks of folded header lines.
     */
    public static String unfold(String value) {
        return value == null ? null : MimeUtil.unfold(value);
    }

    /**
     * @param header a header value such as {@code text/plain; charset="utf-8"}
     * @param name the parameter name; null for the value before the first ';'
     * @return the (unquoted) parameter value, null if the header or the parameter is missing
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) return null;
        RawBody body = RawFieldParser.DEFAULT.parseRawBody(new RawField("X", unfold(header)));
        if (name == null) return body.getValue();
        for (NameValuePair param : body.getParams()) {
            if (name.equalsIgnoreCase(param.getName())) return param.getValue();
        }
        return null;
    }

    /**
     * Depth first search for the first leaf part of the mime type, e.g. the text/plain part of
     * a multipart/alternative.
     *
     * @return the part or null
     */
    public static Part findFirstPartByMimeType(Part part, String mimeType) {
        MessageBody body = part.getBody();
        if (body instanceof Multipart) {
            for (BodyPart bodyPart : ((Multipart) body).getBodyParts()) {
                Part found = findFirstPartByMimeType(bodyPart, mimeType);
                if (found != null) return found;
            }
            return null;
        }
        return mimeType.equalsIgnoreCase(part.getMimeType()) ? part : null;
    }

    /**
     * @return the decoded text of a text/* part in its charset (UTF-8 if unknown), null for
     * other parts or a part without body
     * @throws LocalStoreException if the body cannot be read
     */
    public static String getTextFromPart(Part part) throws LocalStoreException {
        MessageBody body = part == null ? null : part.getBody();
        if (body == null || body instanceof Multipart || !part.getMimeType().startsWith("text/")) {
            return null;
        }
        Charset charset = CharsetUtil.lookup(getHeaderParameter(part.getContentType(), "charset"));
        InputStream in = body.openInputStream();
        try {
            return new String(IOUtils.toByteArray(in), charset != null ? charset : StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new LocalStoreException("Cannot read the text of the part: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * @return true for a part with disposition "attachment" or with a file name
     */
    public static boolean isAttachment(Part part) {
        String disposition = part.getDisposition();
        if ("attachment".equalsIgnoreCase(getHeaderParameter(disposition, null))) return true;
        return getHeaderParameter(part.getContentType(), "name") != null
                || getHeaderParameter(disposition, "filename") != null;
    }

    /**
     * @return true for a part with disposition "inline"
     */
    public static boolean isInline(Part part) {
        return "inline".equalsIgnoreCase(getHeaderParameter(part.getDisposition(), null));
    }

    /**
     * @return the transfer encoding to send a body of that mime type in
     */
    public static String getEncodingForType(String type) {
        if (type == null) return MimeUtil.ENC_BASE64;
        if (MimeUtil.isMessage(type)) return MimeUtil.ENC_8BIT;
        if (type.toLowerCase(Locale.US).startsWith("text/")) return MimeUtil.ENC_QUOTED_PRINTABLE;
        return MimeUtil.ENC_BASE64;
    }

    /**
     * @param encoding a lower-case Content-Transfer-Encoding
     */
    public static boolean isSupportedEncoding(String encoding) {
        return MimeUtil.ENC_7BIT.equals(encoding) || MimeUtil.ENC_8BIT.equals(encoding)
                || MimeUtil.ENC_BINARY.equals(encoding) || MimeUtil.ENC_BASE64.equals(encoding)
                || MimeUtil.ENC_QUOTED_PRINTABLE.equals(encoding);
    }

    /**
     * Writes a body in the given Content-Transfer-Encoding; multiparts and identity encodings
     * are written as they are.
     */
    public static void writeBody(MessageBody body, String encoding, OutputStream out)
            throws IOException, LocalStoreException {
        if (body == null) return;
        OutputStream encoder = null;
        if (!(body instanceof Multipart) && encoding != null) {
            OutputStream shield = new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            };
            if (MimeUtil.isBase64Encoding(encoding)) {
                encoder = new Base64OutputStream(shield);
            } else if (MimeUtil.isQuotedPrintableEncoded(encoding)) {
                encoder = new QuotedPrintableOutputStream(shield, false);
            }
        }
        if (encoder == null) {
            body.writeTo(out);
        } else {
            body.writeTo(encoder);
            encoder.close();
        }
    }
}
