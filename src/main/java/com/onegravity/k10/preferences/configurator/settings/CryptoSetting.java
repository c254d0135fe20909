/*
 * Binds an account's OpenPGP provider choice to an OpenPgpListPreference. Loading fills the
 * provider list, adding the APG entry when CryptoHelper reports it available, selects the stored
 * or bundled provider, shows its name as the summary and installs CryptoChangeListener. That
 * listener keeps the encryption list and the auto-signature checkbox from
 * AccountCryptographySettings enabled only while a provider is selected. Saving writes the
 * selected provider to the account or to a Bundle and reports whether it differs from the stored
 * value, with a null stored value handled separately.
 */
package com.onegravity.k10.preferences.configurator.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.k10.contacts.StringUtils;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.account.AccountCryptographySettings;
import com.onegravity.k10.util.crypto.CryptoHelper;
import com.onegravity.k10.util.crypto.OpenPgpListPreference;

public abstract class CryptoSetting extends BaseSetting {

    public CryptoSetting(String key) {
        super(key);
    }

    @Override
    protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
        String value = getValue(context.getAccount());
        setupCryptoPreference(context, pref, value);
    }

    @Override
    protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
        Account2 account = context.getAccount();
        // getString with a default returns the account value both when the key is missing and when
        // it maps to null.
        String value = savedInstanceState.getString(getKey(account), getValue(account));
        setupCryptoPreference(context, pref, value);
    }

    private void setupCryptoPreference(SettingsConfigurator.PreferenceContext context, Preference pref, String value) {
        OpenPgpListPreference cryptoPref = (OpenPgpListPreference) pref;

        CryptoHelper cryptoHelper = new CryptoHelper();

        if (cryptoHelper.isApgAvailable()) {
            cryptoPref.addProvider("apg", K10Application.getResourceString(R.string.apg_name));
        }

        cryptoPref.updateProviderList();
        cryptoPref.selectProvider(String.valueOf(value));
        cryptoPref.setSummary(cryptoPref.getProviderName(value));
        setOnPreferenceChangeListener(pref, new CryptoChangeListener(context));
    }

    @Override
    protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref) {
        Account2 account = context.getAccount();
        String oldValue = getValue(account);

        OpenPgpListPreference cryptoPref = (OpenPgpListPreference) pref;
        String value = cryptoPref.getSelectedProvider();
        saveValue(account, value);
        // A null stored value counts as changed only if a provider is now selected; otherwise
        // String.equals decides, so "apg" against "apg" gives false.
        return oldValue == null ? value != null : !oldValue.equals(value);
    }

    @Override
    protected final boolean saveValue(SettingsConfigurator.PreferenceContext context, Preference pref, Bundle savedInstanceState) {
        Account2 account = context.getAccount();
        String oldValue = getValue(account);

        OpenPgpListPreference cryptoPref = (OpenPgpListPreference) pref;
        String value = cryptoPref.getSelectedProvider();
        savedInstanceState.putString(getKey(account), value);
        return oldValue == null ? value != null : !oldValue.equals(value);
    }

    @Override
    protected boolean fireAction(Bundle bundle, Account2 account) {
        String oldValue = getValue(account);
        // If the key maps to null, getString falls back to the old value. The account value is
        // then rewritten unchanged and false is returned.
        String value = bundle.getString(getKey(account), oldValue);
        saveValue(account, value);
        return oldValue == null ? value != null : !oldValue.equals(value);
    }

    /**
     * returns true if a CryptoProvider is set
     */
    public boolean hasCryptoProvider(SettingsConfigurator.PreferenceContext context) {
        // Reads the current selection from the on-screen preference rather than the account, so an
        // unsaved choice counts.
        OpenPgpListPreference cryptoPref = (OpenPgpListPreference) CryptoSetting.this.getPreference(context);
        return !StringUtils.isEmpty(cryptoPref.getSelectedProvider());
    }

    protected abstract String getValue(Account2 account);

    protected abstract void saveValue(Account2 account, String value);

    final class CryptoChangeListener implements Preference.OnPreferenceChangeListener {

        private SettingsConfigurator.PreferenceContext context;

        CryptoChangeListener(SettingsConfigurator.PreferenceContext context) {
            this.context = context;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = newValue.toString();
            OpenPgpListPreference cryptoPref = (OpenPgpListPreference) preference;
            cryptoPref.selectProvider(value);
            cryptoPref.setSummary(cryptoPref.getProviderName(value));

            // An empty selection means no provider is chosen. Both dependent preferences are then
            // disabled and reset, so neither encryption nor auto-signing stays switched on without
            // a provider.
            boolean enabled = !StringUtils.isEmpty(value);

            // enable / disable the crypto preferences respectively
            ListPreference cryptoPref2 = (ListPreference) AccountCryptographySettings.CRYPTO_ENCRYPT.getPreference(context);
            CheckBoxPreference cryptoPref3 = (CheckBoxPreference) AccountCryptographySettings.CRYPTO_AUTO_SIGNATURE.getPreference(context);

            if (enabled) {
                cryptoPref2.setEnabled(true);
                cryptoPref3.setEnabled(true);
            }
            else {
                cryptoPref2.setEnabled(false);
                // The encrypt list is set back to its "0" entry, and its summary is refreshed from
                // that entry.
                cryptoPref2.setValue("0");
                cryptoPref2.setSummary(cryptoPref2.getEntry());
                cryptoPref3.setEnabled(false);
                cryptoPref3.setChecked(false);
            }

            // Choosing APG also initializes the CryptoHelper returned by getInstance, not the new
            // instance created during loading.
            if ("apg".equals(value)) {
                CryptoHelper cryptoHelper = CryptoHelper.getInstance(null);
                cryptoHelper.initialize();
            }
            // Returning false tells the framework not to store newValue itself. The listener has
            // already selected the provider, and saving reads it back through getSelectedProvider.
            return false;
        }

    }

}
