package com.mail.core.local;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.app.mail.storage.Database;
import com.app.mail.store.FolderColumns;
import com.core.lib.mime.MimeMessage;
import com.k10.contacts.ActivityHelper;
import com.k10.mail.controller.MessageRetrievalListener;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.FetchListener;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.k10.mail.message.Message.RecipientType;
import com.mail.core.io.IOUtils;
import com.mail.core.message.Part;
import com.mail.core.store.LocalStore;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A folder of the local store. The folder row (id, name, settings) is read when the object is
 * made and again by {@link #open(int)}; the messages are read from the store on each call.
 * The display, sync and push classes and the top group set here are written by {@link #save}.
 */
public class LocalFolder extends Folder implements Comparable<LocalFolder> {

	/** Header text is kept byte for byte. */
	private static final Charset HEADER_CHARSET = Charset.forName("ISO-8859-1");

	private static final String MESSAGE_COLUMNS =
			"id, uid, headers, flags, read, flagged, answered, forwarded, deleted, internal_date, size";

	/** The columns a copy of a message takes over (all but id, folder_id and uid). */
	private static final String COPIED_COLUMNS = "deleted, empty, read, flagged, answered, forwarded, flags, date, "
			+ "internal_date, subject, sender_list, to_list, cc_list, bcc_list, reply_to_list, message_id, headers, "
			+ "preview, attachment_count, size, thread_root";

	/** Messages that are shown: not deleted and not empty placeholders. */
	private static final String SHOWN = "deleted=0 AND (empty IS NULL OR empty != 1)";

	private static final int PREVIEW_LENGTH = 512;

	/** Uid of a message that is on the device only, until the server reports its own uid. */
	private static final String LOCAL_UID_PREFIX = "K10LOCAL:";

	private final LocalStore store;
	private long id = -1;
	private String name;
	private FolderClass displayClass = FolderClass.NO_CLASS;
	private FolderClass syncClass = FolderClass.INHERITED;
	private FolderClass pushClass = FolderClass.SECOND_CLASS;
	private boolean inTopGroup;
	private boolean integrate;
	private Integer syncedUid;

	/**
	 * @param create if false, null is returned when the store has no folder of that name
	 */
	public static LocalFolder getFolder(LocalStore store, String name, boolean create) throws LocalStoreException {
		LocalFolder folder = new LocalFolder(store, name);
		return create || folder.id != -1 ? folder : null;
	}

	/**
	 * @return the folder with that id, null if there is none
	 */
	public static LocalFolder getById(LocalStore store, long id) throws LocalStoreException {
		LocalFolder folder = new LocalFolder(store, id);
		return folder.name != null ? folder : null;
	}

	public LocalFolder(LocalStore store, String name) throws LocalStoreException {
		super(store);
		this.store = store;
		this.name = name;
		load();
	}

	public LocalFolder(LocalStore store, long id) throws LocalStoreException {
		super(store);
		this.store = store;
		this.id = id;
		load();
	}

	LocalStore getStore() {
		return store;
	}

	/**
	 * @return the id of the folder row, -1 if the folder doesn't exist
	 */
	public long getId() {
		return id;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	/**
	 * Reads the folder row again; the mode (a {@link Folder.ReadMode} or {@link Folder.WriteMode})
	 * makes no difference for a local folder.
	 *
	 * @throws LocalStoreException if the folder doesn't exist
	 */
	public void open(int mode) throws LocalStoreException {
		if (!load()) {
			throw new LocalStoreException("Folder " + name + " does not exist");
		}
		connected = true;
	}

	@Override
	public boolean isOpen() {
		return connected;
	}

	@Override
	public void close() {
		connected = false;
	}

	@Override
	public boolean exists() throws LocalStoreException {
		return store.getDatabase().execute(false, new Database.Callback<Boolean>() {
			@Override
			public Boolean doWork(SQLiteDatabase db) {
				return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM folders WHERE name=?", new String[] { name }) > 0;
			}
		});
	}

	/**
	 * Adds the folder to the store if it isn't there. Its settings are the ones last saved for a
	 * folder of that name, else the defaults: the inbox is first class for display, sync and push,
	 * in the top group and in the unread search.
	 */
	@Override
	public void create() throws LocalStoreException {
		Account2 account = getAccount();
		boolean inbox = name.equalsIgnoreCase(account.getInboxFolderName());
		SharedPreferences prefs = Preferences.getInstance().getSharedPreferences();
		String prefix = prefsPrefix();
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("display_class", prefs.getString(prefix + "displayMode", (inbox ? FolderClass.FIRST_CLASS : FolderClass.NO_CLASS).name()));
		values.put("sync_class", prefs.getString(prefix + "syncMode", (inbox ? FolderClass.FIRST_CLASS : FolderClass.INHERITED).name()));
		values.put("push_class", prefs.getString(prefix + "pushMode", (inbox ? FolderClass.FIRST_CLASS : FolderClass.SECOND_CLASS).name()));
		values.put("top_group", prefs.getBoolean(prefix + "inTopGroup", inbox) ? 1 : 0);
		values.put("integrate", prefs.getBoolean(prefix + "integrate", inbox) ? 1 : 0);
		store.getDatabase().execute(true, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM folders WHERE name=?", new String[] { name }) == 0) {
					db.insertOrThrow("folders", null, values);
				}
				return null;
			}
		});
		id = -1;
		load();
	}

	@Override
	public void setLimit(final int limit) throws LocalStoreException {
		final long folderId = requireId();
		store.getDatabase().execute(false, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				ContentValues values = new ContentValues();
				values.put("visible_limit", limit);
				db.update("folders", values, "id=?", new String[] { Long.toString(folderId) });
				return null;
			}
		});
	}

	/**
	 * @return the number of messages stored, deleted ones included
	 */
	@Override
	public int getMessageCount() {
		return (int) count("SELECT COUNT(*) FROM messages WHERE folder_id=? AND (empty IS NULL OR empty != 1)");
	}

	/**
	 * @return the number of messages shown (not deleted)
	 */
	@Override
	public int getMessageTotal() throws LocalStoreException {
		return (int) count("SELECT COUNT(*) FROM messages WHERE folder_id=? AND " + SHOWN);
	}

	@Override
	public int getUnreadMessageCount() throws LocalStoreException {
		return (int) count("SELECT COUNT(*) FROM messages WHERE folder_id=? AND " + SHOWN + " AND read=0");
	}

	/**
	 * @return the size of the messages in bytes
	 */
	public long getSize() throws LocalStoreException {
		return count("SELECT COALESCE(SUM(size), 0) FROM messages WHERE folder_id=?");
	}

	/**
	 * @return the highest uid the user was notified of, null if none is recorded
	 */
	public Integer getSyncedUid() {
		return syncedUid;
	}

	public void setSyncedUid(final int uid) throws LocalStoreException {
		final long folderId = requireId();
		store.getDatabase().execute(false, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				ContentValues values = new ContentValues();
				values.put("synced_uid", uid);
				db.update("folders", values, "id=?", new String[] { Long.toString(folderId) });
				return null;
			}
		});
		syncedUid = uid;
	}

	@Override
	public EventContext getMessageByUid(String uid) throws LocalStoreException {
		List<EventContext> messages = loadMessages("uid=?", new String[] { uid });
		return messages.isEmpty() ? null : messages.get(0);
	}

	public EventContext getMessageById(long messageId) throws LocalStoreException {
		List<EventContext> messages = loadMessages("id=?", new String[] { Long.toString(messageId) });
		return messages.isEmpty() ? null : messages.get(0);
	}

	/**
	 * @return the messages shown, newest first
	 */
	public List<EventContext> getMessages() throws LocalStoreException {
		return loadMessages(SHOWN, LocalStore.EMPTY_ARGS);
	}

	/**
	 * @return the messages with these uids, in that order; uids not in the folder are left out
	 */
	public List<EventContext> getMessagesByUids(List<String> uids) throws LocalStoreException {
		List<EventContext> messages = new ArrayList<EventContext>();
		for (String uid : uids) {
			EventContext message = getMessageByUid(uid);
			if (message != null) {
				messages.add(message);
			}
		}
		return messages;
	}

	/**
	 * @return the shown messages numbered start to end (1-based, inclusive, newest first), those
	 * sent before earliestDate (if given) left out
	 */
	@Override
	public List<? extends Message> getMessagesInRange(int start, int end, Date earliestDate) throws LocalStoreException {
		List<EventContext> messages = earliestDate == null ? getMessages()
				: loadMessages(SHOWN + " AND date>=?", new String[] { Long.toString(earliestDate.getTime()) });
		int from = Math.max(0, start - 1);
		int to = Math.min(messages.size(), end);
		return from < to ? new ArrayList<EventContext>(messages.subList(from, to)) : new ArrayList<EventContext>();
	}

	@Override
	public String getUid(Message message) {
		return message.getUid();
	}

	/**
	 * @return the Message-ID of each message by its uid
	 */
	@Override
	public Map<String, String> getMessageIdMap(List<? extends Message> messages) throws LocalStoreException {
		final long folderId = requireId();
		final Map<String, String> map = new HashMap<String, String>();
		for (final Message message : messages) {
			store.getDatabase().execute(false, new Database.Callback<Void>() {
				@Override
				public Void doWork(SQLiteDatabase db) {
					Cursor cursor = db.rawQuery("SELECT message_id FROM messages WHERE folder_id=? AND uid=?",
							new String[] { Long.toString(folderId), message.getUid() });
					try {
						if (cursor.moveToFirst()) {
							map.put(message.getUid(), cursor.getString(0));
						}
					} finally {
						ActivityHelper.closeQuietly(cursor);
					}
					return null;
				}
			});
		}
		return map;
	}

	/**
	 * Envelope and flags are read with the message; BODY (or BODY_SANE, STRUCTURE) loads its
	 * parts. The listener (may be null) hears of each message done.
	 */
	@Override
	public void fetch(List<? extends Message> messages, FetchProfile fp, MessageRetrievalListener listener,
			FetchListener fetchListener) throws LocalStoreException {
		boolean body = fp.contains(FetchProfile.Item.BODY) || fp.contains(FetchProfile.Item.BODY_SANE)
				|| fp.contains(FetchProfile.Item.STRUCTURE);
		for (int i = 0; i < messages.size(); i++) {
			Message message = messages.get(i);
			if (body && message instanceof EventContext) {
				((EventContext) message).loadBody();
			}
			if (listener != null) {
				listener.messageFinished(message, i, messages.size());
			}
		}
	}

	@Override
	public void setFlags(List<? extends Message> messages, Flag[] flags, boolean value) throws LocalStoreException {
		List<Long> ids = new ArrayList<Long>();
		for (Message message : messages) {
			long messageId = idOf(message);
			if (messageId != -1) {
				ids.add(messageId);
			}
		}
		for (Flag flag : flags) {
			store.setFlags(ids, flag, value);
			for (Message message : messages) {
				message.setFlag(flag, value);
			}
		}
	}

	/**
	 * Sets the flags on all messages of the folder.
	 */
	@Override
	public void setPermanentFlags(Flag[] permanentFlags) throws LocalStoreException {
		List<Long> ids = messageIds();
		for (Flag flag : permanentFlags) {
			store.setFlags(ids, flag, true);
		}
	}

	/**
	 * Copies the messages to the local folder; each copy gets a local uid.
	 *
	 * @return the uids of the copies by the uids of the messages
	 */
	@Override
	public Map<String, String> copyMessages(List<? extends Message> msgs, Folder folder) throws LocalStoreException {
		final long destId = ((LocalFolder) folder).requireId();
		Map<String, String> uidMap = new HashMap<String, String>();
		for (Message message : msgs) {
			final long messageId = idOf(message);
			if (messageId == -1) {
				continue;
			}
			final String uid = LOCAL_UID_PREFIX + UUID.randomUUID();
			long copyId = store.getDatabase().execute(true, new Database.Callback<Long>() {
				@Override
				public Long doWork(SQLiteDatabase db) {
					db.execSQL("INSERT INTO messages (folder_id, uid, " + COPIED_COLUMNS + ") SELECT ?, ?, "
							+ COPIED_COLUMNS + " FROM messages WHERE id=?", new Object[] { destId, uid, messageId });
					return DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
				}
			});
			File source = store.getBodyFile(messageId);
			if (source.exists()) {
				InputStream in = null;
				try {
					in = new FileInputStream(source);
					writeFile(store.getBodyFile(copyId), IOUtils.toByteArray(in));
				} catch (IOException e) {
					throw new LocalStoreException("Can't copy message " + message.getUid(), e);
				} finally {
					IOUtils.closeQuietly(in);
				}
			}
			uidMap.put(message.getUid(), uid);
		}
		return uidMap;
	}

	/**
	 * Moves the messages to the local folder; each gets a local uid there.
	 *
	 * @return the new uids of the messages by their uids in this folder
	 */
	@Override
	public Map<String, String> moveMessages(List<? extends Message> msgs, Folder folder) throws LocalStoreException {
		final long destId = ((LocalFolder) folder).requireId();
		Map<String, String> uidMap = new HashMap<String, String>();
		for (Message message : msgs) {
			final long messageId = idOf(message);
			if (messageId == -1) {
				continue;
			}
			final String uid = LOCAL_UID_PREFIX + UUID.randomUUID();
			store.getDatabase().execute(false, new Database.Callback<Void>() {
				@Override
				public Void doWork(SQLiteDatabase db) {
					ContentValues values = new ContentValues();
					values.put("folder_id", destId);
					values.put("uid", uid);
					db.update("messages", values, "id=?", new String[] { Long.toString(messageId) });
					return null;
				}
			});
			uidMap.put(message.getUid(), uid);
			message.setUid(uid);
			message.setFolder(folder);
		}
		return uidMap;
	}

	/**
	 * Deletes all messages of the folder from the store.
	 */
	public void clearAllMessages() throws LocalStoreException {
		final long folderId = requireId();
		for (long messageId : messageIds()) {
			store.getBodyFile(messageId).delete();
		}
		store.getDatabase().execute(false, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				db.delete("messages", "folder_id=?", new String[] { Long.toString(folderId) });
				return null;
			}
		});
	}

	/**
	 * Stores the messages (fetched from the server or written here): envelope, flags and the
	 * message as it is, headers and parts. A message with a uid that is in the folder already
	 * replaces the stored one.
	 */
	public void appendMessages(List<? extends Message> messages) throws LocalStoreException {
		final long folderId = requireId();
		for (final Message message : messages) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				((MimeMessage) message).writeTo(out);
			} catch (IOException e) {
				throw new LocalStoreException("Can't store message " + message.getUid(), e);
			}
			final byte[] raw = out.toByteArray();
			final ContentValues values = envelopeValues(message, raw);
			values.put("folder_id", folderId);
			long messageId = store.getDatabase().execute(true, new Database.Callback<Long>() {
				@Override
				public Long doWork(SQLiteDatabase db) {
					String[] key = new String[] { Long.toString(folderId), message.getUid() };
					long messageId = DatabaseUtils.longForQuery(db,
							"SELECT COALESCE(MAX(id), -1) FROM messages WHERE folder_id=? AND uid=?", key);
					if (messageId == -1) {
						messageId = db.insertOrThrow("messages", null, values);
					} else {
						db.update("messages", values, "id=?", new String[] { Long.toString(messageId) });
					}
					ContentValues thread = new ContentValues();
					thread.put("thread_root", threadRoot(db, message, messageId));
					db.update("messages", thread, "id=?", new String[] { Long.toString(messageId) });
					return messageId;
				}
			});
			writeFile(store.getBodyFile(messageId), raw);
		}
	}

	/**
	 * Display class, sync class and push class are {@link FolderClass}es.
	 */
	@Override
	public FolderClass getFolderClass() {
		return displayClass;
	}

	public void setDisplayMode(FolderClass displayClass) {
		this.displayClass = displayClass;
	}

	public FolderClass getSyncClass() {
		return syncClass;
	}

	public void setSyncMode(FolderClass syncClass) {
		this.syncClass = syncClass;
	}

	public FolderClass getPushMode() {
		return pushClass;
	}

	public void setPushMode(FolderClass pushClass) {
		this.pushClass = pushClass;
	}

	/**
	 * @return the class the folder is synchronized as: the sync class, or the display class if
	 * the sync class is INHERITED
	 */
	@Override
	public FolderClass getEffectiveClass() {
		return syncClass == FolderClass.INHERITED ? getDisplayClass() : syncClass;
	}

	public boolean isInTopGroup() {
		return inTopGroup;
	}

	public void setInTopGroup(boolean inTopGroup) {
		this.inTopGroup = inTopGroup;
	}

	/**
	 * @return true if the folder's unread messages count in the unread search
	 */
	public boolean isIncludedInUnreadSearch() {
		return integrate;
	}

	/**
	 * Writes the settings to the store and to the editor (account uuid.folder name.setting), from
	 * where {@link #create()} takes them if the folder is made again.
	 */
	public void save(SharedPreferences.Editor editor) throws LocalStoreException {
		final long folderId = requireId();
		store.getDatabase().execute(false, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				ContentValues values = new ContentValues();
				values.put("display_class", displayClass.name());
				values.put("sync_class", syncClass.name());
				values.put("push_class", pushClass.name());
				values.put("top_group", inTopGroup ? 1 : 0);
				values.put("integrate", integrate ? 1 : 0);
				db.update("folders", values, "id=?", new String[] { Long.toString(folderId) });
				return null;
			}
		});
		String prefix = prefsPrefix();
		editor.putString(prefix + "displayMode", displayClass.name());
		editor.putString(prefix + "syncMode", syncClass.name());
		editor.putString(prefix + "pushMode", pushClass.name());
		editor.putBoolean(prefix + "inTopGroup", inTopGroup);
		editor.putBoolean(prefix + "integrate", integrate);
	}

	/**
	 * Folders sort by name.
	 */
	@Override
	public int compareTo(LocalFolder other) {
		return String.valueOf(name).compareTo(String.valueOf(other.name));
	}

	private String prefsPrefix() {
		return store.getAccountUuid() + "." + name + ".";
	}

	/**
	 * Reads the folder row, by id if known, else by name.
	 *
	 * @return false if there is none
	 */
	private boolean load() {
		return store.getDatabase().execute(false, new Database.Callback<Boolean>() {
			@Override
			public Boolean doWork(SQLiteDatabase db) {
				Cursor cursor = id != -1
						? db.rawQuery(FolderColumns.selectAllQuery() + " WHERE id=?", new String[] { Long.toString(id) })
						: db.rawQuery(FolderColumns.selectAllQuery() + " WHERE name=?", new String[] { name });
				try {
					if (!cursor.moveToFirst()) {
						return false;
					}
					id = cursor.getLong(FolderColumns.ID.ordinal());
					name = cursor.getString(FolderColumns.NAME.ordinal());
					// the folders on the device are named as on the server
					setRemoteName(name);
					displayClass = folderClass(cursor.getString(FolderColumns.DISPLAY_CLASS.ordinal()), FolderClass.NO_CLASS);
					syncClass = folderClass(cursor.getString(FolderColumns.SYNC_CLASS.ordinal()), FolderClass.INHERITED);
					pushClass = folderClass(cursor.getString(FolderColumns.PUSH_CLASS.ordinal()), FolderClass.SECOND_CLASS);
					inTopGroup = cursor.getInt(FolderColumns.TOP_GROUP.ordinal()) == 1;
					integrate = cursor.getInt(FolderColumns.INTEGRATE.ordinal()) == 1;
					syncedUid = cursor.isNull(FolderColumns.SYNCED_UID.ordinal()) ? null
							: Integer.valueOf(cursor.getInt(FolderColumns.SYNCED_UID.ordinal()));
					return true;
				} finally {
					ActivityHelper.closeQuietly(cursor);
				}
			}
		});
	}

	private static FolderClass folderClass(String value, FolderClass defaultClass) {
		try {
			return value == null ? defaultClass : FolderClass.valueOf(value);
		} catch (IllegalArgumentException e) {
			return defaultClass;
		}
	}

	/**
	 * @throws LocalStoreException if the folder doesn't exist
	 */
	private long requireId() {
		if (id == -1 && !load()) {
			throw new LocalStoreException("Folder " + name + " does not exist");
		}
		return id;
	}

	/**
	 * @param sql a query with the folder id as its one argument
	 * @return the number the query gives, 0 for none
	 */
	private long count(final String sql) {
		if (id == -1) {
			return 0;
		}
		return store.getDatabase().execute(false, new Database.Callback<Long>() {
			@Override
			public Long doWork(SQLiteDatabase db) {
				return DatabaseUtils.longForQuery(db, sql, new String[] { Long.toString(id) });
			}
		});
	}

	private List<Long> messageIds() {
		final long folderId = requireId();
		return store.getDatabase().execute(false, new Database.Callback<List<Long>>() {
			@Override
			public List<Long> doWork(SQLiteDatabase db) {
				List<Long> ids = new ArrayList<Long>();
				Cursor cursor = db.rawQuery("SELECT id FROM messages WHERE folder_id=?", new String[] { Long.toString(folderId) });
				try {
					while (cursor.moveToNext()) {
						ids.add(cursor.getLong(0));
					}
				} finally {
					ActivityHelper.closeQuietly(cursor);
				}
				return ids;
			}
		});
	}

	/**
	 * @return the id of the message (a stored one, or the one of its uid here), -1 if not stored
	 */
	private long idOf(Message message) {
		if (message instanceof EventContext) {
			return ((EventContext) message).getId();
		}
		EventContext stored = getMessageByUid(message.getUid());
		return stored != null ? stored.getId() : -1;
	}

	/**
	 * @return the messages of the folder that match, newest first
	 */
	private List<EventContext> loadMessages(final String where, final String[] whereArgs) {
		if (id == -1) {
			return new ArrayList<EventContext>();
		}
		final String[] args = new String[whereArgs.length + 1];
		args[0] = Long.toString(id);
		System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
		return store.getDatabase().execute(false, new Database.Callback<List<EventContext>>() {
			@Override
			public List<EventContext> doWork(SQLiteDatabase db) {
				List<EventContext> messages = new ArrayList<EventContext>();
				Cursor cursor = db.rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE folder_id=? AND ("
						+ where + ") ORDER BY date DESC, id DESC", args);
				try {
					while (cursor.moveToNext()) {
						messages.add(readMessage(cursor));
					}
				} finally {
					ActivityHelper.closeQuietly(cursor);
				}
				return messages;
			}
		});
	}

	/**
	 * @param cursor a row of {@link #MESSAGE_COLUMNS}
	 */
	private EventContext readMessage(Cursor cursor) {
		EventContext message = new EventContext(this, cursor.getLong(0), cursor.getString(1));
		String headers = cursor.getString(2);
		if (headers != null) {
			try {
				message.parse(new ByteArrayInputStream(headers.getBytes(HEADER_CHARSET)));
			} catch (IOException e) {
				throw new LocalStoreException("Can't read message " + message.getUid(), e);
			}
		}
		String flags = cursor.getString(3);
		if (flags != null && flags.length() > 0) {
			for (String flag : flags.split(",")) {
				try {
					message.setFlag(Flag.valueOf(flag), true);
				} catch (IllegalArgumentException e) {
					// a flag of another version of the app
				}
			}
		}
		message.setFlag(Flag.SEEN, cursor.getInt(4) == 1);
		message.setFlag(Flag.FLAGGED, cursor.getInt(5) == 1);
		message.setFlag(Flag.ANSWERED, cursor.getInt(6) == 1);
		message.setFlag(Flag.FORWARDED, cursor.getInt(7) == 1);
		message.setFlag(Flag.DELETED, cursor.getInt(8) == 1);
		if (!cursor.isNull(9)) {
			message.setInternalDate(new Date(cursor.getLong(9)));
		}
		message.setSize(cursor.getInt(10));
		return message;
	}

	/**
	 * The columns of a message to store, from its envelope, flags and content.
	 */
	private static ContentValues envelopeValues(Message message, byte[] raw) {
		ContentValues values = new ContentValues();
		values.put("uid", message.getUid());
		values.put("deleted", message.hasFlag(Flag.DELETED) ? 1 : 0);
		values.put("empty", 0);
		values.put("read", message.hasFlag(Flag.SEEN) ? 1 : 0);
		values.put("flagged", message.hasFlag(Flag.FLAGGED) ? 1 : 0);
		values.put("answered", message.hasFlag(Flag.ANSWERED) ? 1 : 0);
		values.put("forwarded", message.hasFlag(Flag.FORWARDED) ? 1 : 0);
		StringBuilder flags = new StringBuilder();
		for (Flag flag : message.getFlags()) {
			if (flag.getLabel() == null) {
				flags.append(flags.length() > 0 ? "," : "").append(flag.name());
			}
		}
		values.put("flags", flags.toString());
		Date internalDate = message.getInternalDate() != null ? message.getInternalDate() : new Date();
		Date sentDate = message.getSentDate() != null ? message.getSentDate() : internalDate;
		values.put("date", sentDate.getTime());
		values.put("internal_date", internalDate.getTime());
		values.put("subject", message.getSubject());
		values.put("sender_list", EmailAddress.serialize(message.getFrom()));
		values.put("to_list", EmailAddress.serialize(message.getRecipients(RecipientType.TO)));
		values.put("cc_list", EmailAddress.serialize(message.getRecipients(RecipientType.CC)));
		values.put("bcc_list", EmailAddress.serialize(message.getRecipients(RecipientType.BCC)));
		values.put("reply_to_list", EmailAddress.serialize(message.getReplyTo()));
		values.put("message_id", message.getMessageId());
		values.put("headers", new String(raw, 0, headerEnd(raw), HEADER_CHARSET));
		String text = EventContext.textOf(message);
		if (text != null) {
			text = text.replaceAll("\\s+", " ").trim();
			values.put("preview", text.length() > PREVIEW_LENGTH ? text.substring(0, PREVIEW_LENGTH) : text);
		}
		List<Part> attachments = new ArrayList<Part>();
		EventContext.collectAttachments(message, attachments);
		values.put("attachment_count", attachments.size());
		values.put("size", message.getSize() > 0 ? message.getSize() : raw.length);
		return values;
	}

	/**
	 * @return the thread root of the message it replies to (by In-Reply-To, else the last
	 * References entry) if that is stored, else the message's own id
	 */
	private static long threadRoot(SQLiteDatabase db, Message message, long messageId) {
		String[] inReplyTo = message.getHeader("In-Reply-To");
		String parent = inReplyTo != null && inReplyTo.length > 0 ? inReplyTo[0].trim() : null;
		if (parent == null || parent.length() == 0) {
			String[] references = message.getReferences();
			if (references != null && references.length > 0) {
				String[] ids = references[references.length - 1].trim().split("\\s+");
				parent = ids[ids.length - 1];
			}
		}
		if (parent != null && parent.length() > 0) {
			Cursor cursor = db.rawQuery("SELECT thread_root FROM messages WHERE message_id=? AND id!=? AND thread_root IS NOT NULL",
					new String[] { parent, Long.toString(messageId) });
			try {
				if (cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			} finally {
				ActivityHelper.closeQuietly(cursor);
			}
		}
		return messageId;
	}

	/**
	 * @return the length of the header block with its empty closing line
	 */
	private static int headerEnd(byte[] raw) {
		for (int i = 0; i + 3 < raw.length; i++) {
			if (raw[i] == '\r' && raw[i + 1] == '\n' && raw[i + 2] == '\r' && raw[i + 3] == '\n') {
				return i + 4;
			}
		}
		return raw.length;
	}

	private static void writeFile(File file, byte[] data) {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new LocalStoreException("Can't create the directory " + dir);
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			throw new LocalStoreException("Can't write " + file, e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}
}
