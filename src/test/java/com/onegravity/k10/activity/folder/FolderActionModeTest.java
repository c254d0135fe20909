/*
 * Runs the folder list's clear-local-folder action from start to finish against an in-process
 * GreenMail server and checks that it empties only the device copy of the inbox. setUp delivers
 * two messages to the server inbox, then saves and syncs the account, so the local inbox holds
 * both. The test then selects the account row and waits for the inbox row. It long-presses that
 * row to start the action mode, picks the clear item and accepts the confirmation. Finally it
 * waits for the local count to reach zero and checks that the server inbox still has two messages;
 * tearDown stops the server.
 */
package com.onegravity.k10.activity.folder;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.widget.ListView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.account.AccountListFragment;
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

import java.util.concurrent.Callable;

/** Clearing a folder on the device from the folder list's action mode, after the confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FolderActionModeTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
        for (String subject : new String[] { "First", "Second" }) {
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "Text",
                    greenMail.getSmtp().getServerSetup()));
        }
        account = account(greenMail, "alice@example.com", "alice");
        account.setName("alice");
        account.setDescription("Alice");
        Preferences.getInstance().saveAccount(account);
        // Syncs the account so the local store already holds both messages when the test first
        // reads its count.
        checkMail(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * Counts the inbox in the local store, not on the server; a folder that does not exist yet
     * counts as 0.
     */
    private int localInboxCount() throws Exception {
        LocalFolder folder = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false);
        return folder == null ? 0 : folder.getMessageTotal();
    }

    @Test
    public void clearingALocalFolderAfterConfirmationEmptiesItOnTheDeviceOnly() throws Exception {
        assertEquals(2, localInboxCount());
        // Turns delete confirmation on so that the clear action goes through the dialog that is
        // accepted further down.
        K10Application.setConfirmDelete(true);
        DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        // Runs the main looper's pending work so the account list has its rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView accountList = ((AccountListFragment) main.findFragment(R.id.fragment1)).getListView();
        for (int i = 0; i < accountList.getAdapter().getCount(); i++) {
            // the account's row (its toString starts with the account's name)
            Object item = accountList.getAdapter().getItem(i);
            if (item != null && item.toString().startsWith("alice,")) {
                // Selecting the account shows its folders in the second pane, which is read next.
                accountList.performItemClick(accountList.getChildAt(i), i, i);
            }
        }
        final FolderListFragment folders = (FolderListFragment) main.findFragment(R.id.fragment2);
        // Uses a one-element array so the anonymous Callable can store the position it finds; -1
        // means the inbox row has not been found yet.
        final int[] inbox = { -1 };
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = folders.getListView();
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    // The row must also have a laid-out child view, because the long press below
                    // is handed that view; an adapter item alone is not enough.
                    if ("INBOX".equals(((FolderItem) list.getAdapter().getItem(i)).name) && list.getChildAt(i) != null) {
                        inbox[0] = i;
                    }
                }
                return inbox[0] >= 0;
            }
        });
        ListView list = folders.getListView();
        // Calls the long-click listener directly, which selects the row and starts the action mode
        // that is fetched next.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(inbox[0]), inbox[0], inbox[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ActionMode mode = folders.startActionMode();
        assertNotNull(mode);
        mode.getMenu().performIdentifierAction(R.id.clear_local_folder, 0);
        // Lets the menu action post its confirmation before the latest dialog is fetched and its
        // positive button clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing finishes asynchronously, so the test polls until the local inbox is empty.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return localInboxCount() == 0;
            }
        });
        // The server inbox still holds both messages, so the clear touched only the device.
        assertEquals(2, greenMail.getManagers().getImapHostManager().getInbox(alice).getMessageCount());
    }
}
