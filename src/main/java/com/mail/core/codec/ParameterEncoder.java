package com.mail.core.codec;

import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 * Encodes values for use in MIME headers.
 */
public final class ParameterEncoder {

    public enum Mode {
        /** the value goes between the quotes of a header parameter, e.g. name="..." */
        PARAMETER
    }

    private ParameterEncoder() {
    }

    /**
     * ASCII text gets its quotes and backslashes escaped, other text becomes an RFC 2047
     * encoded word.
     */
    public static String encode(String value, Mode mode) {
        if (value == null) return null;
        if (CharsetUtil.isASCII(value)) {
            return value.replace("\\", "\\\\").replace("\"", "\\\"");
        }
        return EncoderUtil.encodeEncodedWord(value, EncoderUtil.Usage.WORD_ENTITY);
    }
}
