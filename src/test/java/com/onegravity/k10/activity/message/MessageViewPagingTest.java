/*
 * Checks that paging the message view walks through the list's messages, also after the activity
 * is recreated as on a device rotation. setUp syncs three messages. The test opens the first one
 * through a screen controller, moves the pager to the next page, recreates the screen and pages
 * on. shownSubject reads the subject on the pager's current page, and waitForShown polls it
 * against an expected subject.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.deliverThreeNews;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.onegravity.k10.Account2;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;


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
        deliverThreeNews(greenMail, alice);
        checkMail(account);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** The subject of the message on the pager's current page. */
    private static String shownSubject(DualPaneActivity activity) {
        MessageViewFragment fragment = find(activity, MessageViewFragment.class);
        // Null while the fragment or its view is not there yet, for example just after recreate,
        // which keeps the poll going.
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        // The fragment's root view is the ViewPager.
        MessageViewPagerAdapter pages = (MessageViewPagerAdapter) ((ViewPager) fragment.getView()).getAdapter();
        return ((TextView) pages.getCurrentView().findViewById(R.id.message_view_subject)).getText().toString();
    }

    @Test
    public void swipingToTheNextPageShowsTheNextMessageOfTheListAlsoAfterTheScreenIsRecreated() throws Exception {
        ActivityController<DualPaneActivity> screen = TestMail.openFirstMessageScreen(account, 3);
        waitForShown(screen, "New news");
        ViewPager pager = (ViewPager) find(screen.get(), MessageViewFragment.class).getView();
        // One page for each message of the list, starting at "New news".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Setting the current item moves the pager to the second message, as a swipe would.
        pager.setCurrentItem(1);
        waitForShown(screen, "Middle news");
        assertEquals(1, pager.getCurrentItem());

        // the device turned: the next swipe still pages through the list
        screen.recreate();
        waitForShown(screen, "Middle news");
        // After recreate, screen.get returns the new activity, so the pager is looked up again;
        // the one held from before belongs to the destroyed activity.
        final ViewPager recreated = (ViewPager) find(screen.get(), MessageViewFragment.class).getView();
        // The recreated adapter fills its pages after the screen is shown, so paging waits until
        // all three are there; before that, page 2 may not exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recreated.getAdapter().getCount() == 3;
            }
        });
        recreated.setCurrentItem(2);
        waitForShown(screen, "Old news");
    }

    private static void waitForShown(final ActivityController<DualPaneActivity> screen, final String subject) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null subject from shownSubject makes equals false, so the wait goes on.
                return subject.equals(shownSubject(screen.get()));
            }
        });
    }
}
