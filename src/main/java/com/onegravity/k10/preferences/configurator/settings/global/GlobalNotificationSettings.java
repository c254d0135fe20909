/*
 * Defines the global notification settings, each one passing its value through to a K10Application
 * getter and setter. The combined-inbox option depends on the hide-special-accounts flag: while
 * that flag is on, the checkbox is shown unchecked and disabled, and the stored value is forced to
 * false. The unread-batches option refreshes the shortcut badge after a save that reports a
 * change, through either the preference path or the fireAction path. The text-to-speech entry
 * links a nested screen through that group's tasker setting.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.PreferenceScreenSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;
import com.onegravity.k10.preferences.configurator.settings.TimePickerSetting;
import com.onegravity.k10.provider.events.ShortcutBadgeEventHandler;

public class GlobalNotificationSettings {

    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_notification", R.string.global_settings_notifications_title) {
    };

    public static BaseSetting QUIET_TIME_ENABLED = new CheckboxSetting("quiet_time_enabled") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isQuietTimeEnabled();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setQuietTimeEnabled(value);
        }
    };

    /**
     * Quiet time start and end are handled as strings in whatever format the time picker setting
     * and K10Application use.
     */
    public static BaseSetting QUIET_TIME_STARTS = new TimePickerSetting("quiet_time_starts") {
        @Override
        protected final String getValue(final Account2 account) {
            return K10Application.getQuietTimeStarts();
        }

        @Override
        protected final void saveValue(final Account2 account, final String value) {
            K10Application.setQuietTimeStarts(value);
        }
    };

    public static BaseSetting QUIET_TIME_ENDS = new TimePickerSetting("quiet_time_ends") {
        @Override
        protected final String getValue(final Account2 account) {
            return K10Application.getQuietTimeEnds();
        }

        @Override
        protected final void saveValue(final Account2 account, final String value) {
            K10Application.setQuietTimeEnds(value);
        }
    };

    /**
     * Both load paths go through updateCheckbox so that the hide-special-accounts rule applies
     * however the value was obtained.
     */
    public static BaseSetting OPEN_COMBINED_INBOX = new CheckboxSetting("open_combined_inbox") {
        @Override
        protected final void loadValue(final PreferenceContext context, final Preference pref) {
            Account2 account = context.getAccount();
            updateCheckbox(pref, getValue(account));
        }

        @Override
        protected final void loadValue(final PreferenceContext context, final Preference pref, final Bundle bundle) {
            Account2 account = context.getAccount();
            // A value in the bundle takes priority over the stored one. If the key is missing, the
            // stored value is used.
            boolean value = bundle.getBoolean(getKey(account), getValue(account));
            updateCheckbox(pref, value);
        }

        // Example: with special accounts hidden and value true, the box is unchecked and disabled.
        // With them shown, the box shows the value and stays enabled.
        private void updateCheckbox(final Preference pref, final boolean value) {
            boolean combined = K10Application.isHideSpecialAccounts();
            ((CheckBoxPreference) pref).setChecked((!combined) && value);
            ((CheckBoxPreference) pref).setEnabled(!combined);
        }

        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isNotificationOpensCombinedInbox();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            // The same rule applies on save, so the stored value is false whenever special
            // accounts are hidden, whatever the checkbox says.
            K10Application.setOpenCombinedInbox((!K10Application.isHideSpecialAccounts()) && value);
        }
    };

    public static BaseSetting OPEN_ACCOUNT_CLEARS_NOTIFICATION = new CheckboxSetting("open_account_clears_notification") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isOpenAccountClearsNotification();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setOpenAccountClearsNotification(value);
        }
    };

    public static BaseSetting PRIVACY_MODE = new CheckboxSetting("privacy_mode") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isPrivacyMode();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setPrivacyMode(value);
        }
    };

    public static BaseSetting VIBRATE_OR_RING = new CheckboxSetting("vibrate_or_ring") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isVibrateOrRing();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setVibrateOrRing(value);
        }
    };

    public static BaseSetting NOTIFICATION_SHOW_CONTACT_PICTURES = new CheckboxSetting("notification_show_contact_pictures") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isNotificationShowContactPictures();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setNotificationShowContactPictures(value);
        }
    };

    public static BaseSetting SHOW_UNREAD_BATCHES = new CheckboxSetting("show_unread_batches") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isShowUnreadBatches();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setShowUnreadBatches(value);
        }

        @Override
        protected final boolean saveValue(final PreferenceContext context, final Preference pref) {
            // The badge is refreshed only when the base save returns true, so a save that changes
            // nothing skips the refresh.
            if (super.saveValue(context, pref)) {
                ShortcutBadgeEventHandler.getInstance().refreshBadge();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected final boolean fireAction(final Bundle bundle, final Account2 account) {
            // The same refresh rule applies when the value arrives through fireAction instead of
            // the preference screen.
            if (super.fireAction(bundle, account)) {
                ShortcutBadgeEventHandler.getInstance().refreshBadge();
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Nested screen entry tied to the text-to-speech group through that group's tasker setting.
     */
    public static BaseSetting TEXT_2_SPEECH = new PreferenceScreenSetting("text2speech", GlobalNotificationText2SpeechSettings.TASKER_SETTING) {
    };

    public static final BaseSetting[] ALL_SETTINGS = {
            TASKER_SETTING,
            QUIET_TIME_ENABLED,
            QUIET_TIME_STARTS,
            QUIET_TIME_ENDS,
            OPEN_COMBINED_INBOX,
            OPEN_ACCOUNT_CLEARS_NOTIFICATION,
            PRIVACY_MODE,
            VIBRATE_OR_RING,
            NOTIFICATION_SHOW_CONTACT_PICTURES,
            SHOW_UNREAD_BATCHES,
            TEXT_2_SPEECH,
    };

}
