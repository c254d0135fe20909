/*
 * Defines the text-to-speech and activity-recognition settings, each one passing its value through
 * to K10Application. Every checkbox here extends ListeningCheckboxSetting, which attaches a new
 * change listener after each load. That listener couples two options. Turning text-to-speech off
 * unchecks activity recognition. When both boxes are checked, it checks that Google Play Services
 * is available and shows the library's error dialog if it is not. The dialog's cancel and dismiss
 * handlers check again and switch activity recognition off if the services are still missing.
 * setupText2Speech applies the same availability rule without any UI.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.CheckboxSetting;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;

public class GlobalNotificationText2SpeechSettings {

    public static TaskerSetting TASKER_SETTING = new TaskerSetting("tasker_global_text2speech", R.string.global_settings_text2speech_title) {
    };

    /**
     * Both load overrides call the base load first and then register the listener, so the listener
     * is present whether the value came from storage or from a bundle.
     */
    private static abstract class ListeningCheckboxSetting extends CheckboxSetting {

        ListeningCheckboxSetting(final String key) {
            super(key);
        }

        @Override
        protected void loadValue(final PreferenceContext context, final Preference pref) {
            super.loadValue(context, pref);
            setOnPreferenceChangeListener(pref, new PreferenceChangeListener(context));
        }

        @Override
        protected void loadValue(final PreferenceContext context, final Preference pref, final Bundle bundle) {
            super.loadValue(context, pref, bundle);
            setOnPreferenceChangeListener(pref, new PreferenceChangeListener(context));
        }

    }

    /**
     * Holds the preference context so it can look up the sibling checkboxes and the activity by
     * key when a change happens.
     */
    private static final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        private PreferenceContext preferenceContext;

        public PreferenceChangeListener(final PreferenceContext preferenceContext) {
            this.preferenceContext = preferenceContext;
        }

        @Override
        public final boolean onPreferenceChange(final Preference preference, Object newValue) {
            Account2 account = preferenceContext.getAccount();
            String key = preference.getKey();
            // newValue must be a Boolean, which is what checkbox preferences supply.
            boolean bNew = Boolean.class.cast(newValue);

            if (key.equals(TEXT_2_SPEECH.getKey(account)) && !bNew) {
                // if the TTS key is being disabled, disable Activity recognition
                CheckBoxPreference actReg =
                        (CheckBoxPreference) preferenceContext.findPreference(ACTIVITY_RECOGNITION.getKey(account));
                // When text-to-speech is turned off, activity recognition is unchecked along with
                // it.
                actReg.setChecked(false);
            }

            // Only the text-to-speech and activity-recognition keys trigger the Play Services
            // check. The other sub-options reach the final return true without doing anything.
            if (key.equals(TEXT_2_SPEECH.getKey(account)) || key.equals(ACTIVITY_RECOGNITION.getKey(account))) {

                // if both TTS preferences are checked, make sure Google Play Services
                // are available (necessary to run Activity Recognition)
                CheckBoxPreference text2Speech =
                        (CheckBoxPreference) preferenceContext.findPreference(TEXT_2_SPEECH.getKey(account));
                CheckBoxPreference actReg =
                        (CheckBoxPreference) preferenceContext.findPreference(ACTIVITY_RECOGNITION.getKey(account));

                // The check is needed only when both checkboxes report checked. Otherwise the
                // change is accepted at once.
                if (!(text2Speech.isChecked() && actReg.isChecked())) {
                    return true;
                }

                final Activity activity = preferenceContext.getActivity();
                final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                // A status of 0 is the library's success code, meaning the services are available
                // and nothing more is done.
                if (status == 0) {
                    // ok, good to go
                } else {
                    // something's wrong
                    Dialog dlg = GooglePlayServicesUtil.getErrorDialog(status, activity, 0);
                    // Checks availability again because the user may have resolved the problem
                    // from the dialog. If the services are still missing, the checkbox is
                    // unchecked and the stored flag is cleared.
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            // reset the Activity Recognition preference and setting
                            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != 0) {
                                // The account is null because these are global settings whose keys
                                // do not depend on an account.
                                CheckBoxPreference cbx =
                                        (CheckBoxPreference) preferenceContext.findPreference(ACTIVITY_RECOGNITION.getKey((Account2) null));
                                cbx.setChecked(false);
                                K10Application.setActivityRecognition(false);
                            }
                        }
                    });
                    // A cancelled dialog is also dismissed, so both handlers can run. The reset
                    // only sets false, so running it twice gives the same result.
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            // reset the Activity Recognition preference and setting
                            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != 0) {
                                CheckBoxPreference cbx =
                                        (CheckBoxPreference) preferenceContext.findPreference(ACTIVITY_RECOGNITION.getKey((Account2) null));
                                cbx.setChecked(false);
                                K10Application.setActivityRecognition(false);
                            }
                        }
                    });
                    dlg.show();
                }
            }

            // The change is always accepted. Any reset caused by missing Play Services happens
            // later, in the dialog handlers.
            return true;
        }

    }

    /**
     * Main text-to-speech switch. The listener compares preference keys against its key.
     */
    public static CheckboxSetting TEXT_2_SPEECH = new ListeningCheckboxSetting("text2speech") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isTtsEnabled();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setText2Speech(value);
        }
    };

    public static CheckboxSetting TEXT_2_SPEECH_DESPITE_MUTE = new ListeningCheckboxSetting("text2speech_despite_mute") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isTtsAlwaysEnabled();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setText2SpeechDespiteMute(value);
        }
    };

    public static CheckboxSetting TEXT_2_SPEECH_SENDER = new ListeningCheckboxSetting("text2speech_sender") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isSpeakSender();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setText2SpeechSender(value);
        }
    };

    public static CheckboxSetting TEXT_2_SPEECH_RECIPIENT = new ListeningCheckboxSetting("text2speech_recipient") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isSpeakRecipient();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setText2SpeechRecipient(value);
        }
    };

    public static CheckboxSetting TEXT_2_SPEECH_SUBJECT = new ListeningCheckboxSetting("text2speech_subject") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isSpeakSubject();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setText2SpeechSubject(value);
        }
    };

    /**
     * The listener compares preference keys against this key too, and checking it together with
     * text-to-speech triggers the Play Services check.
     */
    public static CheckboxSetting ACTIVITY_RECOGNITION = new ListeningCheckboxSetting("activityRecognition") {
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isActivityRecognition();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setActivityRecognition(value);
        }
    };

    /**
     * The per-activity sub-options get the listener too, but their keys match neither of the
     * checks in onPreferenceChange.
     */
    public static CheckboxSetting ACTIVITY_RECOGNITION_STILL = new ListeningCheckboxSetting("activity_still"){
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isActivityStill();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setActivityStill(value);
        }
    };

    public static CheckboxSetting ACTIVITY_RECOGNITION_VEHICLE = new ListeningCheckboxSetting("activity_vehicle"){
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isActivityVehicle();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setActivityVehicle(value);
        }
    };

    public static CheckboxSetting ACTIVITY_RECOGNITION_BICYCLE = new ListeningCheckboxSetting("activity_bicycle"){
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isActivityBicycle();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setActivityBicycle(value);
        }
    };

    public static CheckboxSetting ACTIVITY_RECOGNITION_FOOT = new ListeningCheckboxSetting("activity_foot"){
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isActivityFoot();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setActivityFoot(value);
        }
    };

    public static CheckboxSetting ACTIVITY_RECOGNITION_UNKNOWN = new ListeningCheckboxSetting("activity_unknown"){
        @Override
        protected final boolean getValue(final Account2 account) {
            return K10Application.isActivityUnknown();
        }

        @Override
        protected final void saveValue(final Account2 account, final boolean value) {
            K10Application.setActivityUnknown(value);
        }
    };

    /**
     * A setting declared above but left out of this array is not part of the group's list.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
            TASKER_SETTING,
            TEXT_2_SPEECH,
            TEXT_2_SPEECH_DESPITE_MUTE,
            TEXT_2_SPEECH_SENDER,
            TEXT_2_SPEECH_RECIPIENT,
            TEXT_2_SPEECH_SUBJECT,
            ACTIVITY_RECOGNITION,
            ACTIVITY_RECOGNITION_STILL,
            ACTIVITY_RECOGNITION_VEHICLE,
            ACTIVITY_RECOGNITION_BICYCLE,
            ACTIVITY_RECOGNITION_FOOT,
            ACTIVITY_RECOGNITION_UNKNOWN,
    };

    /**
     * Disables Activity Recognition if Google Play Services are unavailable, then refreshes Text-to-Speech.
     */
    public static void setupText2Speech() {
        // If activity recognition is stored as on but Play Services is unavailable, it is turned
        // off before initTextToSpeech is called.
        if (K10Application.isActivityRecognition() && GooglePlayServicesUtil.isGooglePlayServicesAvailable(K10Application.getAppContext())
                        != 0) {
            // Activity Recognition needs Google Play Services but they're not available
            K10Application.setActivityRecognition(false);
        }

        K10Application.initTextToSpeech(true, null);
    }
}
