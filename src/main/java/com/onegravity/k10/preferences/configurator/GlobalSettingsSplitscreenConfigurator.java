/*
 * Global split-screen settings screen. It inflates settings_global_splitscreen and fills it from
 * GlobalDisplaySplitScreenSettings.ALL_SETTINGS, and on save it writes every entry back with no
 * further side effects.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplaySplitScreenSettings;

public class GlobalSettingsSplitscreenConfigurator extends SettingsConfigurator {

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // The title has two levels: the global settings heading, then the split-screen section
        // name.
        pc.onSetTitle(
                K10Application.getResourceString(R.string.settings_import_global_settings),
                K10Application.getResourceString(R.string.splitscreen_settings_title));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_global_splitscreen);

        // Settings load in ALL_SETTINGS order, each one receiving the saved instance state.
        for (BaseSetting setting : GlobalDisplaySplitScreenSettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        for (BaseSetting setting : GlobalDisplaySplitScreenSettings.ALL_SETTINGS) {
            setting.save(pc, null);
        }
        // Unlike the display and font screens, saving here sends no widget notification.
        return new SaveResult(false, true, false);
    }

}
