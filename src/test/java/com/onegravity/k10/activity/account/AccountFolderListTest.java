/*
 * Checks the main screen against a GreenMail user who owns an extra mailbox named Aardvark. The
 * tests cover reordering accounts from the account action mode, listing a tapped account's folders
 * in the second pane, and, in portrait, the unread counts and folder buttons on the account list
 * rows. setUp stores one IMAP account and tearDown stops the server. Results arrive after
 * asynchronous work, so the tests keep sleeping, idling the main looper and re-reading the stored
 * order, the folder adapter or the rows. They stop when the expected state shows or a deadline
 * passes, and then assert.
 */
package com.onegravity.k10.activity.account;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.folder.FolderItem;
import com.onegravity.k10.activity.folder.FolderListFragment;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen in landscape: account list left, folder list right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AccountFolderListTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        // "Aardvark" sorts before "INBOX" by name, since A precedes I, so finding INBOX at the top
        // shows the folder list puts special folders ahead of name order.
        greenMail.getManagers().getImapHostManager().createMailbox(
                greenMail.getManagers().getUserManager().getUser("alice"), "Aardvark");

        account = account(greenMail, "alice@example.com", "alice");
        account.setName("alice");
        account.setDescription("Alice");
        Preferences.getInstance().saveAccount(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * A missing adapter gives an empty list, so the polling loop can read the folders before the
     * fragment has an adapter.
     */
    private static List<String> folderNames(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((FolderItem) adapter.getItem(i)).name);
        }
        return names;
    }

    /**
     * Returns the adapter index whose item holds the account, or -1 when no item does.
     */
    private static int positionOf(ListView accountList, Account2 account) {
        for (int i = 0; i < accountList.getAdapter().getCount(); i++) {
            AccountListItem item = (AccountListItem) accountList.getAdapter().getItem(i);
            if (item != null && account.equals(item.account)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void movingAnAccountDownFromItsActionModeChangesTheStoredOrder() throws Exception {
        Preferences prefs = Preferences.getInstance();
        Account2 second = prefs.newAccount();
        second.setEmail("bob@example.com");
        second.setName("bob");
        second.setDescription("Bob");
        prefs.saveAccount(second);
        // The account saved in setUp comes first in the stored order, the starting point the
        // move-down step reverses.
        assertEquals(account.getUuid(), prefs.getAccounts().get(0).getUuid());

        DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AccountListFragment accounts = (AccountListFragment) main.findFragment(R.id.fragment1);
        ListView accountList = accounts.getListView();
        int position = positionOf(accountList, account);
        accountList.getOnItemLongClickListener().onItemLongClick(accountList, accountList.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();

        // the long press checked the account and the activity started the account's action mode
        android.support.v7.view.ActionMode mode = accounts.startActionMode();
        assertTrue(mode != null);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.move_down, 0));

        // Polls every 100 ms for up to 10 seconds, idling the main looper each round; if the
        // deadline passes, the assertions after the loop report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!second.getUuid().equals(prefs.getAccounts().get(0).getUuid()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(second.getUuid(), prefs.getAccounts().get(0).getUuid());
        assertEquals(account.getUuid(), prefs.getAccounts().get(1).getUuid());
    }

    @Test
    public void tappingAnAccountShowsItsFoldersFromTheServerSpecialFoldersFirst() throws Exception {
        DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AccountListFragment accounts = (AccountListFragment) main.findFragment(R.id.fragment1);
        ListView accountList = accounts.getListView();
        int position = positionOf(accountList, account);
        assertTrue(position >= 0);
        accountList.performItemClick(accountList.getChildAt(position), position, position);

        FolderListFragment folders = (FolderListFragment) main.findFragment(R.id.fragment2);
        List<String> names = new ArrayList<String>();
        // A 20 second deadline for the folders to come from the server; names starts empty, so the
        // loop body runs at least once.
        long end = System.currentTimeMillis() + 20000;
        while (!(names.contains("INBOX") && names.contains("Aardvark")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            names = folderNames(folders.getListView());
        }
        // The collected names are the failure message, so a miss shows what the list did hold.
        assertTrue(names.toString(), names.contains("Aardvark"));
        assertEquals("INBOX", names.get(0));
    }

    @Test
    @Config(qualifiers = "port")
    public void theUnifiedRowsShowTheirUnreadButtonAndTheAccountRowItsFolderButtonToo() throws Exception {
        GreenMailUser alice = greenMail.getManagers().getUserManager().getUser("alice");
        for (String subject : new String[] { "First", "Second" }) {
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "Text",
                    greenMail.getSmtp().getServerSetup()));
        }
        // Mail is checked before the activity is built, so the two delivered messages are already
        // stored when the rows first load.
        checkMail(account);
        DualPaneActivity main = Robolectric.buildActivity(DualPaneActivity.class).setup().get();
        final ListView list = ((AccountListFragment) main.findFragment(R.id.fragment1)).getListView();
        final int accountRow = positionOf(list, account);

        // rows 1 and 2 are All messages and the Unified Inbox
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three rows must show exactly "2", the two delivered messages, before the
                // wait ends, and getChildAt needs each of these rows laid out.
                for (int row : new int[] { 1, 2, accountRow }) {
                    TextView unread = (TextView) list.getChildAt(row).findViewById(R.id.unread_message);
                    if (!unread.isShown() || !"2".contentEquals(unread.getText())) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Row 2 keeps its folder button hidden while the account row shows it.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.folder).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(accountRow).findViewById(R.id.folder).getVisibility());
    }
}
