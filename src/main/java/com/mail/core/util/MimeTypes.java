package com.mail.core.util;

import java.util.Locale;

/**
 * Mime types by file name extension and back.
 */
public final class MimeTypes {

    /** the type of content of unknown kind */
    private static final String DEFAULT_TYPE = "application/octet-stream";

    /** extension, mime type; the first extension listed for a type is its usual one */
    private static final String[][] TYPES = {
            {"txt", "text/plain"}, {"text", "text/plain"}, {"log", "text/plain"},
            {"html", "text/html"}, {"htm", "text/html"}, {"css", "text/css"}, {"csv", "text/csv"},
            {"xml", "text/xml"}, {"vcf", "text/x-vcard"}, {"ics", "text/calendar"},
            {"eml", "message/rfc822"},
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"svg", "image/svg+xml"}, {"tif", "image/tiff"},
            {"tiff", "image/tiff"},
            {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"ogg", "audio/ogg"}, {"m4a", "audio/mp4"},
            {"amr", "audio/amr"},
            {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"webm", "video/webm"}, {"avi", "video/x-msvideo"},
            {"mov", "video/quicktime"}, {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"},
            {"pdf", "application/pdf"}, {"zip", "application/zip"}, {"gz", "application/gzip"},
            {"jar", "application/java-archive"}, {"apk", "application/vnd.android.package-archive"},
            {"json", "application/json"}, {"js", "application/javascript"}, {"rtf", "application/rtf"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"odt", "application/vnd.oasis.opendocument.text"},
            {"ods", "application/vnd.oasis.opendocument.spreadsheet"},
            {"asc", "application/pgp-signature"}, {"pgp", "application/pgp-encrypted"},
            {"gpg", "application/pgp-encrypted"}
    };

    private MimeTypes() {
    }

    /**
     * @return the mime type for the file name's extension, application/octet-stream if unknown
     */
    public static String getMimeType(String fileName) {
        String type = lookupByFileName(fileName);
        return type != null ? type : DEFAULT_TYPE;
    }

    /**
     * @param mimeType the declared type, may be null or carry parameters
     * @return the type the file name's extension tells, else the declared type (without
     * parameters, lower case), else application/octet-stream
     */
    public static String getMimeType(String mimeType, String fileName) {
        String type = lookupByFileName(fileName);
        if (type != null) return type;
        if (mimeType != null) {
            int semicolon = mimeType.indexOf(';');
            String base = (semicolon < 0 ? mimeType : mimeType.substring(0, semicolon)).trim();
            if (base.length() > 0) return base.toLowerCase(Locale.US);
        }
        return DEFAULT_TYPE;
    }

    /**
     * @return the usual extension (without dot) of the mime type, null if unknown
     */
    public static String getExtension(String mimeType) {
        if (mimeType == null) return null;
        int semicolon = mimeType.indexOf(';');
        String base = (semicolon < 0 ? mimeType : mimeType.substring(0, semicolon)).trim();
        for (String[] entry : TYPES) {
            if (entry[1].equalsIgnoreCase(base)) return entry[0];
        }
        return null;
    }

    /**
     * @return true if the type says nothing about the content: null or application/octet-stream
     */
    public static boolean isDefaultType(String mimeType) {
        return mimeType == null || DEFAULT_TYPE.equalsIgnoreCase(mimeType.trim());
    }

    private static String lookupByFileName(String fileName) {
        if (fileName == null) return null;
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return null;
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        for (String[] entry : TYPES) {
            if (entry[0].equals(extension)) return entry[1];
        }
        return null;
    }
}
