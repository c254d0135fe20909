package com.mail.core.storage;

/**
 * Thrown out of a queued task whose storage was unavailable, so the task ends with that cause.
 */
public class StorageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StorageException(StorageUnavailableException cause) {
		super(cause);
	}
}
