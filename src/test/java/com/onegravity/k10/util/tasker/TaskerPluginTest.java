/*
 * Robolectric tests of what the plug-in does at run time. They run against a GreenMail server and
 * a saved account whose new-mail notification is on. Actions are built as bundles, sent with
 * `TaskerHost.fire`, and checked by reloading the stored preferences. Events are checked from the
 * REQUEST_QUERY broadcast the plug-in sends after mail is fetched, which the test then answers
 * with `TaskerHost.query`, as Tasker would. `setUp` installs Tasker before each test and resets
 * `EventThrottle`, so no test starts with registrations or throttled events left by another.
 */
package com.onegravity.k10.util.tasker;

import static com.onegravity.k10.TestMail.account;
import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.startGreenMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.settings.EventSettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountNotificationSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalGeneralSettings;
import com.onegravity.k10.provider.events.EventThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        // The server is started and the user is created before the account, because `account(...)`
        // is given the server and the user's address and login.
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        account = account(greenMail, "alice@example.com", "alice");
        account.setDescription("Alice");
        // Notification is on at the start, so a test that expects it off can only pass if an
        // action changed it.
        account.setNotifyNewMail(true);
        account.save();
        TaskerHost.install();
        EventThrottle.reset();
    }

    @After
    public void tearDown() {
        // Stopping the server at the end of each test lets the next `setUp` start a fresh one.
        greenMail.stop();
    }

    @Test
    public void firedActionTurningNotifyNewMailOffIsSaved() {
        // Each section takes effect only if its own `TASKER_SETTING` switch is in the bundle and
        // true. Both the account notification section and the global general section are switched
        // on here.
        Bundle action = TaskerBundles.create();
        action.putBoolean(AccountNotificationSettings.TASKER_SETTING.getKey(account), true);
        action.putBoolean(AccountNotificationSettings.NOTIFY.getKey(account), false);
        // The global value is flipped from whatever it is now, so the assert shows a change
        // whatever the default is. For example, if it is true now, the bundle holds false and
        // false is expected after firing.
        boolean markRead = K10Application.isMarkReadWhenDeleted();
        // Global settings are keyed without an account, hence `null`.
        action.putBoolean(GlobalGeneralSettings.TASKER_SETTING.getKey(null), true);
        action.putBoolean(GlobalGeneralSettings.MARK_READ_WHEN_DELETED.getKey(null), !markRead);

        TaskerHost.fire(action);

        // The stored preferences are reloaded so that the asserts see what the receiver wrote, not
        // the objects cached before the fire.
        Preferences.getInstance().load(true);
        assertFalse(Preferences.getAccount(account.getUuid()).isNotifyNewMail());
        assertEquals(!markRead, K10Application.isMarkReadWhenDeleted());
    }

    @Test
    public void actionWithItsSectionSwitchedOffChangesNothing() {
        Bundle action = TaskerBundles.create();
        // Only the value is set. The section's `TASKER_SETTING` switch is left out, so the section
        // is off.
        action.putBoolean(AccountNotificationSettings.NOTIFY.getKey(account), false);

        TaskerHost.fire(action);

        Preferences.getInstance().load(true);
        // Notification stays on, as `setUp` saved it.
        assertTrue(Preferences.getAccount(account.getUuid()).isNotifyNewMail());
    }

    @Test
    public void firedCheckMailActionFetchesTheNewMessage() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hi", "Text",
                greenMail.getSmtp().getServerSetup());
        // The test waits up to 5000 ms for the server to hold the one message.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        Bundle action = TaskerBundles.create();
        action.putBoolean(TaskerActions.settings[1].getKey(account), true); // check mail

        TaskerHost.fire(action);

        // The test polls every 100 ms for up to 20 seconds. It succeeds once the plug-in has
        // broadcast a REQUEST_QUERY, which this test takes as the sign that the new message was
        // fetched.
        long end = System.currentTimeMillis() + 20000;
        while (TaskerHost.lastRequestQuery() == null) {
            assertTrue("the new message was not fetched", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void newMailFromBobSatisfiesTheBobEventOnly() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Lunch", "At noon?",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        // The account is checked directly here, rather than through a fired action.
        checkMail(account);

        Intent request = TaskerHost.lastRequestQuery();
        assertNotNull("no REQUEST_QUERY for the new message", request);
        // The request names the event activity, which is how Tasker knows which kind of condition
        // to query.
        assertEquals(TaskerEventActivity.class.getName(), request.getStringExtra(TaskerHost.EXTRA_ACTIVITY));

        TaskerHost.Answer bob = TaskerHost.query(event("bob"), request);
        assertEquals(TaskerHost.RESULT_CONDITION_SATISFIED, bob.resultCode);
        // The variables come back because `query` declares the host capability that lets a
        // condition return variables.
        Bundle variables = bob.extras.getBundle(TaskerHost.EXTRA_VARIABLES);
        assertTrue(variables.getString("%katfrom").contains("bob@example.com"));
        assertEquals("Lunch", variables.getString("%katsubject"));

        // The same message does not satisfy an event whose sender criterion is `carol`.
        assertEquals(TaskerHost.RESULT_CONDITION_UNSATISFIED, TaskerHost.query(event("carol"), request).resultCode);
    }

    private static Bundle event(String from) {
        Bundle bundle = TaskerBundles.create();
        // Event criteria are keyed without an account, hence `null`. Only the sender criterion is
        // set.
        bundle.putString(EventSettings.FROM.getKey(null), from);
        return bundle;
    }
}
