package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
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
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** With "confirm spam" on, marking as spam asks first: cancel keeps the message, OK moves it. */
@RunWith(RobolectricTestRunner.class)
public class MessageListConfirmSpamTest {

    private GreenMail greenMail;

    @After
    public void tearDown() {
        K10Application.setConfirmSpam(false);
        greenMail.stop();
    }

    private static AlertDialog confirmation(DualPaneActivity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ActivityHelper.MessageDialog && ((ActivityHelper.MessageDialog) f).getDialog().isShowing()) {
                return (AlertDialog) ((ActivityHelper.MessageDialog) f).getDialog();
            }
        }
        return null;
    }

    @Test
    public void spamAsksAndCancelLeavesTheMessage() throws Exception {
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Spam");
        Account2 account = TestMail.account(greenMail, "alice@example.com", "alice");
        alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Offer", "Text",
                greenMail.getSmtp().getServerSetup()));
        checkMail(account);
        K10Application.setConfirmSpam(true);

        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get();
        MessageListFragment fragment = find(activity, MessageListFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });
        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getFolder(alice, "INBOX");
        final MailFolder spam = greenMail.getManagers().getImapHostManager().getFolder(alice, "Spam");

        // spam from the selection asks; cancel leaves the message where it is
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ActionMode mode = fragment.startActionMode();
        assertNotNull(mode);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.spam, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = confirmation(activity);
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, inbox.getMessageCount());
        assertEquals(0, spam.getMessageCount());
        assertEquals(1, list.getAdapter().getCount());

        // asked again, OK moves it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.startActionMode().getMenu().performIdentifierAction(R.id.spam, 0));
        shadowOf(Looper.getMainLooper()).idle();
        confirmation(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spam.getMessageCount() == 1 && inbox.getMessageCount() == 0;
            }
        });
    }
}
