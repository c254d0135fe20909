package com.mail.core.store;

import com.core.lib.mime.MimeMessage;
import com.k10.core.mail.ServerConfig;
import com.k10.mail.controller.MessageRetrievalListener;
import com.k10.mail.message.FetchListener;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPStore;
import org.eclipse.angus.mail.pop3.POP3Folder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import jakarta.mail.Flags;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.UIDFolder;
import jakarta.mail.search.AndTerm;
import jakarta.mail.search.BodyTerm;
import jakarta.mail.search.FlagTerm;
import jakarta.mail.search.FromStringTerm;
import jakarta.mail.search.OrTerm;
import jakarta.mail.search.SearchTerm;
import jakarta.mail.search.SubjectTerm;

/**
 * A folder on the IMAP or POP3 server (POP3 has only the inbox). Messages are identified by their
 * server uid (IMAP UID, POP3 UIDL); the messages handed out are {@link MimeMessage}s that carry the
 * uid and this folder and get their content from {@link #fetch}.
 */
public class RemoteFolder extends Folder {

	private static final String FORWARDED_KEYWORD = "$Forwarded";

	private final RemoteStore mStore;
	private jakarta.mail.Folder mFolder;
	/** POP3 only: the messages by uid, read once per opening. */
	private Map<String, jakarta.mail.Message> mPop3Messages;

	RemoteFolder(RemoteStore store, jakarta.mail.Folder folder) {
		super(store);
		mStore = store;
		mFolder = folder;
	}

	/**
	 * Opens the folder in {@link Folder.ReadMode#READ_ONLY} or {@link Folder.ReadMode#READ_WRITE}.
	 */
	public void open(int mode) throws LocalStoreException {
		try {
			if (mFolder.isOpen()) {
				if (mode == ReadMode.READ_ONLY || mFolder.getMode() == jakarta.mail.Folder.READ_WRITE) {
					return;
				}
				mFolder.close(false);
			}
			// a new connection of the store needs a new folder object
			mFolder = mStore.getStore().getFolder(mFolder.getFullName());
			mFolder.open(mode == ReadMode.READ_WRITE ? jakarta.mail.Folder.READ_WRITE : jakarta.mail.Folder.READ_ONLY);
			mPop3Messages = null;
			connected = true;
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	@Override
	public boolean isOpen() {
		return mFolder.isOpen();
	}

	@Override
	public void close() {
		if (mFolder.isOpen()) {
			try {
				mFolder.close(false);
			} catch (MessagingException ignore) {
			}
		}
		mPop3Messages = null;
		connected = false;
	}

	@Override
	public boolean exists() throws LocalStoreException {
		try {
			return mFolder.exists();
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	@Override
	public void create() throws LocalStoreException {
		try {
			mFolder.create(jakarta.mail.Folder.HOLDS_MESSAGES);
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	/**
	 * The visible limit is a setting of the local folder; the server folder has none.
	 */
	@Override
	public void setLimit(int limit) {
	}

	/**
	 * The server decides which flags are permanent.
	 */
	@Override
	public void setPermanentFlags(Flag[] permanentFlags) {
	}

	/**
	 * @return the number of messages, or -1 if the server can't tell.
	 */
	@Override
	public int getMessageCount() {
		try {
			return mFolder.getMessageCount();
		} catch (MessagingException e) {
			return -1;
		}
	}

	@Override
	public int getMessageTotal() throws LocalStoreException {
		try {
			return mFolder.getMessageCount();
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	@Override
	public int getUnreadMessageCount() throws LocalStoreException {
		try {
			return mFolder.getUnreadMessageCount();
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	/**
	 * @return the message with that uid (not yet fetched), or null if the server has none.
	 */
	@Override
	public Message getMessageByUid(String uid) throws LocalStoreException {
		try {
			jakarta.mail.Message m = find(uid);
			return m == null ? null : newMessage(uid);
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	@Override
	public String getUid(Message message) {
		return message.getUid();
	}

	/**
	 * The messages numbered start to end (1-based, inclusive), with uid, size, internal date and,
	 * for IMAP, flags (POP3 has none on the server); messages older than earliestDate (if given) are left out.
	 */
	@Override
	public List<? extends Message> getMessagesInRange(int start, int end, Date earliestDate) throws LocalStoreException {
		List<MimeMessage> messages = new ArrayList<MimeMessage>();
		try {
			int count = mFolder.getMessageCount();
			if (start < 1 || start > Math.min(end, count)) {
				return messages;
			}
			jakarta.mail.Message[] list = mFolder.getMessages(start, Math.min(end, count));
			jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
			fp.add(UIDFolder.FetchProfileItem.UID);
			fp.add(jakarta.mail.FetchProfile.Item.FLAGS);
			fp.add(jakarta.mail.FetchProfile.Item.SIZE);
			if (mStore.isImap() || earliestDate != null) {
				fp.add(jakarta.mail.FetchProfile.Item.ENVELOPE);
			}
			mFolder.fetch(list, fp);
			for (jakarta.mail.Message m : list) {
				Date date = m.getReceivedDate() != null ? m.getReceivedDate() : m.getSentDate();
				if (earliestDate != null && date != null && date.before(earliestDate)) {
					continue;
				}
				MimeMessage message = newMessage(uidOf(m));
				message.setSize(m.getSize());
				message.setInternalDate(m.getReceivedDate());
				if (mStore.isImap()) {
					readFlags(m, message);
				}
				messages.add(message);
			}
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
		return messages;
	}

	/**
	 * Fetches the profile's items from the server into the messages: FLAGS the flags, ENVELOPE the
	 * headers, BODY (or BODY_SANE, STRUCTURE) the whole message. Messages the server no longer has
	 * are skipped. The listener (may be null) hears of each message done.
	 */
	@Override
	public void fetch(List<? extends Message> messages, FetchProfile fp, MessageRetrievalListener listener,
			FetchListener fetchListener) throws LocalStoreException {
		boolean body = fp.contains(FetchProfile.Item.BODY) || fp.contains(FetchProfile.Item.BODY_SANE)
				|| fp.contains(FetchProfile.Item.STRUCTURE);
		boolean envelope = fp.contains(FetchProfile.Item.ENVELOPE);
		try {
			for (int i = 0; i < messages.size(); i++) {
				Message message = messages.get(i);
				jakarta.mail.Message m = find(message.getUid());
				if (m == null) {
					continue;
				}
				if (body || envelope) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (body) {
						m.writeTo(out);
					} else {
						Enumeration<String> lines = ((jakarta.mail.internet.MimeMessage) m).getAllHeaderLines();
						while (lines.hasMoreElements()) {
							out.write((lines.nextElement() + "\r\n").getBytes("ISO-8859-1"));
						}
						out.write("\r\n".getBytes("ISO-8859-1"));
					}
					((MimeMessage) message).parse(new ByteArrayInputStream(out.toByteArray()));
					message.setSize(m.getSize());
					message.setInternalDate(m.getReceivedDate());
				}
				if (fp.contains(FetchProfile.Item.FLAGS) && mStore.isImap()) {
					readFlags(m, message);
				}
				if (listener != null) {
					listener.messageFinished(message, i, messages.size());
				}
			}
		} catch (Exception e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	@Override
	public void setFlags(List<? extends Message> messages, Flag[] flags, boolean value) throws LocalStoreException {
		Flags serverFlags = new Flags();
		for (Flag flag : flags) {
			addServerFlag(serverFlags, flag);
		}
		try {
			jakarta.mail.Message[] list = findAll(messages);
			if (list.length > 0) {
				mFolder.setFlags(list, serverFlags, value);
			}
			for (Message message : messages) {
				for (Flag flag : flags) {
					message.setFlag(flag, value);
				}
			}
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	/**
	 * @return the Message-ID of each message by its uid.
	 */
	@Override
	public Map<String, String> getMessageIdMap(List<? extends Message> messages) throws LocalStoreException {
		Map<String, String> map = new HashMap<String, String>();
		try {
			for (Message message : messages) {
				jakarta.mail.Message m = find(message.getUid());
				if (m instanceof jakarta.mail.internet.MimeMessage) {
					map.put(message.getUid(), ((jakarta.mail.internet.MimeMessage) m).getMessageID());
				}
			}
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
		return map;
	}

	/**
	 * Copies the messages to the folder of the same name on the server.
	 * @return the new uids by the old ones, empty if the server doesn't report them (no UIDPLUS).
	 */
	@Override
	public Map<String, String> copyMessages(List<? extends Message> msgs, Folder folder) throws LocalStoreException {
		return transfer(msgs, folder, false);
	}

	/**
	 * Moves the messages to the folder of the same name on the server (copy, delete and expunge
	 * where the server lacks MOVE).
	 * @return the new uids by the old ones, empty if the server doesn't report them (no UIDPLUS).
	 */
	@Override
	public Map<String, String> moveMessages(List<? extends Message> msgs, Folder folder) throws LocalStoreException {
		return transfer(msgs, folder, true);
	}

	/**
	 * Removes the messages flagged deleted from the server.
	 */
	@Override
	public void expunge() throws LocalStoreException {
		try {
			if (mStore.isImap()) {
				mFolder.expunge();
			} else if (mFolder.isOpen()) {
				// POP3 deletes on quit
				int mode = mFolder.getMode();
				mFolder.close(true);
				mPop3Messages = null;
				open(mode);
			}
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	/**
	 * Uploads the messages (IMAP); each message gets the uid the server gave it, if reported.
	 */
	public void appendMessages(List<? extends Message> messages) throws LocalStoreException {
		try {
			Session session = Session.getInstance(new Properties());
			jakarta.mail.Message[] list = new jakarta.mail.Message[messages.size()];
			for (int i = 0; i < list.length; i++) {
				Message message = messages.get(i);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((MimeMessage) message).writeTo(out);
				list[i] = new jakarta.mail.internet.MimeMessage(session, new ByteArrayInputStream(out.toByteArray()));
				Flags flags = new Flags();
				for (Flag flag : message.getFlags()) {
					addServerFlag(flags, flag);
				}
				list[i].setFlags(flags, true);
			}
			AppendUID[] uids = ((IMAPFolder) mFolder).appendUIDMessages(list);
			for (int i = 0; uids != null && i < uids.length; i++) {
				if (uids[i] != null) {
					messages.get(i).setUid(Long.toString(uids[i].uid));
				}
			}
		} catch (Exception e) {
			throw ServerConfig.toStoreException(e);
		}
	}

	@Override
	public String getDisplayName() {
		return mFolder.getFullName();
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean supportsFlag(Flag flag) {
		if (!mStore.isImap()) {
			return flag == Flag.DELETED;
		}
		return flag == Flag.DELETED || flag == Flag.SEEN || flag == Flag.ANSWERED || flag == Flag.FLAGGED
				|| flag == Flag.DRAFT || flag == Flag.FORWARDED;
	}

	private Map<String, String> transfer(List<? extends Message> msgs, Folder folder, boolean move) throws LocalStoreException {
		Map<String, String> uidMap = new HashMap<String, String>();
		try {
			jakarta.mail.Message[] list = findAll(msgs);
			if (list.length == 0) {
				return uidMap;
			}
			IMAPFolder source = (IMAPFolder) mFolder;
			jakarta.mail.Folder destination = mStore.getStore().getFolder(folder.getDisplayName());
			String[] oldUids = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				oldUids[i] = uidOf(list[i]);
			}
			AppendUID[] newUids;
			if (move && ((IMAPStore) mStore.getStore()).hasCapability("MOVE")) {
				newUids = source.moveUIDMessages(list, destination);
			} else {
				newUids = source.copyUIDMessages(list, destination);
				if (move) {
					source.setFlags(list, new Flags(Flags.Flag.DELETED), true);
					source.expunge();
				}
			}
			for (int i = 0; newUids != null && i < newUids.length; i++) {
				if (newUids[i] != null) {
					uidMap.put(oldUids[i], Long.toString(newUids[i].uid));
				}
			}
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
		return uidMap;
	}

	/**
	 * Searches the folder on the server for the text in the subject or the sender, and in the body
	 * too if the account searches the full text; a message found must have the required flags and
	 * lack the forbidden ones (either set may be null). The messages carry uid, size, internal date
	 * and flags, as from getMessagesInRange.
	 */
	@Override
	public List<? extends Message> search(String queryString, Set<Flag> requiredFlags, Set<Flag> forbiddenFlags)
			throws LocalStoreException {
		SearchTerm term = new OrTerm(new SubjectTerm(queryString), new FromStringTerm(queryString));
		if (getAccount().isRemoteSearchFullText()) {
			term = new OrTerm(term, new BodyTerm(queryString));
		}
		for (int i = 0; i < 2; i++) {
			Set<Flag> set = i == 0 ? requiredFlags : forbiddenFlags;
			Flags flags = new Flags();
			for (Flag flag : set != null ? set : new HashSet<Flag>()) {
				addServerFlag(flags, flag);
			}
			if (flags.getSystemFlags().length > 0 || flags.getUserFlags().length > 0) {
				term = new AndTerm(term, new FlagTerm(flags, i == 0));
			}
		}
		List<MimeMessage> messages = new ArrayList<MimeMessage>();
		try {
			jakarta.mail.Message[] found = mFolder.search(term);
			jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
			fp.add(UIDFolder.FetchProfileItem.UID);
			fp.add(jakarta.mail.FetchProfile.Item.FLAGS);
			fp.add(jakarta.mail.FetchProfile.Item.SIZE);
			mFolder.fetch(found, fp);
			for (jakarta.mail.Message m : found) {
				MimeMessage message = newMessage(uidOf(m));
				message.setSize(m.getSize());
				message.setInternalDate(m.getReceivedDate());
				readFlags(m, message);
				messages.add(message);
			}
		} catch (MessagingException e) {
			throw ServerConfig.toStoreException(e);
		}
		return messages;
	}

	private MimeMessage newMessage(String uid) {
		MimeMessage message = new MimeMessage();
		message.setUid(uid);
		message.setFolder(this);
		return message;
	}

	private String uidOf(jakarta.mail.Message m) throws MessagingException {
		return mStore.isImap() ? Long.toString(((UIDFolder) mFolder).getUID(m)) : ((POP3Folder) mFolder).getUID(m);
	}

	private jakarta.mail.Message find(String uid) throws MessagingException {
		if (mStore.isImap()) {
			try {
				return ((UIDFolder) mFolder).getMessageByUID(Long.parseLong(uid));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (mPop3Messages == null) {
			jakarta.mail.Message[] list = mFolder.getMessages();
			jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
			fp.add(UIDFolder.FetchProfileItem.UID);
			mFolder.fetch(list, fp);
			mPop3Messages = new HashMap<String, jakarta.mail.Message>();
			for (jakarta.mail.Message m : list) {
				mPop3Messages.put(uidOf(m), m);
			}
		}
		return mPop3Messages.get(uid);
	}

	private jakarta.mail.Message[] findAll(List<? extends Message> messages) throws MessagingException {
		List<jakarta.mail.Message> list = new ArrayList<jakarta.mail.Message>();
		for (Message message : messages) {
			jakarta.mail.Message m = find(message.getUid());
			if (m != null) {
				list.add(m);
			}
		}
		return list.toArray(new jakarta.mail.Message[list.size()]);
	}

	private static void readFlags(jakarta.mail.Message m, Message message) throws MessagingException {
		Flags flags = m.getFlags();
		message.setFlag(Flag.DELETED, flags.contains(Flags.Flag.DELETED));
		message.setFlag(Flag.SEEN, flags.contains(Flags.Flag.SEEN));
		message.setFlag(Flag.ANSWERED, flags.contains(Flags.Flag.ANSWERED));
		message.setFlag(Flag.FLAGGED, flags.contains(Flags.Flag.FLAGGED));
		message.setFlag(Flag.DRAFT, flags.contains(Flags.Flag.DRAFT));
		message.setFlag(Flag.RECENT, flags.contains(Flags.Flag.RECENT));
		message.setFlag(Flag.FORWARDED, flags.contains(FORWARDED_KEYWORD));
	}

	private static void addServerFlag(Flags flags, Flag flag) {
		switch (flag) {
			case DELETED: flags.add(Flags.Flag.DELETED); break;
			case SEEN: flags.add(Flags.Flag.SEEN); break;
			case ANSWERED: flags.add(Flags.Flag.ANSWERED); break;
			case FLAGGED: flags.add(Flags.Flag.FLAGGED); break;
			case DRAFT: flags.add(Flags.Flag.DRAFT); break;
			case FORWARDED: flags.add(FORWARDED_KEYWORD); break;
			default: break; // local flags (X_...) and RECENT stay on the device
		}
	}
}
