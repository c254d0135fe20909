/*
 * Replaces a media helper of the rich-text editor library (com.onegravity.rteditor), the maker's
 * own and served by no registry (the name is the one the app's files use).
 */
package com.onegravity.rteditor.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class a {

    private a() {
    }

    /**
     * Where the content of the URI is stored: the file path of a file URI or of a media store
     * item, otherwise the URI itself.
     */
    public static String a(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // a provider without the data column
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.toString();
    }

}
