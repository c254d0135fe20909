/*
 * Global miscellaneous settings screen. It inflates settings_global_misc and loads each
 * GlobalMiscSettings entry, and it forwards activity results to every entry so that a setting can
 * handle a result it requested. Saving stores each entry, and the mail service is reset when the
 * background sync setting reports a change.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalMiscSettings;
import com.onegravity.k10.service.MailService;

public class GlobalSettingsMiscConfigurator extends SettingsConfigurator {

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // The title has two levels: the global settings heading, then the miscellaneous section
        // name.
        pc.onSetTitle(
                K10Application.getResourceString(R.string.settings_import_global_settings),
                K10Application.getResourceString(R.string.miscellaneous_preferences));
        return this;
    }

    @Override
    public void onActivityResult(PreferenceContext pc, int requestCode, int resultCode, Intent data) {
        // Every setting receives every result; each one has to check requestCode itself to ignore
        // results that are not its own.
        for (BaseSetting setting : GlobalMiscSettings.ALL_SETTINGS) {
            setting.onActivityResult(pc, requestCode, resultCode, data);
        }
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_global_misc);

        for (BaseSetting setting : GlobalMiscSettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        for (BaseSetting setting : GlobalMiscSettings.ALL_SETTINGS) {
            // save is called first, so it runs for every setting whatever its identity; the reset
            // follows only when BACKGROUND_SYNC's save returns true.
            if (setting.save(pc, null) && setting == GlobalMiscSettings.BACKGROUND_SYNC) {
                // restart the MailService when the background sync setting changed
                MailService.reset(K10Application.getAppContext(), null);
            }
        }
        // A service reset does not change the returned flags.
        return new SaveResult(false, true, false);
    }

}
