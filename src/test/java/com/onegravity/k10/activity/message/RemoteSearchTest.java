package com.onegravity.k10.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.onegravity.k10.Account2;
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

import java.net.URI;

/** A search of a folder whose account allows remote search finds the server's messages not yet on the device. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSearchTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAP }));
        greenMail.start();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        for (String subject : new String[] { "Old news", "Middle news", "New news" }) {
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "Text",
                    greenMail.getSmtp().getServerSetup()));
        }
        // the account has never checked its mail: nothing is on the device
        account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setStoreUri(new URI("imap", "alice:secret", "127.0.0.1", greenMail.getImap().getPort(), null, null, null).toString());
        account.setTransportUri(new URI("smtp", "alice:secret", "127.0.0.1", greenMail.getSmtp().getPort(), null, null, null).toString());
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
        appData.putSerializable("EXTRA_CONFIGURATION", MessageReferenceImpl.forAccountFolder(account, "INBOX").toReadOnly());
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Middle")
                .putExtra(SearchManager.APP_DATA, appData);
        DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, search).setup().get();
        MessageListFragment fragment = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof MessageListFragment) {
                fragment = (MessageListFragment) f;
            }
        }
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        long end = System.currentTimeMillis() + 20000;
        while (list.getAdapter().getCount() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        TextView subject = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subject);
        assertEquals("Middle news", subject.getText().toString());
    }
}
