package com.onegravity.k10.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Account2.FolderMode;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MailServiceTest {

    private ShadowAlarmManager.ScheduledAlarm reschedule(Application app) throws Exception {
        // the service gets this start, not the program's
        shadowOf(app).clearStartedServices();
        MailService.reschedulePoll(app);
        Robolectric.buildService(MailService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Thread.sleep(1000);
        return checkAlarm(alarms);
    }

    /** The alarm of the mail check (the widgets' EventThrottle sets alarms too), or null. */
    private static ShadowAlarmManager.ScheduledAlarm checkAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && MailService.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void checkIsScheduledAtTheShortestIntervalOnlyWhileBackgroundSyncIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Account2 account : Preferences.getInstance().getAccounts()) {
            account.setAutomaticCheckIntervalMinutes(-1);
        }
        Preferences.getInstance().newAccount().setAutomaticCheckIntervalMinutes(60);
        Preferences.getInstance().newAccount().setAutomaticCheckIntervalMinutes(15);

        K10Application.setBackgroundOps("ALWAYS");
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = reschedule(app);
        assertNotNull(alarm);
        long in = alarm.getTriggerAtMs() - before;
        assertTrue(in >= 15 * 60 * 1000L && in < 16 * 60 * 1000L);

        K10Application.setBackgroundOps("NEVER");
        assertNull(reschedule(app));
    }

    private static void waitForInbox(final Account2 account, final int count) throws Exception {
        TestMail.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                LocalFolder inbox = LocalFolder.getFolder(AccountPollingHelper.getLocalStore(account), "INBOX", false);
                return inbox != null && inbox.getMessageTotal() == count;
            }
        });
    }

    /**
     * The service the program's start started, created as Android creates it, sets the alarm of
     * alice's 5-minute check; the alarm fetches her new mail; bob's pushed inbox gets his new mail
     * over IMAP IDLE (alice's check passes him by: his interval turns periodic checks off); push
     * mode "All" watches every folder of his server, but not his Outbox.
     */
    @Test
    public void programStartSchedulesTheCheckAndStartsPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GreenMail greenMail = TestMail.startGreenMail();
        ServiceController<MailService> service = null;
        ConfirmListener listener = null;
        try {
            greenMail.setUser("alice@example.com", "alice", "secret");
            greenMail.setUser("bob@example.com", "bob", "secret");
            Account2 alice = TestMail.account(greenMail, "alice@example.com", "alice");
            alice.setAutomaticCheckIntervalMinutes(5);
            alice.setFolderPushMode(FolderMode.NONE);
            final Account2 bob = TestMail.account(greenMail, "bob@example.com", "bob");
            bob.setFolderPushMode(FolderMode.ALL);
            TestMail.checkMail(bob);
            // bob's push connection checks his inbox once it is open, then waits in IDLE
            final AtomicBoolean pushConnected = new AtomicBoolean();
            listener = new ConfirmListener() {
                @Override
                public void onSyncFinished(Account2 account) {
                    pushConnected.compareAndSet(false, bob.equals(account));
                }
            };
            AccountRefresher.addListener(listener);
            ContentResolver.setMasterSyncAutomatically(true);

            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(MailService.class.getName(), start.getComponent().getClassName());
            service = Robolectric.buildService(MailService.class, start).create().startCommand(0, 1);
            final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            TestMail.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return checkAlarm(alarms) != null;
                }
            });
            long in = checkAlarm(alarms).getTriggerAtMs() - System.currentTimeMillis();
            assertTrue(in > 4 * 60 * 1000L && in <= 5 * 60 * 1000L);

            GreenMailUtil.sendTextEmail("alice@example.com", "carol@example.com", "Checked", "text",
                    greenMail.getSmtp().getServerSetup());
            alarms.fireAlarm(checkAlarm(alarms));
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            waitForInbox(alice, 1);

            TestMail.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pushConnected.get();
                }
            });
            GreenMailUtil.sendTextEmail("bob@example.com", "carol@example.com", "Pushed", "text",
                    greenMail.getSmtp().getServerSetup());
            waitForInbox(bob, 1);
            // the Outbox, a folder of the device only, has no push connection
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                assertFalse(thread.getName(), thread.getName().endsWith(":" + Account2.getOutboxFolderName()));
            }
        } finally {
            if (service != null) {
                service.destroy();
            }
            AccountRefresher.removeListener(listener);
            greenMail.stop();
        }
    }
}
