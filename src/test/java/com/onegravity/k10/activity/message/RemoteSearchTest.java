/*
 * Puts three messages on the server for an account that has never checked mail, then starts
 * DualPaneActivity with a search intent whose app data names that account's INBOX. The test polls
 * the message list fragment's ListView until rows appear, then expects exactly one row with the
 * matching subject. Because nothing was synced beforehand, that row can only come from the server.
 * setUp creates the server and the account, and tearDown stops the server.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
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

import java.util.concurrent.Callable;

/** A search of a folder whose account allows remote search finds the server's messages not yet on the device. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSearchTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        // Only one of the three subjects contains the query word used below.
        for (String subject : new String[] { "Old news", "Middle news", "New news" }) {
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "Text",
                    greenMail.getSmtp().getServerSetup()));
        }
        // the account has never checked its mail: nothing is on the device
        account = TestMail.account(greenMail, "alice@example.com", "alice");
        // The setting is saved, so the stored account carries it and not only this in-memory
        // object.
        account.setRemoteSearchEnabled(true);
        Preferences.getInstance().saveAccount(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void searchingAFolderListsTheMatchFoundOnTheServer() throws Exception {
        Bundle appData = new Bundle();
        // The search scope travels in SearchManager.APP_DATA as a read-only reference to the
        // account's INBOX.
        appData.putSerializable("EXTRA_CONFIGURATION", MessageReferenceImpl.forAccountFolder(account, "INBOX").toReadOnly());
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Middle")
                .putExtra(SearchManager.APP_DATA, appData);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, search).setup().get();
        MessageListFragment fragment = find(activity, MessageListFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The list starts empty, so the wait ends as soon as the first row arrives.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() != 0;
            }
        });
        // Exactly one row, because the other two subjects do not contain the query.
        assertEquals(1, list.getAdapter().getCount());
        TextView subject = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subject);
        assertEquals("Middle news", subject.getText().toString());
    }
}
