package com.onegravity.k10.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MailServiceTest {

    private ShadowAlarmManager.ScheduledAlarm reschedule(Application app) throws Exception {
        MailService.reschedulePoll(app);
        Robolectric.buildService(MailService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Thread.sleep(1000);
        return alarms.peekNextScheduledAlarm();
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
}
