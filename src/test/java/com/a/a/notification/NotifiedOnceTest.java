package com.a.a.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A message the user was told of is not announced again by the checks after it, not even when
 * it comes down from the server once more.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifiedOnceTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAP }));
        greenMail.start();
        greenMail.setUser("alice@example.com", "alice", "secret");
        account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setStoreUri(new URI("imap", "alice:secret", "127.0.0.1", greenMail.getImap().getPort(), null, null, null).toString());
        account.setTransportUri(new URI("smtp", "alice:secret", "127.0.0.1", greenMail.getSmtp().getPort(), null, null, null).toString());
    }

    @After
    public void tearDown() {
        greenMail.stop();
        AccountRefresher.cancelNotifications(account);
    }

    private void checkMail() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        AccountRefresher.checkMail(AccountRefresher.instance, account, true, false, new ConfirmListener() {
            @Override
            public void onSyncFinished(Account2 a) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void secondCheckWithoutNewMailPostsNothingNew() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        GreenMailUtil.sendTextEmail("alice@example.com", "carol@example.com", "Hi again", "More text",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) K10Application.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));

        checkMail();
        Notification first = notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account));
        assertNotNull(first);

        checkMail();
        assertSame(first, notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account)));

        // the user dismisses it and clears the messages off the device: the next check brings
        // them back, but they are not news
        AccountRefresher.cancelNotifications(account);
        AccountPollingHelper.getLocalStore(account).clear();
        checkMail();
        assertEquals(2, LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false).getMessageCount());
        assertNull(notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account)));
    }
}
