package com.k10.mail.message;

/**
 * A {@link MessageBody} that can connect to its backend.
 */
public interface ConnectableBody extends MessageBody {

	/**
	 * Connects to the backend.
	 */
	public void connect() throws LocalStoreException;

}
