/*
 * Opens the folder picker for an account whose current folder is Work, then checks both the list
 * it shows and the result it returns. setUp creates two extra server mailboxes alongside the
 * inbox. The test polls the adapter until Receipts appears, idling the main looper every 100 ms
 * for up to 20 s. It then checks the order and which folders are left out, lays the list out, taps
 * Receipts and reads the activity's result intent.
 */
package com.onegravity.k10.activity.folder;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickFolderActivityTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Work");
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Receipts");

        account = account(greenMail, "alice@example.com", "alice");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void picksAFolderOtherThanTheCurrentOneAndReturnsIt() throws Exception {
        // Work is given as the current folder, which is why the checks below expect it to be
        // missing from the list.
        Intent intent = PickFolderActivity.createIntent(RuntimeEnvironment.getApplication(), account, "Work", null, "Move to");
        Activity picker = Robolectric.buildActivity(PickFolderActivity.class, intent).setup().get();
        ListView list = ((FolderListFragment2) picker.getFragmentManager().findFragmentById(R.id.fragment)).getListView();

        List<String> shown = new ArrayList<String>();
        // Uses a 20 s deadline: if Receipts never appears, the loop ends and the assertions below
        // fail instead of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!shown.contains("Receipts") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt on every pass from the adapter's current items, which are folder
            // names as strings.
            shown.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.add((String) adapter.getItem(i));
            }
        }
        // the inbox (under its label) first, without the current folder and the outbox
        assertEquals(picker.getString(R.string.special_mailbox_name_inbox), shown.get(0));
        assertTrue(shown.contains("Receipts"));
        assertFalse(shown.contains("Work"));
        assertFalse(shown.contains(Account2.getOutboxFolderName()));

        // The same index serves as both the child index and the adapter position, which holds only
        // while the list starts at its first row.
        int position = shown.indexOf("Receipts");
        // the list lays out its rows before a row can be tapped
        list.measure(0, 0);
        // Gives the list a real size so that its rows become child views and getChildAt(position)
        // returns the Receipts row.
        list.layout(0, 0, 320, 470);
        list.performItemClick(list.getChildAt(position), position, position);

        // Tapping a folder finishes the picker with RESULT_OK and a result intent carrying the
        // folder's name and the account's uuid under EXTRA_ACCOUNT.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Receipts", result.getStringExtra(PickFolderActivity.EXTRA_RESULT_FOLDER));
        assertEquals(account.getUuid(), result.getStringExtra("EXTRA_ACCOUNT"));
    }
}
