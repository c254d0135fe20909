/*
 * Runs the account's own send and mail-check paths against a local GreenMail server under
 * Robolectric, then reads back what was posted through the shadow of the app's
 * NotificationManager. setUp creates a server with two users and an account on it. Each test sets
 * notification switches, or points the store or transport URI at a closed port or a TLS server,
 * then runs sendOutbox or checkMail. It then looks up each notification by the request code that
 * its NotificationType derives from this account. The certificate test goes on from the
 * notification's content intent, through the incoming settings screen, to the settings check.
 */
package com.a.a.notification;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.queueInOutbox;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.startSecureGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.setup.AccountSetupCheckSettingsActivity;
import com.onegravity.k10.setup.AccountSetupIncomingActivity;
import com.onegravity.k10.setup.CertificateErrorDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
/**
 * The notifications of sending (sent, failed) and of checking mail (last check, failed check,
 * certificate error), from the program's own send and sync paths against GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
public class SendAndSyncNotificationTest {

    private GreenMail greenMail;
    private Account2 account;
    /**
     * Shadow of the app's NotificationManager; every notification the code under test posts is
     * read back from here by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.setUser("bob@example.com", "bob", "secret");

        // The account every test sends from and checks; its description is the name that the
        // notification texts asserted below contain.
        account = account(greenMail, "alice@example.com", "alice");
        account.setDescription("Alice");
        notifications = shadowOf((NotificationManager) K10Application.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // the notification caches are static: leave none to a later test
        AccountRefresher.cancelNotifications(account);
    }


    private static String uri(String scheme, int port) throws Exception {
        return new URI(scheme, "alice:secret", "127.0.0.1", port, null, null, null).toString();
    }

    private Notification notification(NotificationType type) {
        // Looks the notification up by the id the type derives from this account, so an absent
        // notification comes back as null, which the tests use to assert removal.
        return notifications.getNotification(type.requestCode(account));
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // mismatch shows up as a readable assertEquals failure.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private boolean sendOutbox() throws Exception {
        // A message must be queued first; without one the send would report nothing to send
        // through the failure callback.
        queueInOutbox(account);

        // A one-element array lets the anonymous listener set a result, because it may only
        // capture effectively final locals; the latch hands completion over from whatever thread
        // calls back.
        final boolean[] ok = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        AccountRefresher.sendPendingMessages(AccountRefresher.instance, account, new ConfirmListener() {
            @Override
            public void sendPendingMessagesCompleted(Account2 a) {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void sendPendingMessagesFailed(Account2 a, Exception e, boolean nothingToSend) {
                // The failure path only counts down, so ok stays false and sendOutbox returns
                // false.
                done.countDown();
            }
        }, false);
        // Bounded wait: if neither callback fires within 20 seconds, the test fails instead of
        // hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return ok[0];
    }

    @Test
    public void sendingTheOutboxEndsWithSentNotification() throws Exception {
        account.setNotifySending(true);
        account.setNotifySent(true);
        assertTrue(sendOutbox());

        // The in-progress sending notification must be gone once the send completes.
        assertNull(notification(NotificationType.SENDING));
        Notification sent = notification(NotificationType.SENT);
        assertNotNull(sent);
        assertEquals("Mail sent", title(sent));
        // The text counts the one message queued by sendOutbox and adds the account description.
        assertEquals("1 sent (Alice)", text(sent));
    }

    @Test
    public void sendingToUnreachableServerPostsFailure() throws Exception {
        // A port with no listener makes the SMTP connection fail, so the send ends in the failure
        // callback.
        account.setTransportUri(uri("smtp", closedPort()));
        account.setNotifySent(true);
        assertTrue(!sendOutbox());

        Notification failure = notification(NotificationType.SEND_FAILED);
        assertNotNull(failure);
        assertEquals("Sending failed", title(failure));
        // A failed send must post no sent notification, even with the sent switch on.
        assertNull(notification(NotificationType.SENT));
    }

    @Test
    public void checkingMailPostsLastCheckTime() throws Exception {
        account.setNotifySync(true);
        account.setNotifySyncTime(true);
        // Delivers one message over SMTP before the check, so the check has something to fetch.
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hi", "Body",
                greenMail.getSmtp().getServerSetup());
        checkMail(account);

        assertNull(notification(NotificationType.FETCHING));
        // The same notification type carries both the last-check time and, as the next test shows,
        // a check failure.
        Notification lastSync = notification(NotificationType.FETCH_TIME_OR_FAILED);
        assertNotNull(lastSync);
        assertEquals("Last check", title(lastSync));
        // Only the prefix is pinned, because the rest of the text is the check time.
        assertTrue(text(lastSync).startsWith("Alice: "));
    }

    private int closedPort() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket right away leaves a port
        // with nothing listening on it.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        return port;
    }

    @Test
    public void checkingUnreachableServerPostsFetchFailure() throws Exception {
        account.setStoreUri(uri("imap", closedPort()));
        // Creates the local inbox before the check, unlike the certificate test below, which
        // leaves the store without folders.
        LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), account.getInboxFolderName(), true).create();
        checkMail(account);

        Notification failure = notification(NotificationType.FETCH_TIME_OR_FAILED);
        assertNotNull(failure);
        assertEquals("Checking mail of Alice failed", title(failure));
    }

    @Test
    public void untrustedCertificatePostsCertificateErrorWhoseSettingsShowTheDialog() throws Exception {
        // A second server with TLS; it is stopped in finally so that a failing assertion does not
        // leave it running.
        GreenMail secure = startSecureGreenMail();
        try {
            secure.setUser("alice@example.com", "alice", "secret");
            // The "imap+ssl+" scheme on the server's IMAPS port makes the check do a TLS handshake
            // with the server's certificate.
            account.setStoreUri(uri("imap+ssl+", secure.getImaps().getPort()));
            // Persisted because the screens below are started from intents, not from this account
            // object.
            Preferences.getInstance().saveAccount(account);
            // no folders yet: the check meets the certificate when it lists the server's folders
            checkMail(account);

            Notification error = notification(NotificationType.CERTIFICATE_EXCEPTION_INCOMING);
            assertNotNull(error);
            assertEquals("Certificate error for Alice", title(error));
            // Starts the settings screen from the intent held by the notification's PendingIntent,
            // which is what tapping the notification would open.
            Activity settings = Robolectric.buildActivity(AccountSetupIncomingActivity.class,
                    shadowOf(error.contentIntent).getSavedIntent()).setup().get();
            // Clicking next starts the settings check for a result; its started intent is taken
            // from the shadow and built as its own activity.
            settings.findViewById(R.id.next).performClick();
            final Activity check = Robolectric.buildActivity(AccountSetupCheckSettingsActivity.class,
                    shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
            // The check finishes asynchronously, so waitFor polls until the check screen shows the
            // certificate dialog.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(check, CertificateErrorDialog.class) != null;
                }
            });
            // the check of the settings removed the notification
            assertNull(notification(NotificationType.CERTIFICATE_EXCEPTION_INCOMING));
        } finally {
            secure.stop();
        }
    }
}
