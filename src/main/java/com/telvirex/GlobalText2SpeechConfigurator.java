/*
 * Edits the global text-to-speech notification settings on a Tasker screen and applies them
 * app-wide. Each GlobalNotificationText2SpeechSettings entry is loaded from the restore bundle and
 * saved into the target bundle.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalNotificationText2SpeechSettings;

public final class GlobalText2SpeechConfigurator extends TaskerSettingsConfigurator {

  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.global_settings_text2speech_title);
  }
  
  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_global_text2speech);

    for (BaseSetting setting : GlobalNotificationText2SpeechSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  protected final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : GlobalNotificationText2SpeechSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public static void applyTaskerBundle(Bundle source) {
    // A null account is passed because these values are global.
    if (GlobalNotificationText2SpeechSettings.TASKER_SETTING.isEnabled(source, null)) {
      for (BaseSetting setting : GlobalNotificationText2SpeechSettings.ALL_SETTINGS) {
        setting.apply(source, null);
      }
      // Text-to-speech is set up again only after every setting has been written, so it reads the
      // new values. A disabled switch skips both the writes and this step.
      GlobalNotificationText2SpeechSettings.setupText2Speech();
    }
  }
}
