package com.k10.mail.message;

/**
 * Told about the parts of a message that {@link Folder#fetchPart2} fetches.
 */
public interface FetchListener {
}
