/*
 * Global display settings screen. The settings_global_display preferences are filled from
 * GlobalDisplaySettings.ALL_SETTINGS on load, and the same list is written back on save. After
 * every setting is stored, saving notifies MessageListWidgetProvider that the app configuration
 * changed.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplaySettings;
import com.onegravity.k10.provider.MessageListWidgetProvider;

public class GlobalSettingsDisplayConfigurator extends SettingsConfigurator {

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // The title has two levels: the global settings heading, then the display section name.
        pc.onSetTitle(
                K10Application.getResourceString(R.string.settings_import_global_settings),
                K10Application.getResourceString(R.string.display_preferences));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_global_display);

        // The XML has to be inflated before this loop so that each setting can find its
        // preference.
        for (BaseSetting setting : GlobalDisplaySettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        for (BaseSetting setting : GlobalDisplaySettings.ALL_SETTINGS) {
            setting.save(pc, null);
        }
        // The notification comes after the loop, so it follows all the saved display values.
        MessageListWidgetProvider.notifyAppConfigChanged();
        return new SaveResult(false, true, false);
    }

}
