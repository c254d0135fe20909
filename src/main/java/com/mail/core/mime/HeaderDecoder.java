package com.mail.core.mime;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

/**
 * Decodes header values.
 */
public final class HeaderDecoder {

    private HeaderDecoder() {
    }

    /**
     * Unfolds the value and decodes its RFC 2047 encoded words, e.g.
     * {@code =?UTF-8?Q?Gr=C3=BC=C3=9Fe?=} to "Grüße".
     *
     * @param monitor what to do with malformed words; null to keep them silently
     * @return the decoded value, null for null
     */
    public static String decode(String value, DecodeMonitor monitor) {
        if (value == null) return null;
        return DecoderUtil.decodeEncodedWords(MimeUtility.unfold(value),
                monitor != null ? monitor : DecodeMonitor.SILENT);
    }
}
