/*
 * Builds the top-level global settings menu. Each entry is a PreferenceScreenSetting linked to a
 * group's tasker setting, which connects it to that group's nested screen. The export entry has no
 * tasker setting. It overrides the request code and the intent so that selecting it launches the
 * export settings activity.
 */
package com.onegravity.k10.preferences.configurator.settings.global;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.onegravity.k10.preferences.configurator.SettingsConfigurator.PreferenceContext;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.PreferenceScreenSetting;
import com.onegravity.k10.preferences.transfer.exporter.ExportSettingsActivity;

public class GlobalSettings {

    public static BaseSetting GENERAL = new PreferenceScreenSetting("general_preferences", GlobalGeneralSettings.TASKER_SETTING) {
    };

    public static BaseSetting DISPLAY = new PreferenceScreenSetting("display_preferences", GlobalDisplaySettings.TASKER_SETTING) {
    };

    public static BaseSetting MSGLIST = new PreferenceScreenSetting("messagelist_preferences", GlobalMessageListSettings.TASKER_SETTING) {
    };

    public static BaseSetting MESSAGE = new PreferenceScreenSetting("message_preferences", GlobalMessageSettings.TASKER_SETTING) {
    };

    public static BaseSetting NOTIFICATION = new PreferenceScreenSetting("notification_preferences", GlobalNotificationSettings.TASKER_SETTING) {
    };

    public static BaseSetting MISC = new PreferenceScreenSetting("misc_preferences", GlobalMiscSettings.TASKER_SETTING) {
    };

    /**
     * Starts the export of the global settings.
     */
    public static BaseSetting EXPORT = new PreferenceScreenSetting("export_settings", null) {
        // Request code returned for the export entry. Any result handling for the export screen
        // depends on this value.
        @Override
        protected int getRequestCode() {
            return 47;
        }

        @Override
        protected Intent getIntent(PreferenceContext ctx, Preference pref, Bundle bundle) {
            // Builds the export intent from the hosting activity and ignores the preference and
            // the bundle.
            return ExportSettingsActivity.createIntent(ctx.getActivity());
        }
    };

    /**
     * The order of this array is the order in which the entries are listed for this group.
     */
    public static final BaseSetting[] ALL_SETTINGS = {
            GENERAL, DISPLAY, MSGLIST, MESSAGE, NOTIFICATION, MISC, EXPORT
    };

}
