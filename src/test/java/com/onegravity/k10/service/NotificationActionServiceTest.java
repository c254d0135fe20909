package com.onegravity.k10.service;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.newMailSummary;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.summaryAction;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.a.a.notification.AccountRefresher;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

/**
 * The actions of a new-mail notification, run by NotificationActionService on a message that a
 * check found on GreenMail: mark read, delete, reply, voice reply.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionServiceTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.setUser("bob@example.com", "bob", "secret");
        account = account(greenMail, "alice@example.com", "alice");
        account.setName("Alice");
        account.setDescription("Alice");
        notifications = shadowOf((NotificationManager) K10Application.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // forget what an earlier test (same account number) left in the notification caches
        AccountRefresher.cancelNotifications(account);

        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        checkMail(account);
        Notification summary = newMailSummary();
        assertNotNull(summary);
        assertTrue(String.valueOf(summary.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("bob@example.com"));
        assertTrue(String.valueOf(summary.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Hello Alice"));
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // the notification caches are static: leave none to a later test
        AccountRefresher.cancelNotifications(account);
    }

    private static void run(Intent intent) {
        NotificationActionService service = Robolectric.setupService(NotificationActionService.class);
        service.onHandleIntent(intent);
    }

    private void waitForNoNotification() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newMailSummary() == null;
            }
        });
    }

    private void waitForSeenOnServer() throws Exception {
        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(alice);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.getMessages().get(0).getFlags().contains(Flags.Flag.SEEN);
            }
        });
    }

    @Test
    public void markReadSetsSeenOnServerAndRemovesNotification() throws Exception {
        run(summaryAction("Mark read"));
        waitForSeenOnServer();
        waitForNoNotification();
    }

    @Test
    public void deleteMovesMessageToTrash() throws Exception {
        Intent delete = summaryAction(K10Application.getResourceString(com.onegravity.k10.free.R.string.delete_action));
        assertEquals(NotificationActionService.class.getName(), delete.getComponent().getClassName());
        run(delete);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MailFolder trash = greenMail.getManagers().getImapHostManager().getFolder(alice, "Trash");
                return trash != null && trash.getMessageCount() == 1;
            }
        });
        waitForNoNotification();
    }

    @Test
    public void replyOpensComposeForTheMessage() throws Exception {
        run(summaryAction("Reply"));
        Intent compose = shadowOf((Application) K10Application.getAppContext()).getNextStartedActivity();
        assertNotNull(compose);
        assertEquals(MessageComposeActivity.class.getName(), compose.getComponent().getClassName());
        waitForSeenOnServer();
    }

    /** The watch's reply of the per-message notification whose text holds this subject. */
    private android.app.PendingIntent wearableReply(String subject) {
        for (Notification n : notifications.getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0
                    && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(subject)) {
                for (Notification.Action action : new Notification.WearableExtender(n).getActions()) {
                    if (action.getRemoteInputs() != null) {
                        return action.actionIntent;
                    }
                }
            }
        }
        throw new AssertionError("no reply for " + subject);
    }

    @Test
    public void voiceReplyToTheOlderOfTwoMessagesSendsReplyFromTheAccount() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Second", "Later text",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        checkMail(account);
        android.app.PendingIntent older = wearableReply("Hello Alice");
        assertTrue("the newer notification cancelled it", !shadowOf(older).isCanceled());
        Intent reply = shadowOf(older).getSavedIntent();
        Bundle spoken = new Bundle();
        spoken.putCharSequence("EXTRA_VOICE_REPLY", "On my way");
        RemoteInput.addResultsToIntent(new RemoteInput[] { new RemoteInput.Builder("EXTRA_VOICE_REPLY").build() },
                reply, spoken);
        run(reply);

        assertTrue(greenMail.waitForIncomingEmail(20000, 3));
        MimeMessage[] bobs = greenMail.getReceivedMessagesForDomain("bob@example.com");
        assertEquals(1, bobs.length);
        assertEquals("Re: Hello Alice", bobs[0].getSubject());
        assertEquals("alice@example.com", ((jakarta.mail.internet.InternetAddress) bobs[0].getFrom()[0]).getAddress());
        String body = GreenMailUtil.getBody(bobs[0]);
        assertTrue(body, body.contains("On my way"));
        assertTrue(body, body.contains("Body text"));
    }
}
