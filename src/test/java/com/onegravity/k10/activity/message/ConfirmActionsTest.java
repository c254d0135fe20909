/*
 * Checks three confirm settings: list delete, spam and send. With each one on, the action first
 * asks a question; cancelling leaves everything unchanged, and confirming then carries the action
 * out. The two list tests share cancelThenConfirm, which opens an inbox holding one message and
 * runs the action from the selection's action mode twice, cancelling the first time and confirming
 * the second. Each caller passes the condition that must hold after the cancel, then waits for the
 * server or the list to show the confirmed result. The confirm flags are static application state,
 * so tearDown sets them back to fixed values before stopping the server.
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
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** With their confirm settings on, deleting and spam from the list and sending ask first; cancel does nothing. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmActionsTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
        account = TestMail.account(greenMail, "alice@example.com", "alice");
    }

    @After
    public void tearDown() {
        // The confirm flags are global, so they are reset here; otherwise a later test would
        // inherit the value this test set.
        K10Application.setConfirmDeleteList(true);
        K10Application.setConfirmSend(false);
        K10Application.setConfirmSpam(false);
        greenMail.stop();
    }

    /**
     * Finds the confirmation as the showing dialog of a MessageDialog fragment. Returns null when
     * none is showing, so a caller that clicks a button on the result fails with an exception.
     */
    private static AlertDialog confirmation(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Only a dialog that is still showing counts, so a dialog dismissed by an earlier
            // cancel is skipped.
            if (f instanceof ActivityHelper.MessageDialog && ((ActivityHelper.MessageDialog) f).getDialog().isShowing()) {
                return (AlertDialog) ((ActivityHelper.MessageDialog) f).getDialog();
            }
        }
        return null;
    }

    /**
     * Opens the inbox with its only message in the list, chooses the action from the selection and
     * cancels the question, then chooses it again and OKs; returns the list.
     */
    private ListView cancelThenConfirm(int action, Callable<Boolean> keptAfterCancel) throws Exception {
        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get();
        MessageListFragment fragment = find(activity, MessageListFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the adapter item and its laid-out child, because the long press
                // below is handed getChildAt(0).
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });

        // the action from the selection asks; cancel leaves the message where it is
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // performIdentifierAction returns true only if the menu has an item with this id and runs
        // it, so the assertion also checks that the action is offered.
        assertTrue(fragment.startActionMode().getMenu().performIdentifierAction(action, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = confirmation(activity);
        assertNotNull(dialog);
        // Cancels the question.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives any work the cancel might have started time to run, both on the looper's clock and
        // in real time on background threads, before checking that nothing changed.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keptAfterCancel.call());
        // The list still shows its single row after the cancel.
        assertEquals(1, list.getAdapter().getCount());

        // asked again, OK does it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.startActionMode().getMenu().performIdentifierAction(action, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A second dialog must be showing; its positive button carries out the action, and each
        // test then waits for the result itself.
        confirmation(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the list so the caller can wait on its rows.
        return list;
    }

    @Test
    public void listDeleteAsksAndCancelKeepsTheMessage() throws Exception {
        alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Keep", "Text",
                greenMail.getSmtp().getServerSetup()));
        // Syncs so the message is in the local list that the helper waits for.
        checkMail(account);
        K10Application.setConfirmDeleteList(true);
        // This is the server-side inbox; the cancel must leave its count at 1.
        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getFolder(alice, "INBOX");
        final ListView list = cancelThenConfirm(R.id.delete, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.getMessageCount() == 1;
            }
        });
        // Once confirmed, the delete removes the row from the list; this test checks only the
        // list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void spamAsksAndCancelLeavesTheMessage() throws Exception {
        // Creates the target folder for the spam action; it must stay empty until the
        // confirmation.
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Spam");
        alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Offer", "Text",
                greenMail.getSmtp().getServerSetup()));
        checkMail(account);
        K10Application.setConfirmSpam(true);
        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getFolder(alice, "INBOX");
        final MailFolder spam = greenMail.getManagers().getImapHostManager().getFolder(alice, "Spam");
        cancelThenConfirm(R.id.spam, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.getMessageCount() == 1 && spam.getMessageCount() == 0;
            }
        });
        // After confirmation, the message moves on the server from the inbox to Spam.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spam.getMessageCount() == 1 && inbox.getMessageCount() == 0;
            }
        });
    }

    @Test
    public void sendAsksAndCancelSendsNothing() throws Exception {
        // Creates the recipient's mailbox on the server.
        greenMail.setUser("bob@example.com", "bob", "secret");
        K10Application.setConfirmSend(true);
        MessageComposeActivity activity = Robolectric.buildActivity(MessageComposeActivity.class,
                MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account)).setup().get();
        ((EditText) activity.findViewById(R.id.to)).setText("bob@example.com, ");
        ((EditText) activity.findViewById(R.id.subject)).setText("Lunch");

        // Sends from the menu, which asks first because confirm send is on.
        shadowOf(activity).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        confirmation(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        // After the cancel, the composer stays open and the server has received nothing.
        assertFalse(activity.isFinishing());
        assertEquals(0, greenMail.getReceivedMessages().length);

        shadowOf(activity).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        confirmation(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once confirmed, the message goes out over SMTP; the test waits until the server has
        // exactly one received message.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return greenMail.getReceivedMessages().length == 1;
            }
        });
        assertEquals("Lunch", greenMail.getReceivedMessages()[0].getSubject());
    }
}
