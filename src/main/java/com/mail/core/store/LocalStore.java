package com.mail.core.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.mail.storage.Database;
import com.app.mail.store.FolderColumns;
import com.k10.contacts.ActivityHelper;
import com.k10.core.storage.StorageProviderRegistry;
import com.k10.mail.message.Flag;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.onegravity.k10.Account2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The messages of one account on the device: an SQLite database (folders, messages) in the
 * account's storage directory, and beside it a directory with the raw message of each stored
 * message, named by its id.
 */
public class LocalStore extends Capabilities {

	public static final String[] EMPTY_ARGS = new String[0];

	private static final int DB_VERSION = 1;

	/** SQLite allows 999 arguments in one statement. */
	private static final int MAX_ARGS = 500;

	private final Database database;
	private final File bodyDir;
	private String accountKey;

	LocalStore(Account2 account) {
		super(account);
		File dir = StorageProviderRegistry.getInstance().getStorageDirectory(account.getUuid(), account.getStorageProviderId());
		bodyDir = new File(dir, account.getUuid() + ".db_bodies");
		accountKey = account.getUuid();
		database = new Database(new File(dir, account.getUuid() + ".db"), DB_VERSION, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS account");
				db.execSQL("CREATE TABLE account (uuid TEXT)");
				db.execSQL("INSERT INTO account (uuid) VALUES (?)", new Object[] { accountKey });

				db.execSQL("DROP TABLE IF EXISTS folders");
				db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, "
						+ "display_class TEXT, sync_class TEXT, push_class TEXT, top_group INTEGER DEFAULT 0, "
						+ "integrate INTEGER DEFAULT 0, synced_uid INTEGER, visible_limit INTEGER DEFAULT 0)");

				db.execSQL("DROP TABLE IF EXISTS messages");
				db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, "
						+ "deleted INTEGER DEFAULT 0, empty INTEGER DEFAULT 0, read INTEGER DEFAULT 0, "
						+ "flagged INTEGER DEFAULT 0, answered INTEGER DEFAULT 0, forwarded INTEGER DEFAULT 0, "
						+ "flags TEXT, date INTEGER, internal_date INTEGER, subject TEXT, sender_list TEXT, "
						+ "to_list TEXT, cc_list TEXT, bcc_list TEXT, reply_to_list TEXT, message_id TEXT, "
						+ "headers TEXT, preview TEXT, attachment_count INTEGER DEFAULT 0, size INTEGER DEFAULT 0, "
						+ "thread_root INTEGER)");
				db.execSQL("CREATE INDEX msg_folder_uid ON messages (folder_id, uid)");
				db.execSQL("CREATE INDEX msg_message_id ON messages (message_id)");
				db.execSQL("CREATE INDEX msg_thread_root ON messages (thread_root)");
				return null;
			}
		});
	}

	public Database getDatabase() {
		return database;
	}

	/**
	 * The uuid of the account the store belongs to; the caches key their entries by it.
	 */
	public String getAccountUuid() {
		return accountKey;
	}

	/**
	 * Records the uuid of the account the store belongs to.
	 */
	public void setAccountKey(final String uuid) throws LocalStoreException {
		database.execute(true, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				db.execSQL("DELETE FROM account");
				db.execSQL("INSERT INTO account (uuid) VALUES (?)", new Object[] { uuid });
				return null;
			}
		});
		accountKey = uuid;
	}

	/**
	 * @return the folder of that name; it need not exist yet (see {@link LocalFolder#exists()})
	 */
	public LocalFolder getFolder(String name) throws LocalStoreException {
		return new LocalFolder(this, name);
	}

	/**
	 * @param forceListAll has no meaning for the local store: all folders are listed
	 * @return the folders, sorted by name
	 */
	public List<LocalFolder> getFolders(boolean forceListAll) throws LocalStoreException {
		List<String> names = database.execute(false, new Database.Callback<List<String>>() {
			@Override
			public List<String> doWork(SQLiteDatabase db) {
				List<String> names = new ArrayList<String>();
				Cursor cursor = db.rawQuery(FolderColumns.selectAllQuery() + " ORDER BY name", EMPTY_ARGS);
				try {
					while (cursor.moveToNext()) {
						names.add(cursor.getString(FolderColumns.NAME.ordinal()));
					}
				} finally {
					ActivityHelper.closeQuietly(cursor);
				}
				return names;
			}
		});
		List<LocalFolder> folders = new ArrayList<LocalFolder>();
		for (String name : names) {
			folders.add(new LocalFolder(this, name));
		}
		return folders;
	}

	/**
	 * @param ids message ids, or message uids if useUids is set
	 * @return the messages found, with their envelope and flags
	 */
	public List<EventContext> getMessagesByIds(List<Long> ids, boolean useUids) throws LocalStoreException {
		final Map<Long, Long> folderIds = new LinkedHashMap<Long, Long>();
		query("SELECT id, folder_id FROM messages WHERE ", useUids ? "uid" : "id", ids, new RowReader() {
			@Override
			public void read(Cursor cursor) {
				folderIds.put(cursor.getLong(0), cursor.getLong(1));
			}
		});
		Map<Long, LocalFolder> folders = new HashMap<Long, LocalFolder>();
		List<EventContext> messages = new ArrayList<EventContext>();
		for (Map.Entry<Long, Long> entry : folderIds.entrySet()) {
			LocalFolder folder = folders.get(entry.getValue());
			if (folder == null) {
				folder = new LocalFolder(this, entry.getValue());
				folders.put(entry.getValue(), folder);
			}
			EventContext message = folder.getMessageById(entry.getKey());
			if (message != null) {
				messages.add(message);
			}
		}
		return messages;
	}

	/**
	 * @param ids message ids, or message uids if useUids is set
	 * @return the uids of the messages by the name of their folder
	 */
	public Map<String, List<String>> getFolderUidMap(List<Long> ids, boolean useUids) throws LocalStoreException {
		final Map<String, List<String>> map = new HashMap<String, List<String>>();
		query("SELECT folders.name, messages.uid FROM messages JOIN folders ON (folders.id=messages.folder_id) WHERE ",
				useUids ? "messages.uid" : "messages.id", ids, new RowReader() {
			@Override
			public void read(Cursor cursor) {
				List<String> uids = map.get(cursor.getString(0));
				if (uids == null) {
					uids = new ArrayList<String>();
					map.put(cursor.getString(0), uids);
				}
				uids.add(cursor.getString(1));
			}
		});
		return map;
	}

	/**
	 * Sets or clears the flag of the messages with these ids. Flags with a label (read,
	 * flagged, answered, forwarded) have a column of that name, the others are listed in the
	 * flags column; DELETED is also kept in the deleted column.
	 */
	public void setFlags(final List<Long> ids, final Flag flag, final boolean set) throws LocalStoreException {
		database.execute(true, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				String column = flag == Flag.DELETED ? "deleted" : flag.getLabel();
				for (int start = 0; start < ids.size(); start += MAX_ARGS) {
					List<Long> chunk = ids.subList(start, Math.min(ids.size(), start + MAX_ARGS));
					String[] args = toArgs(chunk);
					if (column != null) {
						ContentValues values = new ContentValues();
						values.put(column, set ? 1 : 0);
						db.update("messages", values, "id IN (" + placeholders(chunk.size()) + ")", args);
					}
					if (flag.getLabel() == null) {
						Cursor cursor = db.rawQuery("SELECT id, flags FROM messages WHERE id IN (" + placeholders(chunk.size()) + ")", args);
						try {
							while (cursor.moveToNext()) {
								Set<String> names = new LinkedHashSet<String>();
								String flags = cursor.getString(1);
								if (flags != null && flags.length() > 0) {
									names.addAll(Arrays.asList(flags.split(",")));
								}
								if (set) {
									names.add(flag.name());
								} else {
									names.remove(flag.name());
								}
								ContentValues values = new ContentValues();
								values.put("flags", join(names));
								db.update("messages", values, "id=?", new String[] { Long.toString(cursor.getLong(0)) });
							}
						} finally {
							ActivityHelper.closeQuietly(cursor);
						}
					}
				}
				return null;
			}
		});
	}

	/**
	 * Like {@link #setFlags} for the messages with these uids.
	 */
	public void setFlagsForUids(List<Long> uids, Flag flag, boolean set) throws LocalStoreException {
		final List<Long> ids = new ArrayList<Long>();
		query("SELECT id FROM messages WHERE ", "uid", uids, new RowReader() {
			@Override
			public void read(Cursor cursor) {
				ids.add(cursor.getLong(0));
			}
		});
		setFlags(ids, flag, set);
	}

	/**
	 * Frees the space of deleted data in the database file.
	 */
	public void compact() throws LocalStoreException {
		database.execute(false, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				db.execSQL("VACUUM");
				return null;
			}
		});
	}

	/**
	 * Deletes all messages; the folders and their settings stay.
	 */
	public void clear() throws LocalStoreException {
		database.execute(true, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				db.delete("messages", null, null);
				return null;
			}
		});
		deleteBodies();
	}

	/**
	 * Deletes the database and the messages; the next use makes them anew, empty.
	 */
	public void recreate() throws LocalStoreException {
		database.delete();
		deleteBodies();
	}

	/**
	 * @return the size of the store on the device in bytes: the database and the message bodies
	 */
	public long getVersion() throws LocalStoreException {
		File file = database.getFile();
		long size = file.length() + new File(file.getPath() + "-wal").length();
		File[] bodies = bodyDir.listFiles();
		for (int i = 0; bodies != null && i < bodies.length; i++) {
			size += bodies[i].length();
		}
		return size;
	}

	/**
	 * @return the file that holds the raw message with that id
	 */
	public File getBodyFile(long messageId) {
		return new File(bodyDir, Long.toString(messageId));
	}

	@Override
	public boolean supportsMove() {
		return true;
	}

	@Override
	public boolean supportsCopy() {
		return true;
	}

	private void deleteBodies() {
		File[] files = bodyDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private interface RowReader {
		void read(Cursor cursor);
	}

	/**
	 * Runs the query for the values of the column, in chunks, appending "column IN (...)".
	 */
	private void query(final String sql, final String column, final List<Long> values, final RowReader reader) {
		database.execute(false, new Database.Callback<Void>() {
			@Override
			public Void doWork(SQLiteDatabase db) {
				for (int start = 0; start < values.size(); start += MAX_ARGS) {
					List<Long> chunk = values.subList(start, Math.min(values.size(), start + MAX_ARGS));
					Cursor cursor = db.rawQuery(sql + column + " IN (" + placeholders(chunk.size()) + ")", toArgs(chunk));
					try {
						while (cursor.moveToNext()) {
							reader.read(cursor);
						}
					} finally {
						ActivityHelper.closeQuietly(cursor);
					}
				}
				return null;
			}
		});
	}

	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	private static String[] toArgs(List<Long> values) {
		String[] args = new String[values.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(values.get(i));
		}
		return args;
	}

	private static String join(Set<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(name);
		}
		return sb.toString();
	}
}
