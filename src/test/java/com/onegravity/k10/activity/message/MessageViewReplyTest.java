/*
 * Checks the message view's menu actions on one plain text message. Reply and forward start a
 * compose screen filled from the message, while star and a confirmed delete change the message's
 * flags on the server. A move through the folder picker moves the message on the server and drops
 * it from the local list. setUp sends the message over the server's SMTP, waits for it to arrive,
 * syncs it and opens it. compose clicks a menu item and builds the compose activity from the
 * intent that the click started.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.task.Task;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.folder.PickFolderActivity;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Flags;
@RunWith(RobolectricTestRunner.class)
public class MessageViewReplyTest {

    private GreenMail greenMail;
    private Account2 account;
    private DualPaneActivity activity;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        account = TestMail.account(greenMail, "alice@example.com", "alice");
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello", "How are you?", greenMail.getSmtp().getServerSetup());
        // Waiting for delivery before checkMail makes sure the sync finds the message.
        greenMail.waitForIncomingEmail(1);

        checkMail(account);
        openMessage();
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private void openMessage() throws Exception {
        activity = TestMail.openFirstMessage(account, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageViewFragment fragment = find(activity, MessageViewFragment.class);
                // Each lookup may be null while the screen is still being built; the wait ends
                // once the view's subject reads "Hello".
                View view = fragment != null ? fragment.getView() : null;
                TextView subject = view != null ? (TextView) view.findViewById(R.id.message_view_subject) : null;
                return subject != null && "Hello".equals(subject.getText().toString());
            }
        });
    }

    /** clicks the menu item of the view and opens the compose screen it starts */
    private Activity compose(int itemId) {
        assertTrue(shadowOf(activity).clickMenuItem(itemId));
        // The click records the intent it started instead of launching it; the compose activity is
        // then built from that intent so its fields can be read.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MessageComposeActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MessageComposeActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void replyOpensComposeWithTheSenderAndQuote() {
        Activity compose = compose(R.id.message_view_reply);
        assertEquals("Re: Hello", text(compose, R.id.subject));
        // Only the sender's address has to appear in the recipient field, not its exact text.
        assertTrue(text(compose, R.id.to).contains("bob@example.com"));
        // A visible quote container shows that the original text is quoted.
        assertEquals(View.VISIBLE, compose.findViewById(R.id.quote_container).getVisibility());
    }

    @Test
    public void forwardOpensComposeWithoutRecipients() {
        Activity compose = compose(R.id.message_view_forward);
        assertEquals("Fwd: Hello", text(compose, R.id.subject));
        // Forward fills the subject but leaves the recipient field empty.
        assertEquals("", text(compose, R.id.to));
    }

    @Test
    public void starAndDeleteAfterTheConfirmationActOnTheServer() throws Exception {
        // The server-side inbox is read directly, so each check sees the server's flags rather
        // than the local copy.
        final MailFolder inbox = greenMail.getManagers().getImapHostManager()
                .getInbox(greenMail.getManagers().getUserManager().getUser("alice"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.message_view_star));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Starring sets FLAGGED on the server copy.
                return inbox.getMessages().get(0).getFlags().contains(Flags.Flag.FLAGGED);
            }
        });

        // With confirmation on, the delete click only opens a dialog.
        K10Application.setConfirmDelete(true);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.message_view_delete));
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper has run, the server message is still not marked deleted, because
        // nothing is done until the dialog is confirmed.
        assertFalse(inbox.getMessages().get(0).getFlags().contains(Flags.Flag.DELETED));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome of the delete counts: the message is expunged from the inbox, or
                // it is still there with DELETED set.
                return inbox.getMessages().isEmpty() || inbox.getMessages().get(0).getFlags().contains(Flags.Flag.DELETED);
            }
        });
    }

    @Test
    public void moveThroughTheFolderPickerMovesItOnTheServer() throws Exception {
        GreenMailUser alice = greenMail.getManagers().getUserManager().getUser("alice");
        // The new folder exists only on the server until the folder list below is refreshed.
        final MailFolder receipts = greenMail.getManagers().getImapHostManager().createMailbox(alice, "Receipts");
        // the picker offers the folders the device knows: bring its list up to the server's
        final CountDownLatch listed = new CountDownLatch(1);
        // The listener counts the latch down when the folder list finishes, so the test can wait
        // for the asynchronous refresh.
        AccountRefresher.listFolders(AccountRefresher.instance, account, true, new ConfirmListener() {
            @Override
            public void listFoldersFinished(Account2 a, boolean refreshed) {
                listed.countDown();
            }
        }, Task.Priority.NORMAL, false);
        // await returns false after 20 seconds without the callback, which fails the test.
        assertTrue(listed.await(20, TimeUnit.SECONDS));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.message_view_move));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Other activities may be started for a result first, so they are skipped until the folder
        // picker's intent comes up; a null ends the loop and fails the next assertion.
        while (pick != null && !PickFolderActivity.class.getName().equals(pick.intent.getComponent().getClassName())) {
            pick = shadowOf(activity).getNextStartedActivityForResult(); // e.g. the permission asked at the start
        }
        assertNotNull(pick);
        // Delivering the picker's result with the folder name triggers the move to Receipts.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(PickFolderActivity.EXTRA_RESULT_FOLDER, "Receipts"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One message in Receipts on the server shows that the move reached it.
                return receipts.getMessageCount() == 1;
            }
        });
        // the list on the device drops it too
        final ListView list = (ListView) find(activity, MessageListFragment.class).getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled, since the list changes only after the move has been carried out.
                return list.getAdapter().getCount() == 0;
            }
        });
    }
}
