package com.mail.core.io;

/**
 * File name helpers.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * @return the name without its last extension, e.g. "report.pdf" for "report.pdf.gpg";
     * names without a dot (or only a leading one) are returned as they are
     */
    public static String removeExtension(String fileName) {
        if (fileName == null) return null;
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
