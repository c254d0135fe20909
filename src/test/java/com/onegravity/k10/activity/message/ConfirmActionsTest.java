package com.onegravity.k10.activity.message;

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

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.message.compose.MessageComposeActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** With their confirm settings on, deleting from the list and sending ask first; cancel does nothing. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmActionsTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAP }));
        greenMail.start();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
        account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setStoreUri(new URI("imap", "alice:secret", "127.0.0.1", greenMail.getImap().getPort(), null, null, null).toString());
        account.setTransportUri(new URI("smtp", "alice:secret", "127.0.0.1", greenMail.getSmtp().getPort(), null, null, null).toString());
        Preferences.getInstance().saveAccount(account);
    }

    @After
    public void tearDown() {
        K10Application.setConfirmDeleteList(true);
        K10Application.setConfirmSend(false);
        greenMail.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    private static AlertDialog confirmation(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ActivityHelper.MessageDialog && ((ActivityHelper.MessageDialog) f).getDialog().isShowing()) {
                return (AlertDialog) ((ActivityHelper.MessageDialog) f).getDialog();
            }
        }
        return null;
    }

    @Test
    public void listDeleteAsksAndCancelKeepsTheMessage() throws Exception {
        alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Keep", "Text",
                greenMail.getSmtp().getServerSetup()));
        final CountDownLatch done = new CountDownLatch(1);
        AccountRefresher.checkMail(AccountRefresher.instance, account, true, false, new ConfirmListener() {
            @Override
            public void onSyncFinished(Account2 a) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        K10Application.setConfirmDeleteList(true);

        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get();
        MessageListFragment fragment = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            fragment = f instanceof MessageListFragment ? (MessageListFragment) f : fragment;
        }
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });
        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getFolder(alice, "INBOX");

        // delete from the selection asks; cancel keeps the message
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.startActionMode().getMenu().performIdentifierAction(R.id.delete, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = confirmation(activity);
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, inbox.getMessageCount());
        assertEquals(1, list.getAdapter().getCount());

        // asked again, OK deletes it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.startActionMode().getMenu().performIdentifierAction(R.id.delete, 0));
        shadowOf(Looper.getMainLooper()).idle();
        confirmation(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void sendAsksAndCancelSendsNothing() throws Exception {
        greenMail.setUser("bob@example.com", "bob", "secret");
        K10Application.setConfirmSend(true);
        MessageComposeActivity activity = Robolectric.buildActivity(MessageComposeActivity.class,
                MessageComposeActivity.createComposeIntent(RuntimeEnvironment.getApplication(), account)).setup().get();
        ((EditText) activity.findViewById(R.id.to)).setText("bob@example.com, ");
        ((EditText) activity.findViewById(R.id.subject)).setText("Lunch");

        shadowOf(activity).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        confirmation(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        assertFalse(activity.isFinishing());
        assertEquals(0, greenMail.getReceivedMessages().length);

        shadowOf(activity).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        confirmation(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return greenMail.getReceivedMessages().length == 1;
            }
        });
        assertEquals("Lunch", greenMail.getReceivedMessages()[0].getSubject());
    }
}
