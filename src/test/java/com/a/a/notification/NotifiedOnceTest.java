/*
 * Tests that a new-mail notification is posted once per message: a second check with nothing new
 * keeps the same notification object. After the notification is dismissed and the local store is
 * emptied, the next check downloads both messages again but posts no notification. tearDown
 * cancels the account's notifications as well as stopping the server, because the notification
 * state is held statically and would otherwise carry over to the next test.
 */
package com.a.a.notification;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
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
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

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
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        account = account(greenMail, "alice@example.com", "alice");
    }

    @After
    public void tearDown() {
        greenMail.stop();
        AccountRefresher.cancelNotifications(account);
    }

    @Test
    public void secondCheckWithoutNewMailPostsNothingNew() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        GreenMailUtil.sendTextEmail("alice@example.com", "carol@example.com", "Hi again", "More text",
                greenMail.getSmtp().getServerSetup());
        // Two messages from different senders, waited for together, so the first check sees both
        // at once.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) K10Application.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));

        checkMail(account);
        Notification first = notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account));
        assertNotNull(first);

        checkMail(account);
        // assertSame, not just non-null: the notification under this id is the very object from
        // the first check, so the second check posted nothing new.
        assertSame(first, notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account)));

        // the user dismisses it and clears the messages off the device: the next check brings
        // them back, but they are not news
        AccountRefresher.cancelNotifications(account);
        // Empties the device's store so the next check downloads both messages from the server
        // again.
        AccountPollingHelper.getLocalStore(account).clear();
        checkMail(account);
        // A count of 2 shows both messages did come back, so the null below is not caused by an
        // empty check.
        assertEquals(2, LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false).getMessageCount());
        // The notification was dismissed above and must not be posted again for messages already
        // announced.
        assertNull(notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account)));
    }
}
