package com.mail.core.message;

import com.k10.mail.message.MessageBody;
import com.mail.core.mime.MimeUtility;

import java.util.Locale;

/**
 * A MIME entity: a message or one of its body parts, with headers and a body.
 */
public interface Part {

    /**
     * @return the body: a {@link Multipart} for multipart entities, null if not loaded.
     */
    public MessageBody getBody();

    public void setBody(MessageBody body);

    /**
     * @return the values of all headers of that name (raw, possibly folded), an empty array if none.
     */
    public String[] getHeader(String name);

    /**
     * Replaces all headers of that name; a null value removes them.
     */
    public void setHeader(String name, String value);

    public void addHeader(String name, String value);

    /**
     * @return the unfolded Content-Type header with its parameters, "text/plain" if there is none.
     */
    public default String getContentType() {
        String[] contentType = getHeader("Content-Type");
        return contentType.length == 0 ? "text/plain" : MimeUtility.unfold(contentType[0]);
    }

    /**
     * @return the lower-case mime type without parameters, e.g. "text/html".
     */
    public default String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null).toLowerCase(Locale.US);
    }

    /**
     * @return the unfolded Content-Disposition header with its parameters, null if there is none.
     */
    public default String getDisposition() {
        String[] disposition = getHeader("Content-Disposition");
        return disposition.length == 0 ? null : MimeUtility.unfold(disposition[0]);
    }
}
