package com.k10.mail.message;

/**
 * A failure of a mail store, local or remote. Unchecked: callers catch it where they can act on
 * it, and the database callbacks pass it through {@code Database.execute}.
 */
public class LocalStoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LocalStoreException(String message) {
		super(message);
	}

	public LocalStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
