/*
 * Global message list settings screen. It inflates settings_global_messagelist and fills it from
 * GlobalMessageListSettings.ALL_SETTINGS, and saving writes the same list back. After all values
 * are stored, MessageListWidgetProvider is told that the app configuration changed.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalMessageListSettings;
import com.onegravity.k10.provider.MessageListWidgetProvider;

public class GlobalSettingsMessageListConfigurator extends SettingsConfigurator {

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // The title has two levels: the global settings heading, then the message list section
        // name.
        pc.onSetTitle(
                K10Application.getResourceString(R.string.settings_import_global_settings),
                K10Application.getResourceString(R.string.messagelist_preferences));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_global_messagelist);

        // Each setting loads with the saved instance state, in ALL_SETTINGS order.
        for (BaseSetting setting : GlobalMessageListSettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        for (BaseSetting setting : GlobalMessageListSettings.ALL_SETTINGS) {
            setting.save(pc, null);
        }
        // The notification follows the loop, so it is sent once per save, not once per setting.
        MessageListWidgetProvider.notifyAppConfigChanged();
        return new SaveResult(false, true, false);
    }

}
