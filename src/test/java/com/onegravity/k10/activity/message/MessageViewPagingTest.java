package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.Callable;

import jakarta.mail.internet.MimeMessage;

/** Swiping the message view to the next page shows the next message of the list. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewPagingTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        GreenMailUser alice = greenMail.setUser("alice@example.com", "alice", "secret");
        account = TestMail.account(greenMail, "alice@example.com", "alice");
        String[] subjects = { "Old news", "Middle news", "New news" };
        for (int i = 0; i < subjects.length; i++) {
            MimeMessage message = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subjects[i],
                    "Text " + i, greenMail.getSmtp().getServerSetup());
            message.setSentDate(new Date(1500000000000L + i * 86400000L));
            alice.deliver(message);
        }
        checkMail(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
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
        final DualPaneActivity activity = TestMail.openFirstMessage(account, 3);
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
