/*
 * Robolectric tests that run AccountRefresher operations against an in-process GreenMail server:
 * checking mail, setting a flag, deleting, sending the outbox and account statistics. Each test
 * gets a fresh server and account in setUp, and the server is stopped in tearDown. The operations
 * are asynchronous and report through ConfirmListener callbacks, which the tests wait on with a
 * CountDownLatch bounded at 20 seconds. Server-side effects are polled with TestMail.waitFor. Most
 * tests begin with deliverAndCheckMail, which leaves exactly one message in the device's local
 * inbox.
 */
package com.a.a.notification;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.queueInOutbox;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.k10.mail.message.Flag;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.stats.AccountStats;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.task.Task;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jakarta.mail.Flags;

@RunWith(RobolectricTestRunner.class)
public class AccountRefresherTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        // The first mailbox belongs to the account under test. The second is the recipient the
        // outbox test checks for delivery.
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.setUser("bob@example.com", "bob", "secret");

        // The account is set up against this server with the first user's login.
        account = account(greenMail, "alice@example.com", "alice");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** Delivers a message to alice and checks mail; returns the message as stored on the device. */
    private EventContext deliverAndCheckMail() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        // Waits up to 5000 ms until the server holds one message, so the check cannot run before
        // delivery.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));

        // -1 marks "no inbox callback yet", so a missing callback fails with -1 rather than
        // looking like zero new messages.
        final AtomicInteger newMessages = new AtomicInteger(-1);
        final CountDownLatch done = new CountDownLatch(1);
        // The callbacks run on another thread, which is why the count and the completion signal go
        // through an atomic and a latch.
        AccountRefresher.checkMail(AccountRefresher.instance, account, true, false, new ConfirmListener() {
            @Override
            public void synchronizeMailboxFinished(Account2 a, String folder, int total, int count) {
                // The callback may come for several folders, and only the inbox's count is kept.
                if (folder.equals(a.getInboxFolderName())) {
                    newMessages.set(count);
                }
            }

            @Override
            public void onSyncFinished(Account2 a) {
                done.countDown();
            }
        });
        // await returns false on timeout, so a hung sync fails the test instead of blocking it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(1, newMessages.get());

        // Reads the device's local store directly to see what the check stored.
        LocalFolder inbox = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false);
        List<EventContext> messages = inbox.getMessages();
        assertEquals(1, messages.size());
        assertEquals("Hello Alice", messages.get(0).getSubject());
        return messages.get(0);
    }

    @Test
    public void checkMailBringsNewMessageIntoInbox() throws Exception {
        EventContext message = deliverAndCheckMail();
        // The full-download flag means the body is local, so getTextBody can return it. trim drops
        // any trailing line break.
        assertTrue(message.hasFlag(Flag.X_DOWNLOADED_FULL));
        assertEquals("Body text", message.getTextBody().trim());
    }

    @Test
    public void markingReadSetsSeenOnServer() throws Exception {
        EventContext message = deliverAndCheckMail();
        // setFlags takes local message ids grouped by account, here one account with one id.
        Map<Account2, List<Long>> ids = new HashMap<Account2, List<Long>>();
        ids.put(account, Collections.singletonList(message.getId()));
        AccountRefresher.setFlags(AccountRefresher.instance, ids, Flag.SEEN, true, false);

        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(alice);
        // The flag reaches the server asynchronously, so the test polls until the server copy has
        // SEEN.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.getMessages().get(0).getFlags().contains(Flags.Flag.SEEN);
            }
        });
        LocalFolder local = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false);
        // Once the server shows SEEN, the local inbox must have no unread messages.
        assertEquals(0, local.getUnreadMessageCount());
    }

    @Test
    public void deletingMovesMessageToServerTrash() throws Exception {
        EventContext message = deliverAndCheckMail();
        AccountRefresher.deleteMessages(AccountRefresher.instance, account, Collections.singletonList(message.getId()),
                false, false, Task.Priority.NORMAL);

        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(alice);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MailFolder trash = greenMail.getManagers().getImapHostManager().getFolder(alice, "Trash");
                // The Trash folder may not exist on the server until the move creates it, hence
                // the null check. getNonDeletedMessages ignores messages that are only flagged
                // deleted.
                return trash != null && trash.getMessageCount() == 1 && inbox.getNonDeletedMessages().isEmpty();
            }
        });
        LocalFolder localTrash = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "Trash", false);
        assertEquals("Hello Alice", localTrash.getMessages().get(0).getSubject());
    }

    @Test
    public void sendPendingDeliversOutboxMessage() throws Exception {
        // Queues the TestMail outbox message, whose subject the test expects to be "Lunch".
        LocalFolder outbox = queueInOutbox(account);

        final CountDownLatch done = new CountDownLatch(1);
        AccountRefresher.sendPendingMessages(AccountRefresher.instance, account, new ConfirmListener() {
            @Override
            public void sendPendingMessagesCompleted(Account2 a) {
                done.countDown();
            }
        }, false);
        assertTrue(done.await(20, TimeUnit.SECONDS));

        // The completion callback alone does not prove delivery, so the test also waits for the
        // server to receive the message.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        assertEquals("Lunch", greenMail.getReceivedMessagesForDomain("bob@example.com")[0].getSubject());
        // A sent message leaves the outbox and a copy is stored in the local Sent folder.
        assertEquals(0, outbox.getMessageTotal());
        LocalFolder sent = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "Sent", false);
        assertEquals(1, sent.getMessageTotal());
    }

    @Test
    public void accountStatsCountUnreadMessage() throws Exception {
        deliverAndCheckMail();
        final AtomicReference<AccountStats> result = new AtomicReference<AccountStats>();
        final CountDownLatch done = new CountDownLatch(1);
        // The one message from deliverAndCheckMail is still unread, so the stats must show 1
        // unread out of 1 in total.
        AccountRefresher.refreshAccount(account, true, new ConfirmListener() {
            @Override
            public void onStatsReady(AccountItem item, AccountStats stats, boolean force) {
                result.set(stats);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(result.get());
        assertEquals(1, result.get().getUnreadCount());
        assertEquals(1, result.get().getTotal());
    }
}
