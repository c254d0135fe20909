/*
 * Declares the account cryptography settings as shared static instances: the crypto app choice,
 * automatic signing and an encryption mode list. The signing and encryption settings bind as usual
 * but are enabled only when CRYPTO_APP reports a crypto provider for the current context.
 * ALL_SETTINGS groups them together with a Tasker setting.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.CryptoSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public class AccountCryptographySettings {

    /**
     * An empty anonymous subclass is enough, because TaskerSetting needs only a key and a title
     * resource here.
     */
    public static TaskerSetting TASKER_SETTING =
            new TaskerSetting("tasker_account_crypto", R.string.account_settings_crypto) {};


    /**
     * Besides mapping the crypto app name, this instance is asked by the other two settings
     * whether a crypto provider exists.
     */
    public static CryptoSetting CRYPTO_APP =
        new CryptoSetting("crypto_app") {
            @Override
            protected String getValue(Account2 acct) {
                return acct.getCryptoApp();
            }

            @Override
            protected void saveValue(Account2 acct, String value) {
                acct.setCryptoApp(value);
            }
        };

    public static BaseSetting CRYPTO_AUTO_SIGNATURE =
        new CheckboxSetting("crypto_auto_signature") {

            @Override
            protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
                super.loadValue(context, preference);
                // The enabled state is set after super has bound the value, so the checkbox still
                // shows the stored state even while it is disabled.
                preference.setEnabled(CRYPTO_APP.hasCryptoProvider(context));
            }

            @Override
            protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
                super.loadValue(context, preference, bundle);
                // Same provider check as the non-bundle variant, so a bundle-driven load gets the
                // same enabled state.
                preference.setEnabled(CRYPTO_APP.hasCryptoProvider(context));
            }

            @Override
            protected boolean getValue(Account2 acct) {
                return acct.isAutoSign();
            }

            @Override
            protected void saveValue(Account2 acct, boolean value) {
                acct.setCryptoAutoSignature(value);
            }
        };

    public static BaseSetting CRYPTO_ENCRYPT =
        new ListSetting("crypto_encrypt") {

            @Override
            protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
                super.loadValue(context, preference);
                preference.setEnabled(CRYPTO_APP.hasCryptoProvider(context));
            }

            @Override
            protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle bundle) {
                super.loadValue(context, preference, bundle);
                preference.setEnabled(CRYPTO_APP.hasCryptoProvider(context));
            }

            @Override
            protected String getValue(Account2 acct) {
                // Two booleans are folded into one list value, and auto-encrypt takes precedence:
                // auto true gives "1", auto false with forced true gives "2", and both false give
                // "0".
                return acct.isAutoEncrypt() ? "1" : acct.isEncryptionForced() ? "2" : "0";
            }

            @Override
            protected void saveValue(Account2 acct, String value) {
                // Both flags are derived from the single value, so any value other than "1" or "2"
                // clears both; for example "2" sets auto-encrypt false and always-encrypt true.
                acct.setCryptoAutoEncrypt("1".equals(value));
                acct.setCryptoAlwaysEncrypt("2".equals(value));
            }
        };


    public static final BaseSetting[] ALL_SETTINGS = new BaseSetting[] {
            TASKER_SETTING,
            CRYPTO_APP,
            CRYPTO_AUTO_SIGNATURE,
            CRYPTO_ENCRYPT,
    };

}
