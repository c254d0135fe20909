/*
 * Edits the global font-size settings on a Tasker screen and applies them app-wide. Each setting
 * in GlobalDisplayFontSizeSettings.ALL_SETTINGS is loaded from the restore bundle and saved to the
 * target bundle. The static applyTaskerBundle applies each one with a null account, since the
 * values are global.
 */
package com.telvirex;

import android.os.Bundle;

import com.app.core.layout.DualPaneRequestEvent;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplayFontSizeSettings;
import com.onegravity.k10.provider.MessageListWidgetProvider;

public final class GlobalDisplayFontSizeConfigurator extends TaskerSettingsConfigurator {
  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.font_size_settings_title);
  }

  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_global_font);

    for (BaseSetting setting : GlobalDisplayFontSizeSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  public final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : GlobalDisplayFontSizeSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public static void applyTaskerBundle(Bundle source) {
    if (GlobalDisplayFontSizeSettings.TASKER_SETTING.isEnabled(source, null)) {
      for (BaseSetting setting : GlobalDisplayFontSizeSettings.ALL_SETTINGS) {
        setting.apply(source, null);
      }
      // The dual-pane event and the widget notification follow only an enabled apply. They come
      // after every setting is written, so listeners see the new sizes.
      DualPaneRequestEvent.post();
      MessageListWidgetProvider.notifyAppConfigChanged();
    }
  }
}
