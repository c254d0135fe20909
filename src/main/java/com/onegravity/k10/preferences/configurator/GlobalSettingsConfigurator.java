/*
 * Top-level global settings screen: it inflates settings_global, has every GlobalSettings entry
 * load itself, and sets a one-level title. Saving writes nothing from this screen.
 */
package com.onegravity.k10.preferences.configurator;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalSettings;

public class GlobalSettingsConfigurator extends SettingsConfigurator {

    @Override
    public SettingsConfigurator setupBreadcrumbs(PreferenceContext pc) {
        // Passing null as the second title leaves the breadcrumb with the global settings heading
        // only.
        pc.onSetTitle(getString(R.string.settings_import_global_settings), null);
        return this;
    }

    @Override
    protected void loadSettings(PreferenceContext pc, Bundle savedInstanceState) {
        pc.addPreferencesFromResource(R.xml.settings_global);

        for (BaseSetting setting : GlobalSettings.ALL_SETTINGS) {
            setting.load(pc, savedInstanceState);
        }
    }

    @Override
    public SaveResult saveSettings(PreferenceContext pc, SharedPreferences prefs) {
        // No setting is saved here, and the SaveResult carries all three flags as false.
        return new SaveResult(false, false, false);
    }

}
