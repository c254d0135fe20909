package com.app.mail.storage;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.k10.mail.message.LocalStoreException;
import com.mail.core.storage.StorageUnavailableException;

import java.io.File;

/**
 * One SQLite database file. The work on it runs in callbacks through {@link #execute}; the file
 * is opened on first use and its tables are made by the schema callback when its version is
 * older than the wanted one.
 */
public class Database {

	/**
	 * Work on the open database.
	 */
	public interface Callback<T> {
		T doWork(SQLiteDatabase db) throws WrappedException;
	}

	/**
	 * Carries an exception out of a callback; {@link #getCause()} is the original one.
	 */
	public static class WrappedException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public WrappedException(Exception cause) {
			super(cause);
		}
	}

	private final File file;
	private final int version;
	private final Callback<Void> schema;
	private SQLiteDatabase db;

	/**
	 * @param schema makes the tables (dropping older ones) when the file's version is below version
	 */
	public Database(File file, int version, Callback<Void> schema) {
		this.file = file;
		this.version = version;
		this.schema = schema;
	}

	/**
	 * Runs the callback on the database, within one transaction if transactional is true.
	 * SQLite errors come out as {@link LocalStoreException}.
	 */
	public synchronized <T> T execute(boolean transactional, Callback<T> callback) {
		SQLiteDatabase db = open();
		try {
			if (!transactional) {
				return callback.doWork(db);
			}
			db.beginTransaction();
			try {
				T result = callback.doWork(db);
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			throw new LocalStoreException("Database error in " + file.getName(), e);
		}
	}

	public File getFile() {
		return file;
	}

	/**
	 * Closes the database and deletes its files; the next use makes a new, empty one.
	 */
	public synchronized void delete() {
		close();
		SQLiteDatabase.deleteDatabase(file);
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private SQLiteDatabase open() {
		if (db != null && db.isOpen()) {
			return db;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new StorageUnavailableException("Can't create the directory " + dir);
		}
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
		} catch (SQLException e) {
			throw new StorageUnavailableException("Can't open the database " + file + ": " + e.getMessage());
		}
		if (db.getVersion() < version) {
			boolean done = false;
			db.beginTransaction();
			try {
				schema.doWork(db);
				db.setVersion(version);
				db.setTransactionSuccessful();
				done = true;
			} finally {
				try {
					db.endTransaction();
				} finally {
					if (!done) {
						close();
					}
				}
			}
		}
		return db;
	}
}
