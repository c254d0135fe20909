package com.onegravity.k10.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.fragments.AccountSettingsGeneralFragment;
import com.onegravity.k10.preferences.fragments.AccountSettingsNotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static PreferenceFragment open(SettingsActivity screen, String key) {
        PreferenceFragment root = (PreferenceFragment) screen.findFragment(R.id.settings_content);
        Preference entry = root.findPreference(key);
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        screen.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) screen.findFragment(R.id.settings_content);
    }

    @Test
    public void changedAccountDescriptionIsStoredOnTheAccount() {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setDescription("Home");
        prefs.saveAccount(account);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), account)).setup();
        PreferenceFragment general = open(controller.get(), "general_account_preferences");
        assertTrue(general instanceof AccountSettingsGeneralFragment);
        EditTextPreference description = (EditTextPreference) general.findPreference("account_description");
        assertEquals("Home", description.getText());
        description.setText("Work");
        controller.pause().stop().destroy();

        prefs.setAccountsChanged(true);
        assertEquals("Work", Preferences.getAccount(account.getUuid()).getDescription());
    }

    @Test
    public void accountNotificationScreenOpensWithRingingOff() {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setEmail("bob@example.com");
        account.setDescription("Bob");
        account.getNotificationOptions().setRingEnabled(false);
        prefs.saveAccount(account);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), account)).setup().get();
        PreferenceFragment notifications = open(screen, "notification_preferences");
        assertTrue(notifications instanceof AccountSettingsNotificationsFragment);
        assertNotNull(notifications.getPreferenceScreen());
    }
}
