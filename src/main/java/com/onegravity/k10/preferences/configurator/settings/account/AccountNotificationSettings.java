/*
 * Defines the notification settings of one mail account as static setting objects, each pairing a
 * preference key with a getter and a setter on the account or on the object returned by its
 * getNotificationOptions(). Most are checkboxes; two are ringtone pickers and two are lists of
 * numbers stored as strings. The vibration pattern and repeat lists both install
 * VibrationTestListener. On a change, that listener finds both lists by key through the
 * preference's PreferenceManager, plays the resulting vibration once and returns false.
 * ALL_SETTINGS gathers all seventeen settings in declaration order.
 */
package com.onegravity.k10.preferences.configurator.settings.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.mail.core.settings.NotificationOptions;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.ListSetting;
import com.onegravity.k10.preferences.configurator.settings.RingtoneSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

/**
 * Every setting is a public static field; VibrationTestListener reads VIBRATE_PATTERN and
 * VIBRATE_TIMES through these fields.
 */
@SuppressWarnings("deprecation")
public class AccountNotificationSettings {

    /**
     * Tasker
     */
    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_account_notification",
            R.string.notifications_title) {};

    /**
     * Notification
     */
    public static BaseSetting NOTIFY = new CheckboxSetting("account_notify") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotifyNewMail();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotifyNewMail(newValue);
        }
    };

    /**
     * Show notifications in the notification bar
     */
    public static BaseSetting SHOW_NOTIFICATION = new CheckboxSetting("account_show_notification") {
        @Override
        protected boolean getValue(Account2 account) {
            // Reads and writes go through getNotificationOptions() rather than through a flag on
            // the account itself.
            return account.getNotificationOptions().isShowNotification();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.getNotificationOptions().setShowNotification(newValue);
        }
    };

    /**
     * Ringtone
     */
    public static BaseSetting RINGTONE = new RingtoneSetting("account_ringtone") {
        @Override
        protected String getValue(Account2 account) {
            NotificationOptions n = account.getNotificationOptions();
            // A null ringtone stands for "ring disabled"; when ringing is on, the stored ringtone
            // string is returned, and it may itself be null.
            return n.isRingEnabled() ? n.getRingtone() : null;
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            NotificationOptions n = account.getNotificationOptions();
            // A non-null ringtone both enables ringing and stores the tone.
            if (newValue != null) {
                n.setRingEnabled(true);
                n.setRingtone(newValue);
            } else if (n.isRingEnabled()) {
                // A null value clears the tone but leaves ringing enabled; if ringing is already
                // off, nothing changes. Trace: enabled with tone "x", saving null leaves enabled
                // with tone null, and getValue then returns null. No path here sets ringing back
                // to false.
                n.setRingtone(null);
            }
        }
    };


    /**
     * Notification LED
     */
    public static BaseSetting NOTIFICATION_LED = new CheckboxSetting("account_led") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.getNotificationOptions().isLedEnabled();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.getNotificationOptions().setLedEnabled(newValue);
        }
    };


    /**
     * Read messages with text2speech
     */
    public static BaseSetting TEXT2SPEECH = new CheckboxSetting("text2speech") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isText2Speech();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setText2Speech(newValue);
        }
    };

    /**
     * Only notify for <i><b>new</b></i> messages
     */
    public static BaseSetting SHOW_ONLY_NEW = new CheckboxSetting("show_only_new_mails") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotifyOnlyNew();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotifyOnlyNew(newValue);
        }
    };

    /**
     * Notification opens unread messages
     */
    public static BaseSetting NOTIFICATION_OPENS_UNREAD = new CheckboxSetting("notification_opens_unread") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotificationOpensUnread();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotificationOpensUnread(newValue);
        }
    };

    /**
     * Notify self for messages to myself
     */
    public static BaseSetting NOTIFY_SELF = new CheckboxSetting("account_notify_self") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotifySelf();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotifySelf(newValue);
        }
    };

    /**
     * Vibrate
     */
    public static BaseSetting VIBRATE = new CheckboxSetting("account_vibrate") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.getNotificationOptions().isVibrateEnabled();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.getNotificationOptions().setVibrateEnabled(newValue);
        }
    };

    /**
     * Vibrate Pattern
     */
    public static ListSetting VIBRATE_PATTERN = new ListSetting("account_vibrate_pattern") {
        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            super.loadValue(context, preference);
            // The test listener is attached after the inherited loading in both variants, so
            // picking an entry plays a vibration whether the list was filled from the account or
            // from saved state.
            setOnPreferenceChangeListener(preference, new VibrationTestListener());
        }

        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle savedState) {
            super.loadValue(context, preference, savedState);
            setOnPreferenceChangeListener(preference, new VibrationTestListener());
        }

        @Override
        protected String getValue(Account2 account) {
            // The int pattern id is turned into a string because list preference values are
            // strings; saveValue parses it back.
            return String.valueOf(account.getNotificationOptions().getVibratePattern());
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            // parseInt throws NumberFormatException for any value that is not a decimal integer;
            // for example, "2" is stored as 2.
            account.getNotificationOptions().setVibratePattern(Integer.parseInt(newValue));
        }
    };

    /**
     * Vibration repeat
     */
    public static ListSetting VIBRATE_TIMES = new ListSetting("account_vibrate_times") {
        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference) {
            super.loadValue(context, preference);
            setOnPreferenceChangeListener(preference, new VibrationTestListener());
        }

        @Override
        protected void loadValue(SettingsConfigurator.PreferenceContext context, Preference preference, Bundle savedState) {
            super.loadValue(context, preference, savedState);
            setOnPreferenceChangeListener(preference, new VibrationTestListener());
        }

        @Override
        protected String getValue(Account2 account) {
            return String.valueOf(account.getNotificationOptions().getVibrateTimes());
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            // The repeat count follows the same string-to-int round trip as the pattern, and
            // throws on the same kind of bad input.
            account.getNotificationOptions().setVibrateTimes(Integer.parseInt(newValue));
        }
    };


    /**
     * Notify about mail synchronisation
     */
    public static BaseSetting NOTIFY_SYNC = new CheckboxSetting("account_notify_sync") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotifyFetching();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotifySync(newValue);
        }
    };

    /**
     * Display the time in sync notifications
     */
    public static BaseSetting NOTIFY_SYNC_TIME = new CheckboxSetting("account_notify_sync_time") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotifySyncTime();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotifySyncTime(newValue);
        }
    };

    /**
     * Notify about sending a message
     */
    public static BaseSetting NOTIFY_SENDING = new CheckboxSetting("account_notify_sending") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotifySending();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotifySending(newValue);
        }
    };

    /**
     * Notify about a sent message
     */
    public static BaseSetting NOTIFY_SENT = new CheckboxSetting("account_notify_sent") {
        @Override
        protected boolean getValue(Account2 account) {
            return account.isNotifySent();
        }

        @Override
        protected void saveValue(Account2 account, boolean newValue) {
            account.setNotifySent(newValue);
        }
    };

    /**
     * Sent Ringtone
     */
    public static BaseSetting RINGTONE_SENT = new RingtoneSetting("sent_ringtone") {
        @Override
        protected String getValue(Account2 account) {
            return account.getSentRingtone();
        }

        @Override
        protected void saveValue(Account2 account, String newValue) {
            account.setSentRingtone(newValue);
        }
    };


    /**
     * Must stay below the fields it lists, because static initialisers run in textual order and
     * earlier placement would leave nulls in the array.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
            TASKER_SETTING,
            NOTIFY,
            SHOW_NOTIFICATION,
            RINGTONE,
            NOTIFICATION_LED,
            TEXT2SPEECH,
            SHOW_ONLY_NEW,
            NOTIFICATION_OPENS_UNREAD,
            NOTIFY_SELF,
            VIBRATE,
            VIBRATE_PATTERN,
            VIBRATE_TIMES,
            NOTIFY_SYNC,
            NOTIFY_SYNC_TIME,
            NOTIFY_SENDING,
            NOTIFY_SENT,
            RINGTONE_SENT
    };


    /**
     * Plays the currently selected vibration pattern and rejects the change.
     */
    static final class VibrationTestListener implements Preference.OnPreferenceChangeListener {
        /**
         * Returning false means the framework does not store newValue, so this listener only
         * previews a vibration and never changes the selection.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Both list preferences are looked up through the changed preference's
            // PreferenceManager, so they must be present in that same hierarchy for the getValue
            // calls below to work.
            PreferenceManager preferenceManager = preference.getPreferenceManager();
            Vibrator vibrator = (Vibrator) K10Application.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

            // The keys are requested with a null account, so the lookup uses whatever key getKey
            // yields without an account.
            String key = AccountNotificationSettings.VIBRATE_PATTERN.getKey(null);
            ListPreference pattern = (ListPreference) preferenceManager.findPreference(key);
            key = AccountNotificationSettings.VIBRATE_TIMES.getKey(null);
            ListPreference repeat = (ListPreference) preferenceManager.findPreference(key);
            // The pattern is built from the values the two lists currently hold, not from
            // newValue; a repeat index of -1 tells Vibrator to play the pattern once without
            // looping.
            vibrator.vibrate(NotificationOptions.getVibrationPattern(Integer.parseInt(pattern.getValue()),
                    Integer.parseInt(repeat.getValue())), -1);
            return false;
        }
    }

}
