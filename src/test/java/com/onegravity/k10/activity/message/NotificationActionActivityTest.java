package com.onegravity.k10.activity.message;

import static com.onegravity.k10.TestMail.checkMail;
import static com.onegravity.k10.TestMail.newMailSummary;
import static com.onegravity.k10.TestMail.startGreenMail;
import static com.onegravity.k10.TestMail.summaryAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.a.a.notification.AccountRefresher;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The delete action of a new-mail notification asks first when the settings want a confirmation:
 * Cancel leaves message and notification alone, OK hands the delete to the action service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionActivityTest {

    private GreenMail greenMail;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        greenMail = startGreenMail();
        greenMail.setUser("alice@example.com", "alice", "secret");
        account = TestMail.account(greenMail, "alice@example.com", "alice");
        account.setDescription("Alice");
        K10Application.setConfirmDelete(true);
        // forget what an earlier test (same account number) left in the notification caches
        AccountRefresher.cancelNotifications(account);
        // the program's start started the mail service; only the action's start is looked at
        shadowOf(app()).clearStartedServices();
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // the notification caches are static: leave none to a later test
        AccountRefresher.cancelNotifications(account);
    }

    private static Application app() {
        return (Application) K10Application.getAppContext();
    }

    /** Delivers a message, checks mail, and opens the delete action of the notification. */
    private AlertDialog openDeleteAction() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Hello Alice", "Body text",
                greenMail.getSmtp().getServerSetup());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        checkMail(account);

        Intent intent = summaryAction(K10Application.getResourceString(com.onegravity.k10.free.R.string.delete_action));
        assertEquals(NotificationActionActivity.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(NotificationActionActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void cancelKeepsMessageAndNotification() throws Exception {
        AlertDialog dialog = openDeleteAction();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app()).getNextStartedService());
        assertNotNull(newMailSummary());
    }

    @Test
    public void okHandsDeleteToActionService() throws Exception {
        AlertDialog dialog = openDeleteAction();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull(service);
        assertEquals("ACTION_DELETE", service.getAction());
        assertEquals("com.onegravity.k10.service.NotificationActionService", service.getComponent().getClassName());
    }
}
