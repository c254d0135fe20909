package com.onegravity.k10.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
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
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.mail.internet.MimeMessage;

/** Swiping the message view to the next page shows the next message of the list. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewPagingTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.IMAP }));
        greenMail.start();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setStoreUri(new URI("imap", "alice:secret", "127.0.0.1", greenMail.getImap().getPort(), null, null, null).toString());
        account.setTransportUri(new URI("smtp", "alice:secret", "127.0.0.1", greenMail.getSmtp().getPort(), null, null, null).toString());
        Preferences.getInstance().saveAccount(account);
        String[] subjects = { "Old news", "Middle news", "New news" };
        for (int i = 0; i < subjects.length; i++) {
            MimeMessage message = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subjects[i],
                    "Text " + i, greenMail.getSmtp().getServerSetup());
            message.setSentDate(new Date(1500000000000L + i * 86400000L));
            alice.deliver(message);
        }
        final CountDownLatch done = new CountDownLatch(1);
        AccountRefresher.checkMail(AccountRefresher.instance, account, true, false, new ConfirmListener() {
            @Override
            public void onSyncFinished(Account2 a) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static <T extends Fragment> T find(DualPaneActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The subject of the message on the pager's current page. */
    private static String shownSubject(DualPaneActivity activity) {
        MessageViewFragment fragment = find(activity, MessageViewFragment.class);
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        MessageViewPagerAdapter pages = (MessageViewPagerAdapter) ((ViewPager) fragment.getView()).getAdapter();
        return ((TextView) pages.getCurrentView().findViewById(R.id.message_view_subject)).getText().toString();
    }

    @Test
    public void swipingToTheNextPageShowsTheNextMessageOfTheList() throws Exception {
        Intent intent = DualPaneActivity.createMessageListIntent(RuntimeEnvironment.getApplication(), account, "INBOX", -1, false);
        final DualPaneActivity activity = Robolectric.buildActivity(DualPaneActivity.class, intent).setup().get();
        final ListView list = (ListView) find(activity, MessageListFragment.class).getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "New news".equals(shownSubject(activity));
            }
        });
        ViewPager pager = (ViewPager) find(activity, MessageViewFragment.class).getView();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Middle news".equals(shownSubject(activity));
            }
        });
        assertEquals(1, pager.getCurrentItem());
    }
}
