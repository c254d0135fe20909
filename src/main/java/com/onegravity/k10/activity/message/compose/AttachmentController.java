/*
 * Keeps the list of files attached to a message being composed, one row per file in a
 * LinearLayout. Attachments come from picker results, share intents, restored state or the parts
 * of an existing message. Each one goes through addAttachment, which reads its name, size and
 * type, adds a row tagged with an AttachmentItem and starts a background copy into the cache
 * directory. The rows are the only record of attachments: saveState, hasAttachments and
 * buildMimeParts all read the layout's children and their tags. attachTo blocks on each item's
 * latch for up to 10 seconds, so it should run after the copies have had time to finish.
 */
package com.onegravity.k10.activity.message.compose;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.core.body.FileBody;
import com.mail.core.body.TextFileBody;
import com.mail.core.body.UriBody;
import com.mail.core.codec.ParameterEncoder;
import com.mail.core.io.IOUtils;
import com.mail.core.message.BodyPart;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.MessageBody;
import com.mail.core.message.Multipart;
import com.mail.core.message.Part;
import com.mail.core.mime.HeaderDecoder;
import com.mail.core.mime.MimeBodyPart;
import com.mail.core.mime.MimeUtility;
import com.mail.core.mime.MimeMultipart;
import com.mail.core.text.TextTypes;
import com.k10.core.ui.Toaster;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.mail.core.util.MimeTypes;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Identity;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.K10Activity;
import com.onegravity.k10.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AttachmentController extends ComposeSection {
    /**
     * Holds one child view per attachment, and each view's tag is its AttachmentItem; adding or
     * removing a row is the only way the attachment set changes.
     */
    private LinearLayout attachmentsLayout;

    @Override
    public final void setup(final MessageComposeActivity.Action action, final Bundle savedInstanceState, K10Activity activity,
                            ViewGroup container, Account2 account, Identity identity, com.onegravity.rteditor.f editor,
                            int cursorPosition, boolean isIntentProcessed) {
        super.setup(action, savedInstanceState, activity, container, account,
                identity, editor, cursorPosition, isIntentProcessed);

        // The container must hold a LinearLayout with id attachments, or later calls on this field
        // fail.
        attachmentsLayout = (LinearLayout)container.findViewById(R.id.attachments);

        // On restore, rows are rebuilt from the saved URIs alone, so each file's metadata is
        // queried again and its content is copied to the cache anew.
        if (savedInstanceState != null) {
            ArrayList<Parcelable> attachments = savedInstanceState.getParcelableArrayList("attachments");
            // Clearing first keeps rows that are already in the layout from being listed twice.
            attachmentsLayout.removeAllViews();
            for (Parcelable uri : attachments) {
                addAttachment((Uri) uri, null);
            }
        }
    }

    @Override
    public final void saveState(final Bundle outState) {
        super.saveState(outState);

        // Only each row's URI is saved; name, size, type and cache path are all derived again when
        // addAttachment runs on restore.
        ArrayList<Uri> attachmentUris = new ArrayList<Uri>();
        int childCount = attachmentsLayout.getChildCount();
        for (int i = 0; i < childCount; ++i)  {
            View view = attachmentsLayout.getChildAt(i);
            AttachmentItem attachment =  (AttachmentItem)view.getTag();
            attachmentUris.add(attachment.uri);
        }

        outState.putParcelableArrayList("attachments", attachmentUris);
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isValid = true;

        // Request code 1 is the system content picker and 2 is the file manager pick action, both
        // started by openFilePicker; any other code returns false and counts as not handled.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // On KitKat or later the picker allows multiple selection, so the result may
                    // hold several URIs in its ClipData.
                    if (ActivityHelper.isKitKatOrLater()) {
                        addFromClipData(data);
                    } else {
                        addAttachment(data.getData(), null);
                    }
                }

                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // The file manager returns plain file paths, and each one is turned into a
                    // file URI.
                    String[] filePaths = data.getStringArrayExtra("org.openintents.result.PICK_FILES_K10");
                    for (String filePath : filePaths) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        addAttachment(uri, null);
                    }
                }

                break;
            }
            default: {
                isValid = false;
            }
        }

        return isValid;
    }

    public final void addAttachmentsFromIntent(Intent intent, String action) {
        // The intent's single MIME type is passed along for every stream, where addAttachment uses
        // it only as a fallback.
        String type = intent.getType();

        // ACTION_SEND carries one stream; any other action is read as a list of streams.
        if (Intent.ACTION_SEND.equals(action)) {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // A file URI that points into this app's own data directory is skipped, so a share
            // intent cannot put the app's private files into the message.
            if (stream != null && !isInAppDataDir(stream)) {
                addAttachment(stream, type);
            }
        } else {
            List<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                for (Parcelable parcelable : list) {
                    Uri stream = (Uri)parcelable;
                    if (stream != null && !isInAppDataDir(stream)) {
                        addAttachment(stream, type);
                    }
                }
            }
        }
    }

    private boolean isInAppDataDir(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            // Adding the separator keeps a sibling such as /data/data/pkgx from matching the data
            // directory /data/data/pkg.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so its URI is dropped.
            return true;
        }
    }

    public final boolean hasAttachments() {
        return attachmentsLayout.getChildCount() > 0;
    }

    /**
     * opens the file picker to choose an attacment
     */
    @SuppressLint("InlinedApi")
    public final void openFilePicker(final String mime_type) {
        // The warning does not stop the picker, which opens afterwards in either case.
        if (account.usesEncryption()) {
            Toaster.makeText(activity,
                    R.string.attachment_encryption_unsupported,
                    Toast.LENGTH_LONG).show();
        }

        boolean openTheFilePickerAction = true;

        // The system picker is tried first unless the setting asks for an external file manager,
        // and the file manager action is also used when no app handles GET_CONTENT.
        if (!K10Application.useExternalFileManager()) {
            // Use the android file picker action (supports multi-selection)
            Intent i = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(mime_type)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    .putExtra("org.openintents.extra.TITLE", K10Application.getResourceString(R.string.add_attachment_action));
            if (K10Application.isIntentAvailable(i)) {
                activity.startActivityForResult(Intent.createChooser(i, null), 1);
                openTheFilePickerAction = false;
            }
        }

        if (openTheFilePickerAction) {
            // Use the OIFileManager file picker action
            Intent i = new Intent("org.openintents.action.PICK_FILES_K10")
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType(mime_type)
                    .putExtra("org.openintents.extra.TITLE", K10Application.getResourceString(R.string.add_attachment_action))
                    .putExtra("org.openintents.extra.THEME", K10Application.getAppTheme().isDark() ? "Theme.Dark" : "Theme.Light");
            activity.startActivityForResult(i, 2);
        }
    }

    /**
     * Creates attachments from the provided part
     *
     * @param part
     * @return false in case the part could not be converted to an attachment successfully
     */
    public final boolean attachFromPart(Part part) {
        // Parts that are skipped count as success, so the result turns false only when a named,
        // non-inline part lacks a URI body.
        boolean isAttachmentFromPart = true;

        if (part.getBody() instanceof Multipart) {
            // Handle each body part of a multipart
            for (BodyPart bp : ((Multipart)part.getBody()).getBodyParts()) {
                // The child is processed before the && is evaluated, so every sibling is still
                // handled after a failure.
                boolean success = attachFromPart(bp);
                isAttachmentFromPart = isAttachmentFromPart && success;
            }

        } else {
            String disposition = HeaderDecoder.decode(part.getDisposition(), null);
            String originalFileName = MimeUtility.getHeaderParameter(disposition, "name");

            // Inline parts and parts whose disposition has no name parameter are not attached.
            if ( !MimeUtility.isInline(part) && originalFileName != null ) {
                final MessageBody body = part.getBody();

                if (body != null && body instanceof UriBody) {
                    // We have the uri, no need to save to cache
                    final Uri uri = ((UriBody) body).getUri();

                    // addAttachment touches views, so it is posted to the UI thread; this method
                    // returns before the row exists.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addAttachment(uri, null);
                        }
                    });
                } else {
                    // Bodies not backed by a URI cannot be attached without copying them first, so
                    // they make the result false.
                    isAttachmentFromPart = false;
                }
            }
        }

        return isAttachmentFromPart;
    }

    @TargetApi (19)
    private void addFromClipData(Intent intent) {
        ClipData clipData = intent.getClipData();
        // A single pick may arrive without ClipData, with its URI only in getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); ++i) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    addAttachment(uri, null);
                }
            }
        } else {
            addAttachment(intent.getData(), null);
        }
    }

    private void addAttachment(Uri uri, String contentType) {
        // A null URI is ignored, so callers may pass getData or getParcelableExtra results
        // unchecked.
        if (uri == null) {
            return;
        }

        // Let the activity and providers work out file name and size
        ContentResolver contentResolver = activity.getContentResolver();
        // Asks the provider for its display name and size columns; the cursor may be null or
        // empty, and then both fall back below.
        Cursor metadataCursor = contentResolver.query(uri, new String[] { "_display_name", "_size" }, null, null, null);
        String fileName = null;
        long fileSize = -1;

        if (metadataCursor != null) {
            try {
                if (metadataCursor.moveToFirst()) {
                    fileName = metadataCursor.getString(0);
                    fileSize = metadataCursor.getInt(1);
                }
            } finally {
                ActivityHelper.closeQuietly(metadataCursor);
            }
        }

        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }

        if (fileSize <= 0) {
            String uriString = uri.toString();
            if (uriString.startsWith("file://")) {
                Logger.info("K-@", uriString.substring("file://".length()));
                String filepath = uriString.substring("file://".length());
                fileSize = new File(Uri.decode(filepath)).length();
            } else {
                Logger.info("K-@", "Not a file: " + uriString);
            }
        } else {
            Logger.info("K-@", "old attachment.size: " + fileSize);
        }

        Logger.info("K-@", "new attachment.size: " + fileSize);

        // try to get the provided content type
        String type = contentResolver.getType(uri);
        // if not available -> get it from the file name
        if (type == null) {
            type =  MimeTypes.getMimeType(fileName);
        }
        // and if it still is not available set it to the provided content type
        if (MimeTypes.isDefaultType(type) && contentType != null && contentType.indexOf('*') == -1) {
            type =  contentType;
        }

        // Keep the information for the attachment
        AttachmentItem attachment = new AttachmentItem();
        attachment.uri = uri;
        attachment.mimeType = type;
        attachment.name = fileName;
        attachment.size = fileSize;

        // Create a view for the attachment
        LayoutInflater inflater = activity.getLayoutInflater();
        // The row is inflated without attaching it to the layout, because addView adds it below
        // once its tags are set.
        View view = inflater.inflate(R.layout.message_compose_attachment, attachmentsLayout, false);
        TextView nameView = (TextView)view.findViewById(R.id.attachment_name);
        TextView sizeView = (TextView)view.findViewById(R.id.attachment_size);
        ImageButton delete = (ImageButton)view.findViewById(R.id.attachment_delete);

        nameView.setText(attachment.name);
        sizeView.setText(ActivityHelper.formatSize(attachment.size));
        // The delete button's tag holds its own row, so the listener removes exactly that row.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.attachment_delete) {
                    attachmentsLayout.removeView((View) v.getTag());
                }
            }
        });

        // store the attachment info in the view
        delete.setTag(view);
        view.setTag(attachment);

        // put the view showing the attachment in the container
        synchronized (attachment) {
            // The latch is set before the row is added and the copy starts, so buildMimeParts
            // never meets a row without a latch.
            attachment.latch = new CountDownLatch(1); // released once the attachment is copied to the cache
        }

        attachmentsLayout.addView(view);
        // Each attachment gets its own task, so copies can overlap with each other.
        new AttachmentSaveTask().execute(attachment);
        changed = true;
    }

    /**
     * Copies each attachment's content into a new temp file in the cache directory. The file is
     * registered with addTempFile before writing, so partly written files are tracked too. The
     * path is published and the latch released under the item's lock. An attachment whose content
     * cannot be read loses its row, and the user is told.
     */
    private final class AttachmentSaveTask extends AsyncTask<AttachmentItem, AttachmentItem, Void> {

        @Override
        protected Void doInBackground(AttachmentItem ... attachments) {
            Context context = K10Application.getAppContext();

            for (AttachmentItem attachment : attachments) {
                InputStream in = null;
                FileOutputStream out = null;
                File file = null;

                try {
                    // Each item gets a fresh, uniquely named file, so two copies never share a
                    // file.
                    file = File.createTempFile("attachment", null, context.getCacheDir());

                    Logger.info("K-@", "Saving attachment to " + file.getAbsolutePath());
                    MessageComposeActivity.addTempFile(file);

                    in = context.getContentResolver().openInputStream(attachment.uri);
                    out = new FileOutputStream(file);
                    // Copies the full content; any failure from opening or copying is caught
                    // below.
                    IOUtils.copy(in, out);

                    synchronized (attachment) {
                        attachment.path = file.getAbsolutePath();
                        attachment.latch.countDown();

                    }

                } catch (Exception e) {
                    // file is still null here when createTempFile itself failed.
                    Logger.verbose("K-@", "Saving attachment to " + file);
                    // The failed item goes to onProgressUpdate, which runs on the UI thread where
                    // views may be changed; its latch stays closed.
                    publishProgress(attachment);

                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AttachmentItem... failed) {
            // Walks backwards so that removing a view does not shift the indexes still to be
            // visited; rows are matched by identity of the tag.
            for (int i = attachmentsLayout.getChildCount() - 1; i >= 0; --i) {
                if (attachmentsLayout.getChildAt(i).getTag() == failed[0]) {
                    attachmentsLayout.removeViewAt(i);
                }
            }
            Toaster.makeText(activity, activity.getString(R.string.message_compose_attachment_not_read, failed[0].name),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * path stays null until the copy succeeds, and the save task writes path and latch under this
     * object's lock.
     */
    private static final class AttachmentItem implements Serializable {
        private static final long serialVersionUID = 3642382876618963734L;
        private Uri uri;
        private String mimeType;
        private String name;
        private long size;
        private String path;
        private CountDownLatch latch;
    }

    /**
     * Adds the attachments as mime body parts to the output message.
     */
    public final void attachTo(MimeMultipart outputMessage) {
        // Parts are added in row order, and this call can block for up to 10 seconds per
        // attachment.
        for (MimeBodyPart bodyPart: buildMimeParts()) {
            outputMessage.addBodyPart(bodyPart);
        }
    }

    /**
     * Goes through rows in display order and waits up to 10 seconds for each copy, blocking the
     * calling thread. Items whose copy did not finish in time are left out without notice.
     */
    private List<MimeBodyPart> buildMimeParts() {
        List<MimeBodyPart> bodyParts = new ArrayList<MimeBodyPart>();

        int childCount = attachmentsLayout.getChildCount();
        for (int i = 0; i < childCount; ++i)  {
            View view = attachmentsLayout.getChildAt(i);
            AttachmentItem attachment =  (AttachmentItem)view.getTag();
            MimeBodyPart bodyPart = null;
            boolean isAttachmentSaved;
            // wait without holding the lock, the save task needs it to release the latch
            try {
                // The calling thread blocks here; a timeout or interrupt leaves the item out.
                isAttachmentSaved = attachment.latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                isAttachmentSaved = false;
            }

            String filePath = attachment.path;
            if (isAttachmentSaved && filePath != null) {
                String type = attachment.mimeType;
                boolean isTextual = TextTypes.isText(type);
                // Text types get a TextFileBody and 8bit, and all others get a FileBody and
                // base64.
                FileBody data = isTextual ? new TextFileBody(filePath) : new FileBody(filePath);
                try {
                    bodyPart = new MimeBodyPart(data);
                    bodyPart.setEncoding(isTextual ? "8bit" : "base64");
                    // The name is encoded with ParameterEncoder before it goes into the
                    // Content-Type name parameter.
                    bodyPart.addHeader("Content-Type", String.format("%s;\n name=\"%s\"", type, ParameterEncoder.encode(attachment.name, ParameterEncoder.Mode.PARAMETER)));
                    bodyPart.setEncoding(MimeUtility.getEncodingForType(type));
                    // The size written is the one found in addAttachment, which is -1 when it
                    // could not be found.
                    bodyPart.addHeader("Content-Disposition", String.format("attachment;\n filename=\"%s\";\n size=%d", attachment.name, attachment.size));
                    bodyParts.add(bodyPart);
                } catch (LocalStoreException e) {
                    // the attachment is left out
                }
            }

        }

        return bodyParts;
    }
}
