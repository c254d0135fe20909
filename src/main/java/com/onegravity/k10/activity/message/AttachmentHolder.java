/*
 * Keeps a pending attachment action — whether it is a download, the target directory and the
 * attachment id — so it can survive activity recreation through a Bundle. The Attachment object
 * itself is not saved; resolveAttachment looks it up again by id in a freshly parsed message.
 */
package com.onegravity.k10.activity.message;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.onegravity.k10.Account2;

import java.io.File;

final class AttachmentHolder {

    private final boolean download;
    private final Uri directory;
    private Attachment attachment;
    private long id;

    AttachmentHolder(boolean download, Attachment attachment) {
        this.download = download;
        this.directory = null;
        this.attachment = attachment;
        if (attachment != null) {
            this.id = attachment.getId();
        }
    }


    /**
     * Used for downloads into a chosen place: a directory path wins over a DocumentFile and
     * becomes a file URI. The attachment stays null until resolveAttachment runs.
     */
    AttachmentHolder(String directory, DocumentFile outputDir, long attachmentId) {
        this.download = true;
        this.directory = directory != null ? Uri.fromFile(new File(directory)) : outputDir != null ? outputDir.getUri() : null;
        this.id = attachmentId;
    }


    /**
     * Load an attachment with the given id
     */
    final void resolveAttachment(Message message, Account2 account, Attachment.AttachmentListener callback) {
        try {
            // On a lookup failure or no match the attachment is left or set null; the stored id is
            // kept, so a later call can retry.
            attachment = Attachment.findAttachment(message, account, callback, id);
        } catch (LocalStoreException e) {
            // nothing to do
        }
    }

    /**
     * Keys must match saveState; a missing id reads as 0 and a missing directory as null.
     */
    AttachmentHolder(Bundle savedInstanceState) {
        download = savedInstanceState.getBoolean("AttachmentHolder.mIsDownload");
        String directoryUri = savedInstanceState.getString("AttachmentHolder.mDirectory");
        directory = (directoryUri != null) ? Uri.parse(directoryUri) : null;
        id = savedInstanceState.getLong("AttachmentHolder.mAttachment.Id");
    }

    final void saveState(Bundle outState) {
        outState.putBoolean("AttachmentHolder.mIsDownload", download);
        if (directory != null) {
            outState.putString("AttachmentHolder.mDirectory", directory.toString());
        }
        // The id is stored whether or not the attachment has been resolved yet.
        outState.putLong("AttachmentHolder.mAttachment.Id", attachment != null ? attachment.getId() : id);
    }


    final boolean hasAttachment() {
        return this.attachment != null;
    }

    final boolean isDownload() {
        return download;
    }

    final Uri getDirectory() {
        return directory;
    }

    final long getId() {
        return id;
    }

    final Attachment getAttachment() {
        return attachment;
    }
}
