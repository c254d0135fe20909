/*
 * Tests that a mail check posts a new-mail notification naming the sender and subject, that its
 * mark-read action sets SEEN on the server and removes the notification, and that the notify-self
 * and notify-new-mail account settings suppress notifications. Posted notifications are read from
 * Robolectric's shadow of the notification manager, under the id
 * NotificationType.NEW_MAIL.requestCode(account) for this account. The assertions that follow each
 * TestMail.checkMail call expect it to return only once the check has finished.
 */
package com.a.a.notification;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.k10.mail.message.Flag;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.MessageReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.mail.Flags;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");

        account = account(greenMail, "alice@example.com", "alice");
        account.setDescription("Alice");
        // The shadow records each notification the app posts, so the tests can look one up by id
        // or count them.
        notifications = shadowOf((NotificationManager) K10Application.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private void deliverAndCheckMail() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        checkMail(account);
    }

    @Test
    public void newMailNotificationNamesSenderAndSubjectAndMarksReadOnServer() throws Exception {
        deliverAndCheckMail();

        Notification n = notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account));
        assertNotNull(n);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("bob@example.com"));
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Hello Alice"));

        Notification.Action markRead = null;
        // Finds the action by its English title "Mark read", so the test depends on that label.
        for (Notification.Action action : n.actions) {
            if ("Mark read".equals(String.valueOf(action.title))) {
                markRead = action;
            }
        }
        assertNotNull(markRead);
        // getSavedIntent returns the Intent wrapped by the action's PendingIntent, which the test
        // then checks for action and target service.
        Intent intent = shadowOf(markRead.actionIntent).getSavedIntent();
        assertEquals("ACTION_MARK_AS_READ", intent.getAction());
        assertEquals("com.onegravity.k10.service.NotificationActionService", intent.getComponent().getClassName());

        // What NotificationActionService does with ACTION_MARK_AS_READ.
        List<? extends MessageReference> messages = NotificationIntents.getMessages(intent, true);
        // Repeats the service's work by hand: it groups the intent's local message ids under their
        // account and sets SEEN through AccountRefresher.
        Map<Account2, List<Long>> ids = new HashMap<Account2, List<Long>>();
        ids.put(messages.get(0).getAccount(), NotificationIntents.getLocalIds(messages));
        AccountRefresher.setFlags(AccountRefresher.instance, ids, Flag.SEEN, true, false);

        MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(alice);
        // A 20-second limit, polled every 100 ms, for the flag to reach the server.
        long end = System.currentTimeMillis() + 20000;
        while (!inbox.getMessages().get(0).getFlags().contains(Flags.Flag.SEEN)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // Handling the same intent must remove the new-mail notification.
        NotificationIntents.handleIntent(intent);
        assertEquals(null, notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account)));
    }

    @Test
    public void mailFromTheAccountsOwnIdentityIsNotifiedOnlyWithNotifySelf() throws Exception {
        // With notify-self off, a message sent from the account's own address to itself must post
        // no notification at all.
        account.setNotifySelf(false);
        GreenMailUtil.sendTextEmail("alice@example.com", "alice@example.com", "Note to self", "Milk",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        checkMail(account);
        assertEquals(0, notifications.size());

        account.setNotifySelf(true);
        GreenMailUtil.sendTextEmail("alice@example.com", "alice@example.com", "Another note", "Eggs",
                greenMail.getSmtp().getServerSetup());
        // waitForIncomingEmail counts every message received, so 2 here includes the first note.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        checkMail(account);
        assertNotNull(notifications.getNotification(NotificationType.NEW_MAIL.requestCode(account)));
    }

    @Test
    public void accountWithNotificationsOffPostsNone() throws Exception {
        // With new-mail notifications off for the account, an ordinary new message must post
        // nothing.
        account.setNotifyNewMail(false);
        deliverAndCheckMail();
        assertEquals(0, notifications.size());
    }
}
