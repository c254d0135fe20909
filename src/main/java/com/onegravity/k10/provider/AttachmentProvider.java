package com.onegravity.k10.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.app.common.mail.MessagePart;
import com.k10.contacts.AppInfo;
import com.k10.contacts.Logger;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.io.IOUtils;
import com.mail.core.local.EventContext;
import com.mail.core.message.Part;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Serves the attachments of the stored messages, read only:
 * content://com.onegravity.k10.free.attachmentprovider/&lt;account uuid&gt;/&lt;part id&gt;/RAW for the
 * content, or .../&lt;part id&gt;/THUMBNAIL/&lt;width&gt;/&lt;height&gt; for a preview (the content too;
 * the reader scales it). A part id is the message id in the upper bits and the position of the
 * attachment in the message in the lower 16 bits (see EventContext).
 */
public class AttachmentProvider extends ContentProvider {

    public static Uri createUri(Account2 account, long partId) {
        return Uri.parse(AppInfo.getAttachmentProviderUri()).buildUpon()
                .appendPath(account.getUuid()).appendPath(Long.toString(partId)).appendPath("RAW").build();
    }

    public static Uri createUri(Account2 account, long partId, int width, int height) {
        return Uri.parse(AppInfo.getAttachmentProviderUri()).buildUpon()
                .appendPath(account.getUuid()).appendPath(Long.toString(partId)).appendPath("THUMBNAIL")
                .appendPath(Integer.toString(width)).appendPath(Integer.toString(height)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * @return the attachment the uri names, null if there is none
     */
    private static MessagePart findPart(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }
        Account2 account = Preferences.getAccount(segments.get(0));
        if (account == null) {
            return null;
        }
        try {
            long partId = Long.parseLong(segments.get(1));
            List<EventContext> messages = AccountPollingHelper.getLocalStore(account)
                    .getMessagesByIds(Collections.singletonList(partId >> 16), false);
            if (messages.isEmpty()) {
                return null;
            }
            for (Part part : messages.get(0).getAttachments()) {
                if (part instanceof MessagePart && ((MessagePart) part).getPartId() == partId) {
                    return (MessagePart) part;
                }
            }
        } catch (NumberFormatException | LocalStoreException e) {
            Logger.error("K-@", "Can't find the attachment " + uri, e);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        MessagePart part = findPart(uri);
        return part != null ? part.getMimeType() : null;
    }

    /**
     * The content is copied into a file of the cache directory, which is handed out.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        MessagePart part = findPart(uri);
        if (part == null || part.getBody() == null) {
            throw new FileNotFoundException("No attachment " + uri);
        }
        File file = new File(new File(getContext().getCacheDir(), "attachments"),
                uri.getPathSegments().get(0) + "_" + uri.getPathSegments().get(1));
        file.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = part.getBody().openInputStream();
            out = new FileOutputStream(file);
            IOUtils.copy(in, out);
        } catch (IOException | LocalStoreException e) {
            throw new FileNotFoundException("Can't read the attachment " + uri + ": " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
