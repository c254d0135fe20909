package com.onegravity.k10.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.draderix.core.search.SearchCriteria;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountNotificationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void savedAccountReadsBackAfterFreshLoad() {
        Preferences prefs = Preferences.getInstance();
        Account2 account = prefs.newAccount();
        account.setDescription("Work");
        account.setEmail("me@example.com");
        account.setAutomaticCheckIntervalMinutes(15);
        account.setFolderDisplayMode(Account2.FolderMode.FIRST_AND_SECOND_CLASS);
        prefs.saveAccount(account);

        prefs.load(true);
        Account2 loaded = Preferences.getAccount(account.getUuid());
        assertNotSame(account, loaded);
        assertEquals("Work", loaded.getDescription());
        assertEquals("me@example.com", loaded.getEmail());
        assertEquals(15, loaded.getAutomaticCheckIntervalMinutes());
        assertEquals(Account2.FolderMode.FIRST_AND_SECOND_CLASS, loaded.getFolderDisplayMode());
        assertEquals(loaded, prefs.getDefaultAccount());
        assertNull(Preferences.getAccount("no-such-uuid"));
    }

    @Test
    public void globalSettingsSurviveSaveAndRestart() {
        K10Application.setConfirmSend(true);
        K10Application.setAppTheme(K10Application.Theme.THEME_DARK);
        K10Application.saveGlobalSettings();
        K10Application.setConfirmSend(false);
        K10Application.setAppTheme(K10Application.Theme.THEME_LIGHT);

        ((K10Application) RuntimeEnvironment.getApplication()).onCreate();

        assertTrue(K10Application.isConfirmSend());
        assertTrue(K10Application.getAppTheme().isDark());
    }

    @Test
    public void unifiedInboxSelectsTheInboxOfEveryAccount() {
        Preferences prefs = Preferences.getInstance();
        prefs.newAccount().save();
        prefs.newAccount().save();

        SearchCriteria criteria = AccountManager2.getInstance().getSearchCriteria();
        assertNull(criteria.getAccountNames());
        assertEquals(new HashSet<String>(Arrays.asList("INBOX")),
                new HashSet<String>(Arrays.asList(criteria.getFolderNames())));
        assertArrayEquals(null, AccountManager2.getOverviewAccount().getSearchCriteria().getFolderNames());
    }

    @Test
    public void accountSettingAppliesOnlyItsOwnKey() {
        Account2 account = Preferences.getInstance().newAccount();
        BaseSetting vibrate = AccountNotificationSettings.VIBRATE;
        boolean before = account.getNotificationOptions().isVibrateEnabled();

        Bundle other = new Bundle();
        other.putBoolean("account_vibrate", !before);
        assertFalse(vibrate.apply(other, account));
        assertEquals(before, account.getNotificationOptions().isVibrateEnabled());

        Bundle own = new Bundle();
        own.putBoolean(vibrate.getKey(account), !before);
        assertTrue(vibrate.apply(own, account));
        assertEquals(!before, account.getNotificationOptions().isVibrateEnabled());
        assertFalse(vibrate.apply(own, account));
    }
}
