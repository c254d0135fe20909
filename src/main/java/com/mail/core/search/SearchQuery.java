package com.mail.core.search;

import android.net.Uri;

/**
 * One content-provider query of a search: the messages URI of one account, the columns, the
 * WHERE clause with its arguments and the ORDER BY clause.
 */
public final class SearchQuery {

    public final Uri uri;
    public final String[] projection;
    public final Selection whereClause;
    public final String sortOrder;

    public SearchQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.uri = uri;
        this.projection = projection;
        this.whereClause = new Selection(selection, selectionArgs);
        this.sortOrder = sortOrder;
    }

    /**
     * A WHERE clause with ? placeholders and the values for them, in order.
     */
    public static final class Selection {

        public final String selection;
        public final String[] selectionArgs;

        public Selection(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }
    }
}
