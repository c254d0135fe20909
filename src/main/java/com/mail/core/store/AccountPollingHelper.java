package com.mail.core.store;

import android.text.TextUtils;

import com.k10.core.mail.ServerConfig;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.store.AuthType;
import com.mail.core.storage.StorageUnavailableException;
import com.onegravity.k10.Account2;

import java.util.HashMap;
import java.util.Map;

/**
 * The stores of the accounts: one local store per account, and the remote store its store URI
 * names, kept while that URI stays the same.
 */
public final class AccountPollingHelper {

	private static final Map<String, LocalStore> localStores = new HashMap<String, LocalStore>();
	private static final Map<String, RemoteStore> remoteStores = new HashMap<String, RemoteStore>();
	private static final Map<String, String> remoteStoreUris = new HashMap<String, String>();

	private AccountPollingHelper() {
	}

	/**
	 * @throws StorageUnavailableException if the storage the account keeps its messages on is not
	 * available now (e.g. an unmounted SD card)
	 */
	public static LocalStore getLocalStore(Account2 account) throws LocalStoreException {
		if (!account.isAvailable()) {
			throw new StorageUnavailableException("The storage of account " + account.getDescription() + " is not available");
		}
		synchronized (localStores) {
			LocalStore store = localStores.get(account.getUuid());
			if (store == null) {
				store = new LocalStore(account);
				localStores.put(account.getUuid(), store);
			}
			return store;
		}
	}

	/**
	 * Forgets the account's stores, so the next use opens them anew (changed credentials, a deleted
	 * account).
	 */
	public static void removeStores(Account2 account) {
		synchronized (localStores) {
			localStores.remove(account.getUuid());
		}
		synchronized (remoteStores) {
			remoteStores.remove(account.getUuid());
			remoteStoreUris.remove(account.getUuid());
		}
	}

	/**
	 * @return the IMAP or POP3 store of the account's store URI
	 */
	public static RemoteStore getRemoteStore(Account2 account) throws LocalStoreException {
		synchronized (remoteStores) {
			RemoteStore store = remoteStores.get(account.getUuid());
			if (store == null || !TextUtils.equals(account.getStoreUri(), remoteStoreUris.get(account.getUuid()))) {
				store = Capabilities.getInstance(account);
				remoteStores.put(account.getUuid(), store);
				remoteStoreUris.put(account.getUuid(), account.getStoreUri());
			}
			return store;
		}
	}

	/**
	 * Decodes a store URI: imap|pop3[+ssl+|+tls+]://[auth:]user:password@host:port.
	 */
	public static ServerConfig decodeUri(String storeUri) {
		return ServerConfig.decode(storeUri, true);
	}

	public static String createUri(ServerConfig config) {
		return config.toUri(true, AuthType.PLAIN.getUriValue());
	}
}
