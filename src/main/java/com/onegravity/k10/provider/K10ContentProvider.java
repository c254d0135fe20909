package com.onegravity.k10.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.app.mail.storage.Database;
import com.k10.contacts.AppInfo;
import com.k10.contacts.Logger;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.provider.MessageColumn;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the messages of the accounts' local stores to the message lists:
 * <ul>
 * <li>account/&lt;uuid&gt;/messages: the messages, one row each;</li>
 * <li>account/&lt;uuid&gt;/messages/threaded: one row per thread, its newest message, with the
 * number of messages of the thread;</li>
 * <li>account/&lt;uuid&gt;/thread/&lt;id&gt;: the messages of the thread with that root id.</li>
 * </ul>
 * The columns are those of {@link MessageColumn} (by their names), and an _id column comes last.
 * Selection and sort order are SQL on the message columns and folder_name. Read only.
 */
public class K10ContentProvider extends ContentProvider {

    private static final int MESSAGES = 1;
    private static final int MESSAGES_THREADED = 2;
    private static final int THREAD = 3;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = AppInfo.getContentAuthority(true);
        uriMatcher.addURI(authority, "account/*/messages", MESSAGES);
        uriMatcher.addURI(authority, "account/*/messages/threaded", MESSAGES_THREADED);
        uriMatcher.addURI(authority, "account/*/thread/#", THREAD);
    }

    /**
     * The stored messages with the name of their folder and the account's uuid (the first
     * argument).
     */
    private static final String MESSAGE_ROWS = "SELECT messages.*, folders.name AS folder_name, ? AS account_uuid "
            + "FROM messages JOIN folders ON (folders.id = messages.folder_id)";

    public static Uri getContentUri() {
        return Uri.parse("content://" + AppInfo.getContentAuthority(true));
    }

    /**
     * The authority of the app's own (not exported) uris.
     */
    public static Uri getSecondaryContentUri() {
        return Uri.parse("content://" + AppInfo.getContentAuthority(false));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> segments = uri.getPathSegments();
        Account2 account = Preferences.getAccount(segments.get(1));
        if (account == null) {
            Logger.warn("K-@", "No account for " + uri);
            return null;
        }

        boolean threaded = match == MESSAGES_THREADED;
        String columns = columns(projection != null ? projection
                : threaded ? MessageColumn.threadedProjection() : MessageColumn.projection(), threaded);

        final List<String> args = new ArrayList<String>();
        args.add(account.getUuid());
        String where = selection != null && selection.length() > 0 ? selection : "1";
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        if (match == THREAD) {
            where = "(" + where + ") AND thread_root = ?";
            args.add(segments.get(3));
        }

        final StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(", id AS _id FROM (");
        if (threaded) {
            // SQLite takes the bare columns of a group from the row with the MAX(): the newest message
            sql.append("SELECT *, COUNT(*) AS thread_count, MAX(date) FROM (").append(MESSAGE_ROWS)
                    .append(") WHERE ").append(where).append(" GROUP BY COALESCE(thread_root, id))");
        } else {
            sql.append(MESSAGE_ROWS).append(") WHERE ").append(where);
        }
        if (sortOrder != null && sortOrder.length() > 0) {
            sql.append(" ORDER BY ").append(sortOrder);
        }

        try {
            Database database = AccountPollingHelper.getLocalStore(account).getDatabase();
            Cursor cursor = database.execute(false, new Database.Callback<Cursor>() {
                @Override
                public Cursor doWork(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
                    // fills the window now, while the database is at hand
                    cursor.getCount();
                    return cursor;
                }
            });
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (LocalStoreException e) {
            Logger.error("K-@", "Couldn't query " + uri, e);
            return null;
        }
    }

    /**
     * The column list of the projection; only the names of MessageColumn are allowed
     * (thread_count only for threads).
     */
    private static String columns(String[] projection, boolean threaded) {
        StringBuilder columns = new StringBuilder();
        for (String name : projection) {
            MessageColumn column = MessageColumn.forName(name);
            if (column == null || (column == MessageColumn.THREAD_COUNT && !threaded)) {
                throw new IllegalArgumentException("Unknown column " + name);
            }
            columns.append(columns.length() > 0 ? ", " : "").append(column.getColumnName());
        }
        return columns.toString();
    }

    @Override
    public String getType(Uri uri) {
        return uriMatcher.match(uri) == THREAD || uriMatcher.match(uri) == MESSAGES_THREADED
                ? "vnd.android.cursor.dir/vnd.k10.thread" : "vnd.android.cursor.dir/vnd.k10.message";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The messages are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The messages are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The messages are read only");
    }
}
