package com.draderix.core.search;

/**
 * A message column that the search text is matched in.
 */
public enum SortColumn {
	SUBJECT("subject"),
	SENDER("sender_list");

	/**
	 * The columns searched when the criteria name none.
	 */
	public static final SortColumn[] DEFAULTS = { SUBJECT, SENDER };

	private final String columnName;

	SortColumn(String columnName) {
		this.columnName = columnName;
	}

	public final String getColumnName() {
		return columnName;
	}
}
