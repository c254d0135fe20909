/*
 * Checks what the message view shows after a delete from its menu. setUp syncs three messages,
 * opens the first in a DualPaneActivity and waits until the pager shows "New news". shows builds a
 * poll condition that reads the subject on the pager's current page and also requires the pager to
 * be on screen. With the default settings the view moves on to "Middle news". With the
 * return-to-list setting the message view is hidden and the list is shown.
 */
package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.deliverThreeNews;
import static com.onegravity.k10.TestMail.find;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** After a delete in the message view it shows the next message, or goes back to the list, as the settings say. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewAutoAdvanceTest {

    private GreenMail greenMail;
    private DualPaneActivity activity;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        Account2 account = TestMail.account(greenMail, "alice@example.com", "alice");
        deliverThreeNews(greenMail, greenMail.setUser("alice@example.com", "alice", "secret"));
        checkMail(account);
        activity = TestMail.openFirstMessage(account, 3);
        waitFor(shows("New news"));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private Callable<Boolean> shows(final String subject) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View pager = find(activity, MessageViewFragment.class).getView();
                // The fragment's root view is the ViewPager itself, and the adapter's current view
                // is the page on screen.
                View current = ((MessageViewPagerAdapter) ((ViewPager) pager).getAdapter()).getCurrentView();
                // Requiring isShown keeps a matching subject on a hidden pager from ending the
                // wait.
                return pager.isShown() && subject.equals(((TextView) current.findViewById(R.id.message_view_subject)).getText().toString());
            }
        };
    }

    @Test
    public void deleteShowsTheNextMessage() throws Exception {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.message_view_delete));
        waitFor(shows("Middle news"));
    }

    @Test
    public void deleteGoesBackToTheList() throws Exception {
        // The static setting is changed before the delete is clicked, so it applies to that
        // delete.
        K10Application.setMessageViewReturnToList(true);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.message_view_delete));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold at once: the message view hidden and the list visible.
                return !find(activity, MessageViewFragment.class).getView().isShown()
                        && find(activity, MessageListFragment.class).getView().isShown();
            }
        });
    }
}
