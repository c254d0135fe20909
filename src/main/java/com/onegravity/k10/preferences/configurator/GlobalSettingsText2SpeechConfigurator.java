/*
 * Global text-to-speech settings screen. It inflates settings_global_text2speech and loads each
 * GlobalNotificationText2SpeechSettings entry, and on save it stores them all. After the values
 * are stored, it calls setupText2Speech on the same settings class.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalNotificationText2SpeechSettings;

public class GlobalSettingsText2SpeechConfigurator extends SettingsConfigurator {

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // The title has two levels: the global settings heading, then the text-to-speech section
        // name.
        pc.onSetTitle(
                K10Application.getResourceString(R.string.settings_import_global_settings),
                K10Application.getResourceString(R.string.global_settings_text2speech_title));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_global_text2speech);

        // The XML has to be inflated before this loop so that each setting can find its
        // preference.
        for (BaseSetting setting : GlobalNotificationText2SpeechSettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        for (BaseSetting setting : GlobalNotificationText2SpeechSettings.ALL_SETTINGS) {
            setting.save(pc, null);
        }
        // Runs after the loop, once every text-to-speech setting has been saved, and once per
        // save.
        GlobalNotificationText2SpeechSettings.setupText2Speech();
        return new SaveResult(false, true, false);
    }

}
