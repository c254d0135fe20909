/*
 * Defines the general settings of one mail account as static setting objects. Each object is an
 * anonymous subclass of a setting type and pairs a preference key with a getValue that reads the
 * account and a saveValue that writes to it. The default-account checkbox also installs a change
 * listener that vetoes unchecking. The storage-provider list builds its entries at load time from
 * the provider registry instead of calling the inherited loading. ALL_SETTINGS gathers every
 * setting of the class into one array.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.k10.core.storage.StorageProviderRegistry;
import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ColorSetting;
import com.onegravity.k10.preferences.configurator.settings.EditTextSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

import java.util.Map;

/**
 * Holds no instance state; every setting is a public static field built once when the class is
 * initialised.
 */
@SuppressWarnings("deprecation")
public class AccountGeneralSettings {

    /**
     * Tasker
     */
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_account_general", R.string.settings_general_title) {};


    /**
     * Description
     */
    public static BaseSetting DESCRIPTION = new EditTextSetting("account_description") {
        @Override
        protected String getValue(Account2 account) {
            return account.getDescription();
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            account.setDescription(newValue);
        }
    };

    /**
     * Name
     */
    public static BaseSetting NAME = new EditTextSetting("account_name") {
        @Override
        protected String getValue(Account2 account) {
            return account.getName();
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            account.setName(newValue);
        }
    };

    /**
     * Default
     */
    public static BaseSetting DEFAULT = new CheckboxSetting("account_default") {
        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            // Both loadValue variants install the same listener, so the guard holds whether the
            // checkbox was filled from the account or from saved state.
            super.loadValue(context, preference);
            setupAccountDefaultListener(context, preference);
        }

        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle savedState) {
            super.loadValue(context, preference, savedState);
            setupAccountDefaultListener(context, preference);
        }

        private void setupAccountDefaultListener(SettingsConfigurator.PreferenceContext context, Preference preference) {
            // The account is captured at load time, but isDefault() is asked again on each change,
            // so the check sees the account's state at the moment the user clicks.
            final Account2 account = context.getAccount();
            setOnPreferenceChangeListener(preference, new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // the default account can't be unchecked
                    boolean checked = (Boolean) newValue;
                    // Returning false makes the preference framework drop newValue. Trace: for the
                    // default account, unchecking gives !true || false = false, so it is rejected;
                    // for any other account, !false is true, so every change is accepted.
                    return !account.isDefault() || checked;
                }
            });
        }

        @Override
        protected boolean getValue(Account2 account) {
            return account.isDefault();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            // A false value writes nothing here, so saving an unchecked box never changes which
            // account is the default.
            if (newValue) {
                Preferences.getInstance().setDefaultAccount(account);
            }
        }
    };

    /**
     * Chip colour
     */
    public static BaseSetting CHIP_COLOR = new ColorSetting("chip_color") {
        @Override
        protected int getValue(Account2 account) {
            return account.getChipColor();
        }

        @Override
        protected void saveValue(Account2 account, int newValue) {
            account.setChipColor(newValue);
        }
    };

    /**
     * Mark message as read
     */
    public static BaseSetting MARK_MESSAGE_AS_READ_ON_VIEW = new CheckboxSetting("mark_message_as_read_on_view") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isMarkMessageAsReadOnView();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setMarkMessageAsReadOnView(newValue);
        }
    };

    /**
     * Download messages.
     */
    public static BaseSetting DOWNLOAD_MESSAGE_ON_VIEW = new CheckboxSetting("download_message_on_view") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isDownloadMessageOnView();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setDownloadMessageOnView(newValue);
        }
    };

    /**
     * Local storage provider
     */
    public static BaseSetting LOCAL_STORAGE_PROVIDER = new ListSetting("local_storage_provider") {
        // This override does not call super; it reads the account's provider id and fills the list
        // itself from the registry.
        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            Account2 account = context.getAccount();
            String value = getValue(account);
            setupStorageProviderPreference(preference, value);
        }

        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle savedState) {
            Account2 account = context.getAccount();
            String key = getKey(account);
            String defaultValue = getValue(account);
            // A value kept in saved state under this setting's key takes precedence, and the
            // account's stored provider id is only the fallback.
            String value = savedState.getString(key, defaultValue);
            setupStorageProviderPreference(preference, value);
        }

        private void setupStorageProviderPreference(Preference preference, String value) {
            ListPreference providerPreference = (ListPreference) preference;

            // Map keys are the provider ids that are stored and compared with the account value,
            // and map values are the names shown to the user.
            Map<String, String> providers = StorageProviderRegistry.getInstance().getAvailableProviders();
            String[] providerKeys = new String[providers.size()];
            String[] providerNames = new String[providers.size()];

            // The shared index keeps each id and its display name at the same position in the two
            // arrays; their order is whatever order the map iterates in.
            int i = 0;
            for (Map.Entry<String, String> providerEntry : providers.entrySet()) {
                providerKeys[i] = providerEntry.getKey();
                providerNames[i] = providerEntry.getValue();
                i++;
            }

            initListEntries(providerPreference, providerNames, providerKeys);

            providerPreference.setValue(value);
            // The summary is the display name for the selected id; if the id is not among the
            // available providers, get returns null and the summary is set to null.
            providerPreference.setSummary(providers.get(value));

            ListPreferenceChangeListener storageProviderChangeListener = new ListPreferenceChangeListener(providerPreference, null);
            providerPreference.setOnPreferenceChangeListener(storageProviderChangeListener);
        }

        @Override
        protected String getValue(Account2 account) {
            return account.getStorageProviderId();
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            account.setLocalStorageProviderId(newValue);
        }
    };

    /**
     * Show pictures
     */
    public static BaseSetting SHOW_PICTURES = new ListSetting("show_pictures_enum") {
        @Override
        protected String getValue(Account2 account) {
            // The enum constant's name is the stored list value, and valueOf below turns it back
            // into the constant.
            return account.getShowPictures().name();
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            // valueOf throws IllegalArgumentException for any string that is not exactly the name
            // of a PictureDisplayMode constant.
            account.setShowPictures(Account2.PictureDisplayMode.valueOf(newValue));
        }
    };


    /**
     * Must stay below the fields it lists: static initialisers run in textual order, so moving it
     * above them would fill the array with nulls.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
            TASKER_SETTING,
            DESCRIPTION,
            NAME,
            DEFAULT,
            CHIP_COLOR,
            MARK_MESSAGE_AS_READ_ON_VIEW,
            DOWNLOAD_MESSAGE_ON_VIEW,
            SHOW_PICTURES,
            LOCAL_STORAGE_PROVIDER
    };

}
