package com.app.mail.store;

import java.util.Locale;

/**
 * The columns of the folders table of a local store, in the order {@link #selectAllQuery()}
 * returns them: a column's ordinal is its index in the cursor.
 */
public enum FolderColumns {
	ID,
	NAME,
	DISPLAY_CLASS,
	SYNC_CLASS,
	PUSH_CLASS,
	TOP_GROUP,
	INTEGRATE,
	SYNCED_UID,
	VISIBLE_LIMIT;

	/**
	 * Selects all columns of all folders; a WHERE or ORDER BY clause may be appended.
	 */
	public static String selectAllQuery() {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (FolderColumns column : values()) {
			if (column.ordinal() > 0) {
				sql.append(", ");
			}
			sql.append(column.name().toLowerCase(Locale.US));
		}
		return sql.append(" FROM folders").toString();
	}
}
