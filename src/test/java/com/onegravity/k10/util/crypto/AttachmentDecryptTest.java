/*
 * Checks that an encrypted attachment on a received message comes out as plain text when opened
 * and when saved, and that a failed decryption shows the provider's error as a toast. setUp
 * generates a key, installs the provider, starts GreenMail and delivers a message whose attachment
 * was encrypted through that same provider. receivedAttachment then fetches the message into the
 * local store. Each test starts an asynchronous open or save and polls with waitForFile, which
 * idles the main looper so queued work and toasts can run.
 */
package com.onegravity.k10.util.crypto;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.example.openpgp.OpenPgpProviderHost;
import com.example.openpgp.StandInKeyring;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.Attachment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.openpgp.util.OpenPgpApi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * An encrypted attachment (application/pgp-encrypted) of a received message is decrypted by the
 * account's OpenPGP provider when it is opened or saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDecryptTest {

    /**
     * Encrypted in setUp and compared, as UTF-8 text, with each opened or saved file.
     */
    private static final String PLAN = "Day 1: the lake.\nDay 2: the hills.\n";

    private GreenMail greenMail;
    private Account2 account;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The key must exist before encryptToAlice runs further down, and the provider must be
        // installed before any connection to it is requested.
        StandInKeyring.generate("Alice <alice@example.com>");
        OpenPgpProviderHost.install(RuntimeEnvironment.getApplication());
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");

        // The account names the installed provider's package as its crypto app and is saved, so
        // later lookups through Preferences carry that setting.
        account = account(greenMail, "alice@example.com", "alice");
        account.setCryptoApp(OpenPgpProviderHost.PACKAGE);
        Preferences.getInstance().saveAccount(account);
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("bob@example.com", "Bob"));
        message.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com");
        message.setSubject("Travel plan");
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText("The plan is attached.", "utf-8");
        multipart.addBodyPart(text);
        MimeBodyPart attachment = new MimeBodyPart();
        // The attachment body is the provider's encrypted output, typed application/pgp-encrypted
        // and named with a .gpg ending.
        attachment.setDataHandler(new jakarta.activation.DataHandler(
                new jakarta.mail.util.ByteArrayDataSource(encryptToAlice(PLAN), "application/pgp-encrypted")));
        attachment.setFileName("plan.txt.gpg");
        attachment.setDisposition(jakarta.mail.Part.ATTACHMENT);
        multipart.addBodyPart(attachment);
        message.setContent(multipart);
        message.saveChanges();
        // Delivery goes straight into the GreenMail mailbox; the app only sees the message once
        // receivedAttachment checks mail.
        alice.deliver(message);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** Bob's side: the provider encrypts to Alice's public key. */
    private static byte[] encryptToAlice(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The result of this first call is dropped; the connection is fetched again after the
        // looper idles, when getService is read from it.
        PgpHelper.getProvider(OpenPgpProviderHost.PACKAGE);
        shadowOf(Looper.getMainLooper()).idle(); // the provider connection
        android.os.IBinder service = PgpHelper.getProvider(OpenPgpProviderHost.PACKAGE).getService();
        Intent result = new OpenPgpApi(RuntimeEnvironment.getApplication(), service).executeApi(
                new Intent(OpenPgpApi.ACTION_ENCRYPT).putExtra("user_ids", new String[] {"alice@example.com"}),
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), out);
        // The default of -1 matches no result code, so a missing or failed result stops setUp
        // here.
        assertEquals(OpenPgpApi.RESULT_CODE_SUCCESS, result.getIntExtra(OpenPgpApi.RESULT_CODE, -1));
        return out.toByteArray();
    }

    private Attachment receivedAttachment() throws Exception {
        // Pulls the delivered message into the account's local store; get(0) relies on setUp
        // having delivered exactly one message.
        checkMail(account);
        LocalFolder inbox = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false);
        EventContext message = inbox.getMessages().get(0);
        message.getAttachments();
        Attachment attachment = Attachment.listAttachments(message, account, null).get(0);
        shadowOf(Looper.getMainLooper()).idle(); // the provider connection
        return attachment;
    }

    private static String waitForFile(File file) throws Exception {
        // Runs up to 2000 rounds of 5 ms, about ten seconds plus idle time, until the file exists
        // and at least one toast has been shown. Waiting for a toast as well as the file gives the
        // operation time to report its outcome before the file is read. If the file never appears,
        // Files.readAllBytes throws NoSuchFileException.
        for (int i = 0; i < 2000 && !(file.exists() && ShadowToast.shownToastCount() > 0); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void encryptedAttachmentIsDecryptedWhenOpenedAndWhenSaved() throws Exception {
        Attachment attachment = receivedAttachment();

        attachment.open(activity);
        // The expected name is the attachment's plan.txt.gpg without its .gpg ending, placed in
        // the app's external cache directory.
        File opened = new File(K10Application.getAppContext().getExternalCacheDir(), "plan.txt");
        assertEquals(PLAN, waitForFile(opened));

        File folder = Files.createTempDirectory("attachments").toFile();
        // Clears the toast left by opening; otherwise waitForFile would see that count and stop at
        // once instead of waiting for the save.
        ShadowToast.reset();
        attachment.save(activity, Uri.fromFile(folder));
        assertEquals(PLAN, waitForFile(new File(folder, "plan.txt")));
    }

    @Test
    public void attachmentForSomeoneElseShowsTheProviderError() throws Exception {
        StandInKeyring.clear(); // Alice's secret key is gone
        // setUp has already encrypted and delivered the message, so only the decryption step runs
        // without the key.
        Attachment attachment = receivedAttachment();
        File folder = Files.createTempDirectory("attachments").toFile();
        attachment.save(activity, Uri.fromFile(folder));
        // Only the wait matters here; the returned text is ignored, and the check is made on the
        // latest toast.
        waitForFile(new File(folder, "plan.txt"));
        // The expected toast joins the app's openpgp_error string, a colon and a space, and the
        // provider's own error message.
        assertEquals(activity.getString(R.string.openpgp_error) + ": no secret key for this message",
                ShadowToast.getTextOfLatestToast());
    }
}
