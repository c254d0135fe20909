/*
 * Edits the global message-list settings on a Tasker screen and applies them app-wide. Each
 * GlobalMessageListSettings entry is loaded from the restore bundle and saved into the target
 * bundle. The static applyTaskerBundle applies each entry with a null account.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalMessageListSettings;
import com.onegravity.k10.provider.MessageListWidgetProvider;

public final class GlobalMessageListConfigurator extends TaskerSettingsConfigurator {
  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.messagelist_preferences);
  }

  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_global_messagelist);

    for (BaseSetting setting : GlobalMessageListSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  public final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : GlobalMessageListSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public static void applyTaskerBundle(Bundle source) {
    if (GlobalMessageListSettings.TASKER_SETTING.isEnabled(source, null)) {
      for (BaseSetting setting : GlobalMessageListSettings.ALL_SETTINGS) {
        setting.apply(source, null);
      }
      // After an enabled apply, the message-list widget is told the configuration changed so it
      // can redraw with the new values. A disabled switch skips both the writes and this notice.
      MessageListWidgetProvider.notifyAppConfigChanged();
    }
  }
}
