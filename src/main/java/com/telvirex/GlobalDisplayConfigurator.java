/*
 * Edits the global display settings on a Tasker screen and applies them app-wide. Settings are
 * loaded from the restore bundle and saved to the target bundle one by one from
 * GlobalDisplaySettings.ALL_SETTINGS. The static applyTaskerBundle needs no instance and passes a
 * null account because these settings are global.
 */
package com.telvirex;

import android.os.Bundle;

import com.app.core.layout.DualPaneRequestEvent;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplaySettings;
import com.onegravity.k10.provider.MessageListWidgetProvider;

public final class GlobalDisplayConfigurator extends TaskerSettingsConfigurator {
  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.display_preferences);
  }

  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_global_display);

    for (BaseSetting setting : GlobalDisplaySettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  public final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : GlobalDisplaySettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public static void applyTaskerBundle(Bundle source) {
    if (GlobalDisplaySettings.TASKER_SETTING.isEnabled(source, null)) {
      for (BaseSetting setting : GlobalDisplaySettings.ALL_SETTINGS) {
        setting.apply(source, null);
      }
      // Once all values are written, the message-list widget is told the configuration changed and
      // a dual-pane request event is posted. Neither happens when the switch is off.
      MessageListWidgetProvider.notifyAppConfigChanged();
      DualPaneRequestEvent.post();
    }
  }
}
