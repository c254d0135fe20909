package com.common.android.error;

/**
 * The settings could not be written to the export file.
 */
public class ExportException extends Exception {

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
