/*
 * Wraps one attachment part of a mail message so the message view can list, open and save it,
 * decrypting parts of type application/pgp-encrypted through an OpenPGP service. listAttachments
 * and findAttachment walk the message's multipart tree depth-first, and each qualifying leaf
 * becomes an Attachment with its name, type, size, owning message and account filled in. Encrypted
 * attachments also get a service connection for the account's OpenPGP provider. open and save
 * either use the AttachmentProvider URI directly or hand the raw body to decryptAndSave. That call
 * streams it through OpenPgpApi asynchronously, and OpenPgpCallback then opens the output, reports
 * where it was saved, or launches a user-interaction screen. The result of that screen comes back
 * through onActivityResult, which runs decryptAndSave again.
 */
package com.onegravity.k10.activity.message;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.mail.core.io.FileNameUtils;
import com.mail.core.io.IOUtils;
import com.mail.core.message.BodyPart;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.message.Multipart;
import com.mail.core.message.Part;
import com.mail.core.mime.HeaderDecoder;
import com.mail.core.mime.MimeUtility;
import com.app.common.mail.MessagePart;
import com.k10.core.ui.Toaster;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.FolderPicker;
import com.k10.contacts.Logger;
import com.mail.core.util.MimeTypes;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.provider.AttachmentProvider;
import com.onegravity.k10.util.crypto.PgpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.openintents.openpgp.OpenPgpError;
import org.openintents.openpgp.util.OpenPgpApi;
import org.openintents.openpgp.util.OpenPgpServiceConnection;

public final class Attachment {

    /**
     * Request code for the user-interaction screen launched by OpenPgpCallback; onActivityResult
     * only handles results carrying this code.
     */
    private static final int REQUEST_CODE_DECRYPT_VERIFY = 61;

    /**
     * Zero-based order in which collectAttachments found this attachment; it is part of getId, so
     * ids stay the same only while the message yields its parts in the same order.
     */
    private int position;


    private MessagePart mPart;
    private Message mMessage;
    private Account2 mAccount;

    public final MessagePart getPart() {
        return mPart;
    }

    public final Message getMessage() {
        return mMessage;
    }

    public final Account2 getAccount() {
        return mAccount;
    }


    private String mMimeType;
    private String mFileName;
    private long mSize;


    private AttachmentListener mCallback;
    /**
     * Holds the account's OpenPGP provider id, not a key id; it decides which provider connection
     * is fetched for encrypted parts.
     */
    private String mKeyId;
    /**
     * Set only for encrypted parts whose account names a provider; while it is null or unbound,
     * decryptAndSave returns without doing anything.
     */
    private OpenPgpServiceConnection openPgpHelper;
    private OpenPgpApi mOpenPgpService;

    public final String getMimeType() {
        return mMimeType;
    }

    public final String getFileName() {
        return mFileName;
    }

    public final long getSize() {
        return mSize;
    }

    /**
     * Joins the position and file name (null counts as empty) and hashes the string, widening the
     * int hash to long; for example position 2 with "report.pdf" hashes "2report.pdf". Listing the
     * same message again rebuilds the same ids, which findAttachment and AttachmentHolder depend
     * on.
     */
    public final long getId() {
        return new StringBuilder().append(position).append(mFileName != null ? mFileName : "").toString().hashCode();
    }

    /**
     * All notify methods are no-ops when the attachment was listed without a listener.
     */
    public final void notifyAdded() {
        if (mCallback != null)
            mCallback.onAdded(this);
    }

    public final void notifyRemoved() {
        if (mCallback != null)
            mCallback.onRemoved(this);
    }

    public final void notifyDownloadStarted() {
        // notify the attachment list view that we're starting to download
        // the attachment
        if (mCallback != null)
            mCallback.onDownloadRequested(this, true);
    }

    public final void notifyUpdated() {
        if (mCallback != null)
            mCallback.onChanged();
    }


    /**
     * A null directory tells decryptAndSave to write into the external cache and open the result;
     * plain parts go to a viewer straight from the content provider URI built from account and
     * part id.
     */
    public final void open(Activity activity) {
        if (isPgpEncrypted()) {
            decryptAndSave(activity, null);
        } else {
            Uri uri = AttachmentProvider.createUri(mAccount, mPart.getPartId());
            openWithViewer(activity, uri, mFileName, mMimeType);
        }
    }


    public final void save(Activity activity, Uri targetDirectory) {
        // With no target given, the app's default attachment path is used.
        if (targetDirectory == null) {
            targetDirectory = Uri.parse(K10Application.getAttachmentDefaultPath());
        }
        if (!isPgpEncrypted()) {
            final Context context = K10Application.getAppContext();
            InputStream input = null;
            OutputStream outputStream = null;
            try {
                final Uri uri = AttachmentProvider.createUri(mAccount, mPart.getPartId());
                input = context.getContentResolver().openInputStream(uri);
                String name = ActivityHelper.sanitizeFileName(mFileName);

                // When the target resolves to a DocumentFile the copy goes through the content
                // resolver; otherwise the URI's path is treated as a plain file-system directory.
                DocumentFile outputDir = FolderPicker.getDirectoryFromUri(targetDirectory);
                String outputPath = null;
                if (outputDir != null) {
                    DocumentFile file = ActivityHelper.createDocument(outputDir, name);
                    outputStream = context.getContentResolver().openOutputStream(file.getUri());
                    // In the document branch only the file name is reported, while the file branch
                    // reports the absolute path; the same string feeds the toast and the media
                    // scanner.
                    outputPath = file.getName();
                } else {
                    File outputFile = ActivityHelper.createFile(new File(targetDirectory.getPath()), name);
                    outputStream = new FileOutputStream(outputFile);
                    outputPath = outputFile.getAbsolutePath();
                }
                IOUtils.copy(input, outputStream);
                Toaster.makeText(context, String.format(context.getString(R.string.message_view_status_attachment_saved), outputPath), Toast.LENGTH_LONG).show();
                // Scanning the saved file makes it visible to media-aware apps.
                MediaScannerConnection.scanFile(context, new String[]{outputPath}, null, null);
            } catch (IOException e) {
                Logger.error("K-@", "Error saving attachment", e);
                Toaster.makeText(context, context.getString(R.string.message_view_status_attachment_not_saved) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // Both streams are closed on every outcome; either may still be null if opening
                // failed.
                ActivityHelper.closeQuietly(input);
                ActivityHelper.closeQuietly(outputStream);
            }

        } else {
            decryptAndSave(activity, targetDirectory);
        }
    }


    /**
     * The read-permission flag lets the viewer read a content URI it does not own. Checking
     * resolveActivity first turns "no app can open this type" into a toast naming the file and
     * type, instead of a failed startActivity.
     */
    private static void openWithViewer(Activity activity, Uri uri, String filename, String contentType) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, contentType); // File is attached with content type of attachment.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toaster.makeText(activity, activity.getString(R.string.message_view_no_viewer, filename + " (" + contentType + ")"), Toast.LENGTH_LONG).show();
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * A null uri means open after decrypting; otherwise the output is saved in that directory. The
     * output name is the sanitized file name with its extension removed.
     */
    private void decryptAndSave(final Activity activity, Uri uri) {
        if (openPgpHelper == null || !openPgpHelper.isBound()) {
            return;
        }

        final boolean openAfterDecrypt = uri == null;

        Intent dcIntent = new Intent(OpenPgpApi.ACTION_DECRYPT_VERIFY);

        // The requested output is ASCII-armored, and the account name comes from the identity the
        // message belongs to.
        dcIntent.putExtra(OpenPgpApi.EXTRA_REQUEST_ASCII_ARMOR, true);
        dcIntent.putExtra("account_name", PgpHelper.formatAddress(Identity.getIdentity(mAccount, mMessage)));

        if (uri != null) {
            // onActivityResult reads "directory" back from the result data, so the retry after
            // user interaction targets the same place.
            dcIntent.putExtra("directory", uri.toString());
        }

        String filename = ActivityHelper.sanitizeFileName(mFileName);
        filename = FileNameUtils.removeExtension(filename);

        Uri filepath;
        OutputStream os;
        FileOutputStream fos = null;
        DocumentFile outputDir = null;
        // If the output cannot be created, the error is logged and decryption is abandoned before
        // the body is read.
        try {
            outputDir = FolderPicker.getDirectoryFromUri(uri);
            if (outputDir != null) {
                DocumentFile file = ActivityHelper.createDocument(outputDir, filename);
                filepath = file.getUri();
                os = activity.getContentResolver().openOutputStream(filepath);
            } else {
                // With no target directory the decrypted file is written to the app's external
                // cache, from which open shows it.
                File outputFile = ActivityHelper.createFile(uri == null ? K10Application.getAppContext().getExternalCacheDir() : new File(uri.getPath()), filename);
                fos = new FileOutputStream(outputFile);
                os = fos;
                filepath = Uri.fromFile(outputFile);
            }
        } catch (IOException e) {
            Logger.error("K-@", e.getMessage(), e);
            ActivityHelper.closeQuietly(fos);
            return;
        }

        InputStream is;
        // If the body cannot be opened, the output stream opened above is closed and decryption is
        // abandoned.
        try {
            is = mPart.getBody().openInputStream();
        } catch (LocalStoreException e) {
            Logger.error("K-@", "MessagingException.", e);
            ActivityHelper.closeQuietly(os);
            return;
        }

        OpenPgpCallback openPgpCallback = new OpenPgpCallback(activity, openAfterDecrypt, filepath, filename);

        // A fresh API object wraps the currently bound service for every request; executeApiAsync
        // copies is through the service into os and reports to the callback.
        mOpenPgpService = new OpenPgpApi(K10Application.getAppContext(), openPgpHelper.getService());

        mOpenPgpService.executeApiAsync(dcIntent, is, os, openPgpCallback);
    }


    /**
     * Returns true only for REQUEST_CODE_DECRYPT_VERIFY, so the caller can tell whether the result
     * was consumed. On RESULT_OK it retries decryption; an empty directory extra becomes null and
     * switches to open mode. Any other result code shows the OpenPGP error toast.
     */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DECRYPT_VERIFY) {
            if (resultCode == Activity.RESULT_OK) {
                String directory = data.getStringExtra("directory");
                Uri targetDirectory = StringUtils.isEmpty(directory) ? null : Uri.parse(directory);

                decryptAndSave(activity, targetDirectory);
            } else {
                Toaster.makeText(activity, K10Application.getResourceString(R.string.openpgp_error), Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attachments come back in depth-first order of the MIME tree, with positions 0, 1, 2 and so
     * on.
     */
    public static List<Attachment> listAttachments(Message message, Account2 account, AttachmentListener callback) {
        List<Attachment> attachments = new ArrayList<>();
        collectAttachments(message, message, account, attachments, callback);
        return attachments;
    }

    /**
     * Rebuilds the whole list and returns the first attachment whose getId matches, or null when
     * none does.
     */
    public static Attachment findAttachment(Message message, Account2 account, AttachmentListener callback, long attachmentId) throws LocalStoreException {
        List<Attachment> attachments = new ArrayList<>();
        collectAttachments(message, message, account, attachments, callback);
        for (Attachment attachment : attachments) {
            if (attachment.getId() == attachmentId) return attachment;
        }
        return null;
    }


    // fill attachment list
    private static void collectAttachments(Part part, Message mMessage, Account2 mAccount, List<Attachment> attachments, AttachmentListener callback) {
        // Multipart bodies are walked recursively; among leaves, only MessagePart instances that
        // MimeUtility accepts as attachments are kept.
        if (part.getBody() instanceof Multipart) {
            for (BodyPart bp : ((Multipart) part.getBody()).getBodyParts()) {
                collectAttachments(bp, mMessage, mAccount, attachments, callback);
            }
        } else if (part instanceof MessagePart) {
            if (MimeUtility.isAttachment(part)) {
                Attachment attachment = new Attachment();

                // The list size before adding gives consecutive positions in discovery order.
                attachment.position = attachments.size();
                attachment.mPart = (MessagePart) part;
                attachment.mAccount = mAccount;
                attachment.mMessage = mMessage;

                // This decoded Content-Type is used only to find the name parameter; it is
                // replaced further down.
                attachment.mMimeType = HeaderDecoder.decode(attachment.mPart.getContentType(), null);
                String contentDisposition = HeaderDecoder.decode(attachment.mPart.getDisposition(), null);

                // The name comes from the Content-Type "name" parameter, else the disposition
                // "filename" parameter, else "noname" plus the type's extension, such as
                // "noname.pdf", or just "noname" when no extension is known.
                attachment.mFileName = MimeUtility.getHeaderParameter(attachment.mMimeType, "name");
                if (attachment.mFileName == null)
                    attachment.mFileName = MimeUtility.getHeaderParameter(contentDisposition, "filename");
                if (attachment.mFileName == null) {
                    String extension = MimeTypes.getExtension(attachment.mMimeType);
                    attachment.mFileName = "noname" + ((extension != null) ? "." + extension : "");
                }

                // The size is taken from the disposition "size" parameter; if it is absent,
                // unparsable or beyond int range, mSize stays 0.
                String size = MimeUtility.getHeaderParameter(contentDisposition, "size");
                if (size != null) {
                    try {
                        attachment.mSize = Integer.parseInt(size);
                    } catch (NumberFormatException e) {
                        // Ignore
                    }
                }

                // The final type is resolved from the part's MIME type and the chosen file name,
                // so isPgpEncrypted below tests this value, not the raw header.
                attachment.mMimeType = MimeTypes.getMimeType(attachment.mPart.getMimeType(), attachment.mFileName);

                // Store the attachment so that we can allow saving it
                // later
                attachment.mCallback = callback;
                attachments.add(attachment);

                attachment.mKeyId = mAccount.getOpenPgpProvider();

                // Connections are fetched only for encrypted parts, and only when the account has
                // a provider configured.
                if (attachment.isPgpEncrypted() && !StringUtils.isEmpty(attachment.mKeyId)) {
                    attachment.openPgpHelper = PgpHelper.getProvider(attachment.mKeyId);
                }

            }
        }
    }

    /**
     * A case-insensitive exact match against the resolved type; types with parameters or any other
     * PGP type do not count.
     */
    private boolean isPgpEncrypted() {
        return "application/pgp-encrypted".equalsIgnoreCase(mMimeType);
    }


    /**
     * Lets the attachment list react to additions, removals, changes and download requests.
     */
    public interface AttachmentListener {
        void onAdded(Attachment attachment);

        void onChanged();

        void onRemoved(Attachment attachment);

        void onDownloadRequested(Attachment attachment, boolean ignored);
    }


    /**
     * Carries the per-request output target and mode, and reaches the outer attachment for its
     * MIME type.
     */
    private final class OpenPgpCallback implements OpenPgpApi.IOpenPgpCallback {
        private final Activity activity;
        private final boolean openAfterDecrypt;
        private final Uri outputUri;
        private final String outputName;


        OpenPgpCallback(Activity activity, boolean openAfterDecrypt, Uri outputUri, String outputName) {
            this.activity = activity;
            this.openAfterDecrypt = openAfterDecrypt;
            this.outputUri = outputUri;
            this.outputName = outputName;
        }

        @Override
        public final void onReturn(Intent result) {
            final Context context = K10Application.getAppContext();
            // A result with no code is treated as an error.
            switch (result.getIntExtra(OpenPgpApi.RESULT_CODE, OpenPgpApi.RESULT_CODE_ERROR)) {
                case OpenPgpApi.RESULT_CODE_SUCCESS: {
                    // In open mode the viewer gets a type derived from the attachment's type and
                    // the output name; in save mode the saved location is reported and handed to
                    // the media scanner.
                    if (openAfterDecrypt) {
                        String contentType = MimeTypes.getMimeType(Attachment.this.mMimeType, outputName);
                        openWithViewer(activity, outputUri, outputName, contentType);
                    } else {
                        String savedAt = com.onegravity.rteditor.media.a.a(context, outputUri);
                        Toaster.makeText(context, String.format(context.getString(R.string.message_view_status_attachment_saved), savedAt), Toast.LENGTH_LONG).show();
                        MediaScannerConnection.scanFile(context, new String[]{savedAt}, null, null);
                    }
                    break;
                }

                // The provider needs user input, such as a passphrase. Its screen is started for
                // result under REQUEST_CODE_DECRYPT_VERIFY, which onActivityResult matches before
                // decrypting again.
                case OpenPgpApi.RESULT_CODE_USER_INTERACTION_REQUIRED: {
                    PendingIntent pi = result.getParcelableExtra(OpenPgpApi.RESULT_INTENT);
                    try {
                        activity.startIntentSenderForResult(pi.getIntentSender(), REQUEST_CODE_DECRYPT_VERIFY, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.error("K-@", "SendIntentException", e);
                    }
                    break;
                }

                case OpenPgpApi.RESULT_CODE_ERROR: {
                    final OpenPgpError error = result.getParcelableExtra(OpenPgpApi.RESULT_ERROR);
                    // The toast is posted to the UI thread, and the provider's message is appended
                    // only when it has one.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            String errorText = context.getString(R.string.openpgp_error)
                                    + (error.getMessage() == null ? "" : (": " + error.getMessage()));
                            Toaster.makeText(context, errorText, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
            }
        }

    }
}
