package com.onegravity.k10.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.app.core.layout.DualPaneRequestEvent;
import com.icegreen.greenmail.util.GreenMail;
import com.onegravity.k10.Account2;
import com.onegravity.k10.TestMail;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.fragments.AccountSettingsGeneralFragment;
import com.onegravity.k10.preferences.fragments.AccountSettingsNotificationsFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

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

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), account)).setup();
        PreferenceFragment notifications = open(controller.get(), "notification_preferences");
        assertTrue(notifications instanceof AccountSettingsNotificationsFragment);
        assertNotNull(notifications.getPreferenceScreen());
        controller.pause().stop().destroy();
    }

    /**
     * Taps every list setting of the screen shown (or opened by key) and picks its last choice,
     * leaves the screen and opens it again: each list showed its choices and keeps the one picked.
     */
    private static void chooseLastOfEveryList(Intent intent, String key) {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        PreferenceFragment screen = key == null ? (PreferenceFragment) controller.get().findFragment(R.id.settings_content)
                : open(controller.get(), key);
        ListView rows = (ListView) screen.getView().findViewById(android.R.id.list);
        Map<String, String> chosen = new HashMap<String, String>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof ListPreference) {
                ListPreference list = (ListPreference) rows.getItemAtPosition(i);
                rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                // a list that waits for its choices (the server's folders) is not enabled yet
                assertEquals(list.getKey(), list.isEnabled(), list.getDialog() != null);
                if (list.getDialog() != null) {
                    ListView choices = ((AlertDialog) list.getDialog()).getListView();
                    int last = choices.getCount() - 1;
                    choices.performItemClick(null, last, last);
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals(list.getKey(), list.getEntryValues()[last], list.getValue());
                    chosen.put(list.getKey(), list.getValue());
                }
            }
        }
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        screen = key == null ? (PreferenceFragment) controller.get().findFragment(R.id.settings_content)
                : open(controller.get(), key);
        for (Map.Entry<String, String> choice : chosen.entrySet()) {
            assertEquals(choice.getKey(), choice.getValue(), ((ListPreference) screen.findPreference(choice.getKey())).getValue());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void everyListSettingOffersItsChoicesAndKeepsTheOnePicked() throws Exception {
        GreenMail greenMail = TestMail.startGreenMail();
        try {
            Account2 account = TestMail.account(greenMail, "alice@example.com", "alice");
            Intent global = SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null);
            for (String key : new String[] { "general_preferences", "display_preferences", "messagelist_preferences",
                    "message_preferences", "notification_preferences", "misc_preferences" }) {
                chooseLastOfEveryList(global, key);
            }
            Intent accountSettings = SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), account);
            for (String key : new String[] { "general_account_preferences", "fetch_preferences", "send_preferences",
                    "notification_preferences", "search_preferences", "folder_preferences", "cryptography_preferences" }) {
                chooseLastOfEveryList(accountSettings, key);
            }
            chooseLastOfEveryList(SettingsActivity.createFolderIntent(RuntimeEnvironment.getApplication(), account, "INBOX"), null);
        } finally {
            greenMail.stop();
            // leaving the display screen asked for the screens to be rebuilt
            EventBus.getDefault().removeStickyEvent(DualPaneRequestEvent.class);
        }
    }

    @Test
    public void anAccountPickedInTheListStaysChosenWhenTheScreenTurns() {
        Preferences prefs = Preferences.getInstance();
        Account2 alice = prefs.newAccount();
        alice.setEmail("alice@example.com");
        alice.setDescription("Alice");
        prefs.saveAccount(alice);
        Account2 bob = prefs.newAccount();
        bob.setEmail("bob@example.com");
        bob.setDescription("Bob");
        prefs.saveAccount(bob);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), alice)).setup();
        ListView accounts = ((ListFragment) controller.get().findFragment(R.id.settings_list)).getListView();
        accounts.performItemClick(accounts.getAdapter().getView(2, null, accounts), 2, accounts.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        try {
            PreferenceFragment general = open(controller.get(), "general_account_preferences");
            assertEquals("Bob", ((EditTextPreference) general.findPreference("account_description")).getText());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
