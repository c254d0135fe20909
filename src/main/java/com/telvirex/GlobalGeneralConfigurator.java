/*
 * Edits the general global settings on a Tasker screen and applies them app-wide. loadSettings
 * inflates the layout and loads each GlobalGeneralSettings entry from the restore bundle, and
 * saveToBundle stores each one in the target bundle.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalGeneralSettings;

public final class GlobalGeneralConfigurator extends TaskerSettingsConfigurator {
  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.settings_general_title);
  }
  
  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_global_general);

    for (BaseSetting setting : GlobalGeneralSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  protected final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : GlobalGeneralSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public static void applyTaskerBundle(Bundle source) {
    // This method is static and works without an account: a null account is passed throughout.
    // When the bundle's Tasker switch is off, no setting is written.
    if (GlobalGeneralSettings.TASKER_SETTING.isEnabled(source, null)) {
      for (BaseSetting setting : GlobalGeneralSettings.ALL_SETTINGS) {
        setting.apply(source, null);
      }
    }
  }
}
