/*
 * Runs each job of the account action mode against a GreenMail server holding one user with two
 * inbox messages and one message in a server-side Trash folder. setUp stores an IMAP account for
 * that user and checks mail once, so the local INBOX holds both messages, and only then builds the
 * main screen so the account list shows the account. Each test long-presses the account row, picks
 * an action-mode item, confirms the dialog where the job asks for one, and waits for the effect on
 * the local store, the server, the stored accounts or the latest toast. tearDown stops the server
 * started for each test.
 */
package com.onegravity.k10.activity.account;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.widget.ListView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.LocalStore;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The jobs of the account action mode, on an account served by GreenMail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AccountActionModeTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;
    private DualPaneActivity main;
    private AccountListFragment accounts;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
        // Trash is created and filled directly in the server's store, so its message is never
        // delivered to the inbox and the local INBOX count stays at two.
        MailFolder trash = greenMail.getManagers().getImapHostManager().createMailbox(alice, "Trash");
        trash.store(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Old", "Text",
                greenMail.getSmtp().getServerSetup()));
        for (String subject : new String[] { "First", "Second" }) {
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "Text",
                    greenMail.getSmtp().getServerSetup()));
        }

        account = account(greenMail, "alice@example.com", "alice");
        account.setName("alice");
        account.setDescription("Alice");
        Preferences.getInstance().saveAccount(account);
        checkMail(account);
        // Both messages must be local before any test runs, since the clear and recreate tests
        // wait for this count to reach zero.
        assertEquals(2, localCount("INBOX"));

        main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        accounts = (AccountListFragment) main.findFragment(R.id.fragment1);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private int localCount(String folderName) throws Exception {
        // A folder that getFolder does not return counts as zero messages.
        LocalFolder folder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), folderName, false);
        return folder == null ? 0 : folder.getMessageTotal();
    }

    /**
     * Polls the local message count of the named folder through TestMail.waitFor until it equals
     * count.
     */
    private void waitForLocalCount(final String folderName, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return localCount(folderName) == count;
            }
        });
    }

    /** Long press on the account, then the item of its action mode. */
    private void accountAction(int itemId) {
        // Long-presses each row whose item holds this account. The row view is taken from the
        // laid-out children at the same index, so the account row has to be on screen.
        ListView list = accounts.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AccountListItem item = (AccountListItem) list.getAdapter().getItem(i);
            if (item != null && account.equals(item.account)) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must have started an action mode, otherwise the menu item cannot be
        // performed.
        ActionMode mode = accounts.startActionMode();
        assertNotNull(mode);
        mode.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so the confirmed
     * job has been started before the test waits on its result.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAfterConfirmationRemovesTheAccount() throws Exception {
        accountAction(R.id.delete_account);
        // Before confirming, the account is still stored: the delete item only asks.
        assertTrue(Preferences.getInstance().getAccounts().contains(account));
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Preferences.getInstance().getAccounts().contains(account);
            }
        });
    }

    @Test
    public void compactReportsTheSizesOfTheStore() throws Exception {
        accountAction(R.id.compact);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = ShadowToast.getTextOfLatestToast();
                // the account list and the folder list of the account both tell it
                return text != null && text.matches("Compacted account \"(Alice|alice)\" from [0-9.]+ \\S+ to [0-9.]+ \\S+");
            }
        });
        // A reported size of " 0 B" fails the test, and the toast text is given as the failure
        // message.
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(" 0 B"));
    }

    @Test
    public void clearAfterConfirmationRemovesTheMessagesFromTheDeviceOnly() throws Exception {
        accountAction(R.id.clear);
        confirm();
        waitForLocalCount("INBOX", 0);
        // The server inbox still holds both messages, so the clear removed them only from the
        // device.
        assertEquals(2, greenMail.getManagers().getImapHostManager().getInbox(alice).getMessageCount());
    }

    @Test
    public void recreateAfterConfirmationEmptiesTheStore() throws Exception {
        accountAction(R.id.recreate);
        confirm();
        waitForLocalCount("INBOX", 0);
        // Recreating empties the local INBOX while the server keeps both messages.
        assertEquals(2, greenMail.getManagers().getImapHostManager().getInbox(alice).getMessageCount());
    }

    @Test
    public void emptyTrashEmptiesItOnTheServer() throws Exception {
        final MailFolder trash = greenMail.getManagers().getImapHostManager().getFolder(alice, "Trash");
        // The Trash message placed in setUp is there before the job runs; this job needs no
        // confirmation.
        assertEquals(1, trash.getMessageCount());
        accountAction(R.id.empty_trash);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trash.getMessageCount() == 0;
            }
        });
    }

    @Test
    public void clearOutboxAfterConfirmationDeletesTheWaitingMessages() throws Exception {
        LocalStore store = AccountPollingHelper.getLocalStore(account);
        LocalFolder inbox = LocalFolder.getFolder(store, "INBOX", false);
        // Copying the two local inbox messages fills the outbox without sending anything.
        LocalFolder outbox = LocalFolder.getFolder(store, Account2.getOutboxFolderName(), true);
        outbox.create();
        inbox.copyMessages(inbox.getMessages(), outbox);
        assertEquals(2, localCount(Account2.getOutboxFolderName()));
        accountAction(R.id.clear_pending);
        confirm();
        waitForLocalCount(Account2.getOutboxFolderName(), 0);
        // The copies in the outbox are deleted while the inbox keeps its two originals.
        assertEquals(2, localCount("INBOX"));
    }
}
