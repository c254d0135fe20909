/*
 * Global font size settings screen. It inflates settings_global_font, loads each
 * GlobalDisplayFontSizeSettings entry into its preference, and writes them all back on save. Once
 * saving is done, MessageListWidgetProvider is notified of the configuration change.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplayFontSizeSettings;
import com.onegravity.k10.provider.MessageListWidgetProvider;

public class GlobalSettingsFontConfigurator extends SettingsConfigurator {

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // The title has two levels: the global settings heading, then the font size section name.
        pc.onSetTitle(
                K10Application.getResourceString(R.string.settings_import_global_settings),
                K10Application.getResourceString(R.string.font_size_settings_title));
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_global_font);

        for (BaseSetting setting : GlobalDisplayFontSizeSettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        // Each font size setting is saved with null as its second argument, whereas load receives
        // the saved instance state.
        for (BaseSetting setting : GlobalDisplayFontSizeSettings.ALL_SETTINGS) {
            setting.save(pc, null);
        }
        // The widget notification is sent only after every font size value has been saved.
        MessageListWidgetProvider.notifyAppConfigChanged();
        return new SaveResult(false, true, false);
    }

}
