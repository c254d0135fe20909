package com.k10.mail.message;

/**
 * Holds the connection that's used to retrieve a body.
 */
public abstract class ConnectionHolder implements ConnectionAware {

	/**
	 * Null until setConnection is called.
	 */
	private Connection connection;

	/**
	 * Returns the connection that's used to retrieve the body.
	 */
	public final Connection getConnection() {
		return this.connection;
	}

	/**
	 * Sets the connection that's used to retrieve the body.
	 */
	public final void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * Connects to the backend.
	 */
	public abstract void connect() throws LocalStoreException;

}
