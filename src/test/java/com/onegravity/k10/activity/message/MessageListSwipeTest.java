/*
 * Checks that message list actions reach a GreenMail IMAP server. setUp creates the test user with
 * a server-side Spam folder, delivers two text messages and syncs them into the account. Each test
 * then opens the inbox in a DualPaneActivity and acts on a row. openInbox returns only once both
 * rows are laid out, swipe feeds the list one down-move-up gesture across a row, and waitForServer
 * polls the server's folders until the expected counts appear. The swipe actions come from static
 * K10Application settings that a test sets before it opens the inbox.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import jakarta.mail.Flags;

/** Archive and spam from the selection, and the swipe actions of the settings, against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class MessageListSwipeTest {

    private GreenMail greenMail;
    private GreenMailUser alice;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
        // Only Spam is created on the server, so a spam move has a target while the archive test
        // starts with no Archive folder on either side.
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Spam");

        account = TestMail.account(greenMail, "alice@example.com", "alice");
        for (String subject : new String[] { "First", "Second" }) {
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "Text",
                    greenMail.getSmtp().getServerSetup()));
        }
        // Syncing here puts both messages in the local store, which openInbox relies on when it
        // waits for two rows.
        checkMail(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private ListView openInbox() throws Exception {
        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get();
        MessageListFragment fragment = find(activity, MessageListFragment.class);
        assertNotNull(fragment);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can hold both messages before the rows are laid out; requiring two
                // children as well means getChildAt and the row coordinates used by swipe are
                // ready.
                return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
            }
        });
        return list;
    }

    private void waitForServer(final String folder, final int count, final boolean seen) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // a folder the move creates is looked up again until it is there
                MailFolder mailbox = greenMail.getManagers().getImapHostManager().getFolder(alice, folder);
                if (mailbox == null) {
                    return false;
                }
                int matching = 0;
                for (StoredMessage message : mailbox.getMessages()) {
                    // With seen false every message counts; with seen true only those carrying
                    // SEEN do, so an inbox with one read and one unread message gives 1 for seen
                    // true and 2 for seen false.
                    matching += !seen || message.getFlags().contains(Flags.Flag.SEEN) ? 1 : 0;
                }
                // The count must match exactly, so a folder holding more messages than expected
                // keeps the poll going.
                return matching == count;
            }
        });
    }

    private static void swipe(ListView list, View row, float dx) {
        // The gesture is centred on the list: with width 480 and dx 288 it starts at x 96 and ends
        // at 384, and with dx -288 it runs from 384 to 96, so both directions stay inside the
        // view.
        float x = list.getWidth() / 2f - dx / 2;
        // The vertical middle of the row keeps all three events on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // All three events share the down time; the move at 50 ms covers half the distance and the
        // up at 100 ms the rest.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void archiveFromTheSelectionMovesTheMessageToTheArchiveFolderThatNeitherSideHadYet() throws Exception {
        ListView list = openInbox();
        View row = list.getChildAt(0);
        // A long click on the first row selects it; idling the main looper then runs the work the
        // click posted before the action mode is started.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        MessageListFragment fragment = find((DualPaneActivity) list.getContext(), MessageListFragment.class);
        ActionMode mode = fragment.startActionMode();
        assertNotNull(mode);
        assertTrue(mode.getMenu().performIdentifierAction(R.id.archive, 0));
        // Archive existed on neither side before the action, so one message in it on the server,
        // one left in INBOX and a local Archive folder holding one message show that the move
        // created it in both places.
        waitForServer("Archive", 1, false);
        waitForServer("INBOX", 1, false);
        assertEquals(1, LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "Archive", false).getMessageCount());
    }

    @Test
    public void swipesDoWhatTheSettingsSay() throws Exception {
        // Only the left action is set, so the right swipe uses the default; both swipes cover 0.6
        // of the list width.
        K10Application.setSwipeToLeftAction(K10Application.SwipeAction.SPAM);
        final ListView list = openInbox();
        // right: the default, toggle read
        swipe(list, list.getChildAt(0), list.getWidth() * 0.6f);
        // Toggling read on the first row leaves one SEEN message in the server's INBOX.
        waitForServer("INBOX", 1, true);
        // left: spam; the row goes at once
        swipe(list, list.getChildAt(1), -list.getWidth() * 0.6f);
        // The adapter count is checked straight after the swipe, without waiting for the server.
        assertEquals(1, list.getAdapter().getCount());
        waitForServer("Spam", 1, false);
        waitForServer("INBOX", 1, false);
    }

    @Test
    public void aSwipeToArchiveWithoutAnArchiveFolderKeepsTheRow() throws Exception {
        K10Application.setSwipeToLeftAction(K10Application.SwipeAction.ARCHIVE);
        // With the archive folder name set to -NONE-, a left swipe set to archive has no folder to
        // move to.
        account.setArchiveFolderName("-NONE-");
        ListView list = openInbox();
        swipe(list, list.getChildAt(0), -list.getWidth() * 0.6f);
        // Both rows stay in the adapter after the swipe.
        assertEquals(2, list.getAdapter().getCount());
    }
}
