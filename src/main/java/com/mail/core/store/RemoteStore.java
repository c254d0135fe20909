package com.mail.core.store;

import com.k10.core.mail.ServerConfig;
import com.k10.mail.message.LocalStoreException;
import com.onegravity.k10.Account2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.angus.mail.imap.IMAPStore;

import jakarta.mail.Folder;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

/**
 * The server side of an account: an IMAP store (imap, imap+ssl+, imap+tls+ URIs) or a POP3 store
 * (pop3, pop3+ssl+, pop3+tls+), over Angus Mail. The connection opens on first use.
 */
public class RemoteStore extends Capabilities {

	private final ServerConfig mConfig;
	private final boolean mImap;
	private Store mStore;

	RemoteStore(Account2 account) {
		super(account);
		mConfig = ServerConfig.decode(account.getStoreUri(), true);
		mImap = "imap".equals(mConfig.type);
	}

	/**
	 * Connects and logs in; throws {@link com.k10.core.mail.AuthenticationException} for a refused
	 * login, {@link com.k10.core.mail.CertificateValidationException} for an untrusted certificate.
	 */
	@Override
	public void checkSettings() throws LocalStoreException {
		getStore();
		close();
	}

	/**
	 * The folders on the server: for IMAP the subscribed ones, or all of them if forceListAll is
	 * set or none is subscribed; for POP3 the inbox.
	 */
	public List<RemoteFolder> getFolders(boolean forceListAll) throws LocalStoreException {
		List<RemoteFolder> folders = new ArrayList<RemoteFolder>();
		try {
			Store store = getStore();
			Folder[] list = mImap ? (forceListAll ? new Folder[0] : store.getDefaultFolder().listSubscribed("*"))
					: new Folder[] { store.getFolder("INBOX") };
			if (list.length == 0) {
				list = store.getDefaultFolder().list("*");
			}
			for (Folder folder : list) {
				if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
					folders.add(new RemoteFolder(this, folder));
				}
			}
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
		return folders;
	}

	/**
	 * The folder of that name on the server (POP3 has only "INBOX"); it need not exist.
	 */
	public RemoteFolder getFolder(String name) throws LocalStoreException {
		try {
			return new RemoteFolder(this, getStore().getFolder(name));
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	boolean isImap() {
		return mImap;
	}

	/**
	 * True if the server can push new mail (IMAP IDLE); asks the server.
	 */
	@Override
	public boolean isPushCapable() throws LocalStoreException {
		try {
			return mImap && ((IMAPStore) getStore()).hasCapability("IDLE");
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	/**
	 * True if the server can mark a deleted message as read instead (delete policy 3).
	 */
	public boolean isDeletePolicySupported() {
		return mImap;
	}

	public boolean isExpungePolicySupported() {
		return mImap;
	}

	public boolean hasRemoteFolders() {
		return mImap;
	}

	@Override
	public boolean supportsMove() {
		return mImap;
	}

	@Override
	public boolean supportsCopy() {
		return mImap;
	}

	synchronized Store getStore() throws LocalStoreException {
		if (mStore == null || !mStore.isConnected()) {
			try {
				Session session = mConfig.createSession(mAccount, true);
				Store store = session.getStore(mConfig.getProtocol());
				store.connect(mConfig.host, mConfig.port, mConfig.username, mConfig.password);
				mStore = store;
			} catch (MessagingException e) {
				throw ServerConfig.toStoreException(e);
			}
		}
		return mStore;
	}

	private synchronized void close() {
		if (mStore != null) {
			try {
				mStore.close();
			} catch (MessagingException ignore) {
			}
			mStore = null;
		}
	}
}
