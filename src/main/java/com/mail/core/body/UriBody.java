/*
 * Serves message content from a content URI through the application's content resolver; each open
 * or write asks the resolver for a fresh stream, which writeTo copies to the output and then
 * closes, leaving the output open.
 */
package com.mail.core.body;

import android.net.Uri;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.MessageBody;
import com.mail.core.io.IOUtils;
import com.onegravity.k10.K10Application;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body whose content a content provider serves under a URI.
 */
public class UriBody implements MessageBody {

    private final Uri uri;

    public UriBody(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public InputStream openInputStream() throws LocalStoreException {
        InputStream in;
        try {
            in = K10Application.getAppContext().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            in = null;
        }
        // A null stream and a FileNotFoundException from the resolver both end here as a
        // LocalStoreException, so callers never get a null stream and see one failure type.
        if (in == null) throw new LocalStoreException("No content for " + uri);
        return in;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, LocalStoreException {
        InputStream in = openInputStream();
        try {
            IOUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The content keeps its URI; the part's headers carry the name the recipient sees.
     */
    @Override
    public void setName(String name) {
    }
}
