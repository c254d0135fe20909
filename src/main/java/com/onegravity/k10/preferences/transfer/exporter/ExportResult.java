/*
 * Immutable pair of a success flag and one string: the exported file's path on success, or the
 * error message on failure.
 */
package com.onegravity.k10.preferences.transfer.exporter;

public final class ExportResult {

    private final boolean success;
    private final String message;

    ExportResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    final boolean isSuccess() {
        return success;
    }

    final String getMessage() {
        return message;
    }
}
