/*
 * Drives the account's cryptography settings screen under Robolectric. openCryptography creates
 * and saves an account, opens SettingsActivity for it and follows the cryptography entry to its
 * sub-screen. One test installs the provider first and expects it to be listed, chosen and stored
 * on the account. The other installs none and expects signing and encryption to stay disabled and
 * off. Preference changes are made by calling each preference's change listener directly.
 */
package com.onegravity.k10.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.example.openpgp.OpenPgpProviderHost;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The account's cryptography settings: the installed OpenPGP provider is listed and can be chosen;
 * without one, signing and encryption stay off and disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoSettingsTest {

    private Account2 account;
    /**
     * Kept so tearDown can shut the activity down; a test that destroys it itself sets this field
     * to null so it is not destroyed twice.
     */
    private ActivityController<SettingsActivity> controller;

    private PreferenceFragment openCryptography() {
        Preferences prefs = Preferences.getInstance();
        account = prefs.newAccount();
        account.setEmail("alice@example.com");
        account.setDescription("Alice");
        prefs.saveAccount(account);
        controller = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), account)).setup();
        PreferenceFragment root = (PreferenceFragment) controller.get().findFragment(R.id.settings_content);
        Preference entry = root.findPreference("cryptography_preferences");
        // The click listener is invoked directly rather than through a view.
        // executePendingTransactions then applies any fragment transaction the click queued,
        // without waiting for the looper.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        controller.get().getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The same container is looked up again after the transactions ran, and is now expected to
        // hold the cryptography screen instead of the root one.
        return (PreferenceFragment) controller.get().findFragment(R.id.settings_content);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void installedProviderIsListedAndChosen() {
        // Installed before openCryptography so the screen is built while the provider is present.
        OpenPgpProviderHost.install(RuntimeEnvironment.getApplication());
        PreferenceFragment screen = openCryptography();
        OpenPgpListPreference provider = (OpenPgpListPreference) screen.findPreference("crypto_app");
        // The first entry value is the empty string, the no-provider choice, followed by the
        // installed package.
        assertArrayEquals(new CharSequence[] {"", OpenPgpProviderHost.PACKAGE}, provider.getEntryValues());
        assertEquals("OpenPGP example provider", provider.getEntries()[1].toString());
        assertFalse(screen.findPreference("crypto_auto_signature").isEnabled());

        // Calls the listener the way a user's choice would. Afterwards the summary shows the
        // provider's label, and both signing and encryption become enabled.
        provider.getOnPreferenceChangeListener().onPreferenceChange(provider, OpenPgpProviderHost.PACKAGE);
        assertEquals("OpenPGP example provider", provider.getSummary().toString());
        assertTrue(screen.findPreference("crypto_auto_signature").isEnabled());
        assertTrue(screen.findPreference("crypto_encrypt").isEnabled());
        // Destroyed here and set to null so tearDown skips it. The account is then looked up again
        // by UUID after setAccountsChanged(true).
        controller.pause().stop().destroy();
        controller = null;

        Preferences.getInstance().setAccountsChanged(true);
        Account2 stored = Preferences.getAccount(account.getUuid());
        assertTrue(stored.isOpenPgpProvider());
        assertEquals(OpenPgpProviderHost.PACKAGE, stored.getOpenPgpProvider());
    }

    @Test
    public void withoutProviderSigningAndEncryptionAreOffAndDisabled() {
        PreferenceFragment screen = openCryptography();
        OpenPgpListPreference provider = (OpenPgpListPreference) screen.findPreference("crypto_app");
        // With no provider installed, only the empty entry remains.
        assertEquals(1, provider.getEntryValues().length);
        CheckBoxPreference autoSign = (CheckBoxPreference) screen.findPreference("crypto_auto_signature");
        ListPreference encrypt = (ListPreference) screen.findPreference("crypto_encrypt");
        assertFalse(autoSign.isEnabled());
        assertFalse(encrypt.isEnabled());

        // Choosing the empty value must leave auto-signing unchecked, encryption at "0" and the
        // account's crypto provider unavailable.
        provider.getOnPreferenceChangeListener().onPreferenceChange(provider, "");
        assertFalse(autoSign.isChecked());
        assertEquals("0", encrypt.getValue());
        assertFalse(account.getCryptoProvider().isAvailable());
    }
}
