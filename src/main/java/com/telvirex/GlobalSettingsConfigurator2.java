/*
 * Shows the top-level global-settings screen in the Tasker editor and loads every GlobalSettings
 * entry from the restore bundle. Because saveToBundle writes nothing, the base class's
 * saveSettings leaves the target bundle unchanged for this screen, and no apply method exists
 * here.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalSettings;

public final class GlobalSettingsConfigurator2 extends TaskerSettingsConfigurator {
  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }
  
  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_global);

    for (BaseSetting setting : GlobalSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  protected final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    // nothing is saved for this screen
  }
}
