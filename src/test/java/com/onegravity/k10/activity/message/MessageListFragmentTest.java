/*
 * Drives the message list fragment inside DualPaneActivity against a GreenMail server whose inbox,
 * after the delivery and sync in setUp, shows three messages. The tests cover sort order, marking
 * read from the selection, pull-to-refresh on a new account, search, creating a calendar event and
 * the title drop-down. The rows helper waits until the adapter has a given count, then renders
 * each position as a subject/sender string, so most checks compare a whole list as text. openInbox
 * builds the activity on the shared account's inbox. Tests that need another user create that user
 * on the same server and build their own account for it.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.deliverThreeNews;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.provider.MessageColumn;
import com.onegravity.k10.Account2;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.activity.MessageReferenceImpl;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;

@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");

        account = TestMail.account(greenMail, "alice@example.com", "alice");
        deliverThreeNews(greenMail, alice);
        checkMail(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** "subject/sender" of each row, once the list has that many rows. */
    private static List<String> rows(MessageListFragment fragment, final int count) throws Exception {
        // Rows are built through adapter.getView with no recycled view, so rows that are not laid
        // out on screen can be read as well.
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.subject)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.fromOrTo)).getText());
        }
        return rows;
    }

    private DualPaneActivity openInbox() {
        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        return Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get();
    }

    @Test
    public void folderListsCheckedMessagesNewestFirstAndOldestFirstWhenReversed() throws Exception {
        final MessageListFragment fragment = find(openInbox(), MessageListFragment.class);
        assertNotNull(fragment);
        assertEquals("[New news/bob@example.com, Middle news/bob@example.com, Old news/bob@example.com]",
                rows(fragment, 3).toString());

        // Passes the sort menu item straight to the fragment; the new order arrives with a reload,
        // so the test waits for the first row to change.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.sort_ascending));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return rows(fragment, 3).get(0).startsWith("Old news");
            }
        });
        assertEquals("[Old news/bob@example.com, Middle news/bob@example.com, New news/bob@example.com]",
                rows(fragment, 3).toString());
    }

    @Test
    public void markingReadFromTheSelectionUpdatesListAndServer() throws Exception {
        MessageListFragment fragment = find(openInbox(), MessageListFragment.class);
        rows(fragment, 3);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Renders row 0, the newest message, so that it can be handed to the long-click listener.
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ActionMode mode = fragment.startActionMode();
        assertNotNull(mode);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.mark_as_read, 0));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Adapter items are cursors, and the column is looked up by MessageColumn.READ's
                // ordinal; after the change, the newest message reads 1.
                Cursor newest = (Cursor) list.getAdapter().getItem(0);
                return newest != null && newest.getInt(MessageColumn.READ.ordinal()) == 1;
            }
        });
        // Only the selected message changed; the second row is still unread.
        assertEquals(0, ((Cursor) list.getAdapter().getItem(1)).getInt(MessageColumn.READ.ordinal()));
        final MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(alice);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts the server messages that carry the SEEN flag; exactly one means the
                // change reached the server and affected no other message.
                int seen = 0;
                for (StoredMessage message : inbox.getMessages()) {
                    seen += message.getFlags().contains(Flags.Flag.SEEN) ? 1 : 0;
                }
                return seen == 1;
            }
        });
    }

    @Test
    public void pullingDownTheEmptyListOfANewAccountFetchesItsMail() throws Exception {
        GreenMailUser carol = greenMail.setUser("carol@example.com", "carol", "secret");
        carol.deliver(GreenMailUtil.createTextEmail("carol@example.com", "bob@example.com", "Welcome", "Hi",
                greenMail.getSmtp().getServerSetup()));
        // A new account that has never been synced, so its list starts out empty.
        Account2 fresh = TestMail.account(greenMail, "carol@example.com", "carol");
        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), fresh, "INBOX", -1, false);
        MessageListFragment fragment = find(Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get(), MessageListFragment.class);
        // The fragment's root view is the pull-to-refresh layout itself.
        final PullToRefreshLayout layout = (PullToRefreshLayout) fragment.getView();
        assertEquals(View.VISIBLE, layout.findViewById(android.R.id.empty).getVisibility());

        pull(layout);
        assertEquals("[Welcome/bob@example.com]", rows(fragment, 1).toString());
        // once that check is over, the list can be pulled again
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isRefreshing();
            }
        });
        carol.deliver(GreenMailUtil.createTextEmail("carol@example.com", "bob@example.com", "Again", "Hi",
                greenMail.getSmtp().getServerSetup()));
        // The second pull fetches the new message, so the list grows to two rows.
        pull(layout);
        rows(fragment, 2);
    }

    /**
     * Simulates a pull with a touch down at (10,10), a move and an up at y = 10 + height/2, spaced
     * 100 ms apart. For example, a 480 px layout gives up = 10 + 240 = 250, which is a 240 px
     * drag.
     */
    private static void pull(View layout) {
        long time = SystemClock.uptimeMillis();
        float up = 10 + layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 10, up, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 10, up, 0));
    }

    @Test
    public void searchForASubjectWordListsOnlyTheMatch() throws Exception {
        Bundle appData = new Bundle();
        // The search scope travels in the APP_DATA bundle as a read-only reference to the
        // account's inbox, under EXTRA_CONFIGURATION.
        appData.putSerializable("EXTRA_CONFIGURATION", MessageReferenceImpl.forAccountFolder(account, "INBOX").toReadOnly());
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Middle")
                .putExtra(SearchManager.APP_DATA, appData);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, search).setup().get();
        // Only the message whose subject contains Middle is listed.
        assertEquals("[Middle news/bob@example.com]", rows(find(activity, MessageListFragment.class), 1).toString());
    }

    @Test
    public void searchingAnAccountLeavesOutTheFoldersItDoesNotDisplay() throws Exception {
        GreenMailUser carol = greenMail.setUser("carol@example.com", "carol", "secret");
        deliverThreeNews(greenMail, carol);
        // The archived message is appended straight into a new server mailbox, with no flags and
        // the current date.
        greenMail.getManagers().getImapHostManager().createMailbox(carol, "Archive").appendMessage(
                GreenMailUtil.createTextEmail("carol@example.com", "bob@example.com", "Archived news", "Text",
                        greenMail.getSmtp().getServerSetup()), new Flags(), new Date());
        Account2 fresh = TestMail.account(greenMail, "carol@example.com", "carol");
        // Sync mode ALL downloads the archive as well, so leaving it out of the search depends on
        // the display mode, not on the message being missing locally.
        fresh.setFolderSyncMode(Account2.FolderMode.ALL);
        checkMail(fresh);
        // the account shows its first-class folders only: the inbox, not the archive
        fresh.setFolderDisplayMode(Account2.FolderMode.FIRST_CLASS);
        Preferences.getInstance().saveAccount(fresh);

        Bundle appData = new Bundle();
        // The search scope here is the whole account rather than one folder.
        appData.putSerializable("EXTRA_CONFIGURATION", MessageReferenceImpl.forAccount(fresh).toReadOnly());
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "news")
                .putExtra(SearchManager.APP_DATA, appData);
        MessageListFragment fragment = find(Robolectric.buildActivity(DualPaneActivity.class, search).setup().get(), MessageListFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Waits for any rows to appear and then reads all of them, so an extra row for the
        // archived message would show up in the comparison.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() != 0;
            }
        });
        assertEquals("[New news/bob@example.com, Middle news/bob@example.com, Old news/bob@example.com]",
                rows(fragment, list.getAdapter().getCount()).toString());
    }

    @Test
    public void creatingAnEventFromTheSelectionOpensTheCalendarEditor() throws Exception {
        DualPaneActivity activity = openInbox();
        MessageListFragment fragment = find(activity, MessageListFragment.class);
        rows(fragment, 3);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.startActionMode().getMenu().performIdentifierAction(R.id.create_event, 0));

        // Takes started intents in order until it reaches the edit intent, skipping any others
        // started before it.
        Intent event = shadowOf(activity).getNextStartedActivity();
        while (event != null && !Intent.ACTION_EDIT.equals(event.getAction())) {
            event = shadowOf(activity).getNextStartedActivity(); // e.g. the permission asked at the start
        }
        assertNotNull(event);
        // The event's title is the subject of the selected newest message, and its email list is
        // that message's sender.
        assertEquals("New news", event.getStringExtra(CalendarContract.Events.TITLE));
        assertArrayEquals(new String[] { "bob@example.com" }, event.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void theTitleDropDownListsTheUnifiedListsAndTheAccountWithCountsAndOpensThem() throws Exception {
        // The name given here appears as the last row of the drop-down.
        account.setName("Alice");
        DualPaneActivity main = openInbox();
        MessageListFragment fragment = find(main, MessageListFragment.class);
        rows(fragment, 3);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // In the inbox of one account, the rows carry no colour chip.
        assertNull(list.getChildAt(0).findViewById(R.id.chip));

        // a tap on the title opens its drop-down: each list and account with its new/total count
        main.getSupportActionBar().getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop-down is the latest popup window, and its content view is a ListView.
        final ListView drop = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        final String[] names = { main.getString(R.string.messages_title), main.getString(R.string.unified_inbox_title),
                main.getString(R.string.unified_flagged_title), main.getString(R.string.accounts_title), "Alice" };
        assertEquals(names.length, drop.getCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean counted = true;
                for (int i = 0; i < names.length; i++) {
                    View row = drop.getAdapter().getView(i, null, drop);
                    assertEquals(names[i], ((TextView) row.findViewById(R.id.spinner_name)).getText().toString());
                    TextView stats = (TextView) row.findViewById(R.id.spinner_stats);
                    // Rows 0 and 3 have no count to check; every other row must show 3/3, meaning
                    // three new of three total. The check is polled because the counts arrive
                    // later.
                    counted &= i == 0 || i == 3 || stats.getVisibility() == View.VISIBLE && "3/3".contentEquals(stats.getText());
                }
                return counted;
            }
        });

        // picking the Unified Inbox lists the three, each row with its account's colour chip (a list
        // over all accounts); picking Flagged lists none (none is flagged)
        drop.performItemClick(null, 1, 1);
        // A visible chip on the first row shows that the list has switched to the unified inbox.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View chip = list.getChildAt(0).findViewById(R.id.chip);
                return chip != null && chip.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the unified flagged list.
        drop.performItemClick(null, 2, 2);
        // Calling rows with 0 waits until the adapter is empty.
        assertEquals(0, rows(fragment, 0).size());
        // The action bar title follows the entry that was picked.
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(android.support.design.R.id.title);
        assertEquals(names[2], title.getText().toString());
    }
}
