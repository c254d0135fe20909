package com.onegravity.k10.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The account screen drops the search entry for an account that can't search the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsSearchEntryTest {

    private static Preference searchEntry(String storeUri) {
        Account2 account = Preferences.getInstance().newAccount();
        account.setEmail("alice@example.com");
        account.setDescription("Alice");
        account.setStoreUri(storeUri);
        Preferences.getInstance().saveAccount(account);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), account)).setup();
        Preference entry = ((PreferenceFragment) controller.get().findFragment(R.id.settings_content)).findPreference("search_preferences");
        controller.pause().stop().destroy();
        return entry;
    }

    @Test
    public void searchEntryOnlyForAccountsThatSearch() {
        assertNull(searchEntry("pop3://alice:secret@127.0.0.1:3110"));
        assertNotNull(searchEntry("imap://alice:secret@127.0.0.1:3143"));
    }

    @Test
    public void compactedMessageKeepsTheQuotes() {
        assertEquals("Compacted account \"Work\" from 2 MB to 1 MB",
                RuntimeEnvironment.getApplication().getString(R.string.account_size_changed, "Work", "2 MB", "1 MB"));
    }
}
