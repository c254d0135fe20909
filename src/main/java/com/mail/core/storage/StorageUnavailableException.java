package com.mail.core.storage;

import com.k10.mail.message.LocalStoreException;

/**
 * The storage that holds an account's local store (internal memory or SD card) can't be used
 * now, e.g. because the SD card is not mounted. The work may be tried again later.
 */
public class StorageUnavailableException extends LocalStoreException {

	private static final long serialVersionUID = 1L;

	public StorageUnavailableException(String message) {
		super(message);
	}
}
