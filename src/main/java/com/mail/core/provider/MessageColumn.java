package com.mail.core.provider;

/**
 * The columns of the message rows the content provider serves, in the order of the cursor: a
 * column's index in the cursor is its ordinal(). THREAD_COUNT comes last and only with the
 * threaded projection.
 */
public enum MessageColumn {
    ID("id"),
    UID("uid"),
    INTERNAL_DATE("internal_date"),
    SUBJECT("subject"),
    DATE("date"),
    SENDER_LIST("sender_list"),
    TO_LIST("to_list"),
    FOLDER_ID("folder_id"),
    FOLDER_NAME("folder_name"),
    ACCOUNT_UUID("account_uuid"),
    READ("read"),
    FLAGGED("flagged"),
    ANSWERED("answered"),
    FORWARDED("forwarded"),
    ATTACHMENT_COUNT("attachment_count"),
    PREVIEW("preview"),
    THREAD_ROOT_COLUMN("thread_root"),
    THREAD_COUNT("thread_count");

    private final String columnName;

    MessageColumn(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * The column names of an unthreaded list: every column but THREAD_COUNT.
     */
    public static String[] projection() {
        MessageColumn[] columns = values();
        String[] names = new String[columns.length - 1];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns[i].columnName;
        }
        return names;
    }

    /**
     * The column names of a threaded list (one row per thread): every column.
     */
    public static String[] threadedProjection() {
        MessageColumn[] columns = values();
        String[] names = new String[columns.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns[i].columnName;
        }
        return names;
    }

    /**
     * @return the column of that name, or null
     */
    public static MessageColumn forName(String name) {
        for (MessageColumn column : values()) {
            if (column.columnName.equals(name)) {
                return column;
            }
        }
        return null;
    }
}
