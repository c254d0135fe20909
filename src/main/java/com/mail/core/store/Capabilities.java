package com.mail.core.store;

import com.k10.mail.message.LocalStoreException;
import com.onegravity.k10.Account2;

/**
 * A mail store of one account: the local store or the remote IMAP or POP3 store. The defaults
 * answer for a store that supports no server features.
 */
public abstract class Capabilities {

	protected final Account2 mAccount;

	protected Capabilities(Account2 account) {
		mAccount = account;
	}

	/**
	 * The remote store the account's store URI names (imap, imap+ssl+, imap+tls+, pop3, pop3+ssl+,
	 * pop3+tls+).
	 */
	public static RemoteStore getInstance(Account2 account) throws LocalStoreException {
		String uri = account.getStoreUri();
		if (uri == null || !(uri.startsWith("imap") || uri.startsWith("pop3"))) {
			throw new LocalStoreException("Unsupported store URI: " + uri);
		}
		return new RemoteStore(account);
	}

	public Account2 getAccount() {
		return mAccount;
	}

	public String getAccountName() {
		return mAccount.getDescription();
	}

	/**
	 * Connects to the server and logs in; throws if that fails.
	 */
	public void checkSettings() throws LocalStoreException {
	}

	/**
	 * True if the server can push new mail.
	 */
	public boolean isPushCapable() throws LocalStoreException {
		return false;
	}

	public boolean supportsMove() {
		return false;
	}

	public boolean supportsCopy() {
		return false;
	}
}
