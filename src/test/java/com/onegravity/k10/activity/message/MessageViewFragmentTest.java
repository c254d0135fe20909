/*
 * Checks the message view against one multipart message held by the server: an HTML body with a
 * remote image, a PNG attachment and a PDF attachment. Each test syncs the account, some after
 * lowering the auto-download size so only a partial copy is stored. It then opens the message or
 * reads its local copy and checks the headers, the attachment list, the SEEN flag, the download on
 * view, or the bytes served by the attachment provider and written by a save. storedMessage reads
 * the local copy again on each call, and downloads counts live download threads by name. tearDown
 * drains the attachment icon loader so its jobs finish inside the test.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.common.mail.MessagePart;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.k10.contacts.ActivityHelper;
import com.k10.mail.message.Flag;
import com.mail.core.io.IOUtils;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.message.Part;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.view.AttachmentIconLoader;
import com.onegravity.k10.activity.message.view.AttachmentView;
import com.onegravity.k10.free.R;
import com.onegravity.k10.provider.AttachmentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class MessageViewFragmentTest {

    /**
     * The attachment content is only compared byte for byte after the store, the provider and the
     * save hand it back.
     */
    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 1, 2, 3, 4 };
    private static final byte[] PDF = "%PDF-1.4\n% a tiny document\n%%EOF\n".getBytes();

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");

        account = TestMail.account(greenMail, "alice@example.com", "alice");

        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("bob@example.com", "Bob"));
        message.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com");
        message.setRecipients(jakarta.mail.Message.RecipientType.CC, "carol@example.com");
        message.setSubject("Holiday pictures");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart html = new MimeBodyPart();
        // The remote image source makes the view show its show-pictures bar, which open checks.
        html.setContent("<p>Look at <b>this</b> <img src=\"http://example.com/a.png\"></p>", "text/html; charset=utf-8");
        multipart.addBodyPart(html);
        multipart.addBodyPart(attachment(PNG, "image/png", "beach.png"));
        multipart.addBodyPart(attachment(PDF, "application/pdf", "plan.pdf"));
        message.setContent(multipart);
        // saveChanges updates the MIME headers to match the content set above before the message
        // is delivered.
        message.saveChanges();
        alice.deliver(message);
    }

    private static MimeBodyPart attachment(byte[] content, String type, String name) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        // The data source carries the content type, and the attachment disposition plus the file
        // name make the part list as a named attachment.
        part.setDataHandler(new jakarta.activation.DataHandler(new jakarta.mail.util.ByteArrayDataSource(content, type)));
        part.setFileName(name);
        part.setDisposition(jakarta.mail.Part.ATTACHMENT);
        return part;
    }

    @After
    public void tearDown() throws Exception {
        greenMail.stop();
        // The icon jobs of the attachments shown read through the attachment provider; they are
        // let finish here, so none of them sets the provider up while the next test's application
        // is not there yet. The loader's single worker runs its jobs in order.
        Field loader = AttachmentIconLoader.class.getDeclaredField("sInstance");
        loader.setAccessible(true);
        // The singleton field is null when no attachment icon was ever requested, and then there
        // is nothing to wait for.
        if (loader.get(null) != null) {
            Field executor = AttachmentIconLoader.class.getDeclaredField("mExecutorService");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(loader.get(null))).submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(20, TimeUnit.SECONDS);
        }
    }

    private EventContext storedMessage() throws Exception {
        // The folder is read from the local store afresh on each call, so flags and parts written
        // since the last call show up; index 0 is the only message.
        LocalFolder inbox = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false);
        EventContext message = inbox.getMessages().get(0);
        message.getAttachments(); // reads the parts
        return message;
    }

    @Test
    public void openingTheMessageShowsHeaderAndAttachmentsAndMarksItRead() throws Exception {
        checkMail(account);
        Spinner attachments = open();
        // Drop-down positions follow the order of the parts in the message: 0 is the PNG and 1 the
        // PDF.
        AttachmentView png = (AttachmentView) attachments.getAdapter().getDropDownView(0, null, attachments);
        assertEquals("beach.png", ((TextView) png.findViewById(R.id.attachment_name)).getText().toString());
        // the size of the content the store keeps
        assertEquals(ActivityHelper.formatSize(PNG.length), ((TextView) png.findViewById(R.id.attachment_info)).getText().toString());
        AttachmentView pdf = (AttachmentView) attachments.getAdapter().getDropDownView(1, null, attachments);
        assertEquals("plan.pdf", ((TextView) pdf.findViewById(R.id.attachment_name)).getText().toString());

        // The SEEN flag is written to the local store after the view opens, so it is polled rather
        // than asserted once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedMessage().hasFlag(Flag.SEEN);
            }
        });
    }

    @Test
    public void aMessageSyncedWithoutBodyIsDownloadedOnView() throws Exception {
        // A 100 byte limit is below the size of this message, so the sync stores it partially, as
        // the next assertion checks.
        account.setMaximumAutoDownloadMessageSize(100);
        checkMail(account);
        assertTrue(storedMessage().hasFlag(Flag.X_DOWNLOADED_PARTIAL));
        open();
        // Opening the message downloaded the full copy, so both attachments now appear in the
        // local store.
        assertEquals(2, storedMessage().getAttachments().size());
    }

    @Test
    public void aMessageWhoseDownloadOnViewFailsIsShownAsItIsWithoutDownloadingAgain() throws Exception {
        account.setMaximumAutoDownloadMessageSize(100);
        checkMail(account);
        greenMail.stop(); // the server can't be reached when the message is opened
        final DualPaneActivity activity = TestMail.openFirstMessage(account, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView subject = (TextView) find(activity, MessageViewFragment.class).getView().findViewById(R.id.message_view_subject);
                // The wait needs the subject shown and no download thread alive at the same time.
                return "Holiday pictures".equals(subject.getText().toString()) && downloads() == 0;
            }
        });
        // Running what the main looper still holds gives a retry posted there the chance to start
        // before the thread count is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads());
        // The local copy keeps its partial flag after the failed download.
        assertTrue(storedMessage().hasFlag(Flag.X_DOWNLOADED_PARTIAL));
    }

    /** The threads downloading a message to show it. */
    private static int downloads() {
        int count = 0;
        // The keys of getAllStackTraces are the threads alive at the call, so a download that has
        // already ended is not counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Download message ")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Opens the only message of the inbox from the list, checks its header and returns its
     * attachment list.
     */
    private Spinner open() throws Exception {
        final DualPaneActivity activity = TestMail.openFirstMessage(account, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageViewFragment fragment = find(activity, MessageViewFragment.class);
                // Each lookup may be null while the screen is still being built, which keeps the
                // poll going instead of throwing.
                View view = fragment != null ? fragment.getView() : null;
                TextView subject = view != null ? (TextView) view.findViewById(R.id.message_view_subject) : null;
                return subject != null && "Holiday pictures".equals(subject.getText().toString());
            }
        });
        View view = find(activity, MessageViewFragment.class).getView();
        // The sender shows display name and address, and the copy line shows the bare address,
        // both exactly as set in setUp.
        assertEquals("From: Bob <bob@example.com>", ((TextView) view.findViewById(R.id.message_view_from)).getText().toString());
        assertEquals("Cc: carol@example.com", ((TextView) view.findViewById(R.id.message_view_cc)).getText().toString());
        // the remote image stays blocked until allowed
        assertEquals(View.VISIBLE, view.findViewById(R.id.message_view_show_pictures).getVisibility());

        Spinner attachments = (Spinner) view.findViewById(R.id.message_view_attachments);
        // Both attachments are listed, but not the HTML body.
        assertEquals(2, attachments.getAdapter().getCount());
        return attachments;
    }

    @Test
    public void providerServesAndSaveWritesTheAttachmentBytes() throws Exception {
        checkMail(account);
        List<Part> parts = storedMessage().getAttachments();
        assertEquals(2, parts.size());
        MessagePart png = (MessagePart) parts.get(0);
        // The URI is built from the account and the part's id, so the bytes come through the
        // content resolver and the attachment provider.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(AttachmentProvider.createUri(account, png.getPartId()));
        assertNotNull(in);
        assertArrayEquals(PNG, IOUtils.toByteArray(in));
        ActivityHelper.closeQuietly(in); // Robolectric on Java 17 may fail to release the descriptor

        // A fresh temporary folder as the default save path means the file found below can only
        // come from this save.
        File folder = Files.createTempDirectory("attachments").toFile();
        K10Application.setAttachmentDefaultPath(folder.getAbsolutePath());
        Attachment attachment = Attachment.listAttachments(storedMessage(), account, null).get(0);
        // A plain Activity built here gives the save its context; the file keeps the attachment's
        // name.
        attachment.save(Robolectric.buildActivity(Activity.class).setup().get(), null);
        File saved = new File(folder, "beach.png");
        assertTrue(saved.exists());
        assertArrayEquals(PNG, IOUtils.toByteArray(new FileInputStream(saved)));
    }
}
