/*
 * Edits the miscellaneous global settings on a Tasker screen and applies them app-wide. Activity
 * results are passed to every setting, and loading and saving walk GlobalMiscSettings.ALL_SETTINGS
 * against the restore and target bundles. The static applyTaskerBundle writes each setting with a
 * null account.
 */
package com.telvirex;

import android.content.Intent;
import android.os.Bundle;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalMiscSettings;
import com.onegravity.k10.service.MailService;

public final class GlobalMiscConfigurator extends TaskerSettingsConfigurator {

  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.miscellaneous_preferences);
  }
  
  @Override
  public final void onActivityResult(final PreferenceContext preferenceContext, final int requestCode, final int resultCode, final Intent data) {
    // Every setting sees each result, whatever its requestCode.
    for (BaseSetting setting : GlobalMiscSettings.ALL_SETTINGS) {
      setting.onActivityResult(preferenceContext, requestCode, resultCode, data);
    }
  }

  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_global_misc);

    for (BaseSetting setting : GlobalMiscSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  public final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : GlobalMiscSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public static void applyTaskerBundle(Bundle source) {
    if (GlobalMiscSettings.TASKER_SETTING.isEnabled(source, null)) {
      for (BaseSetting setting : GlobalMiscSettings.ALL_SETTINGS) {
        // apply reports whether it succeeded, but the result is ignored for every setting except
        // BACKGROUND_SYNC.
        boolean applySucceded = setting.apply(source, null);
        // The check compares against the shared constant by reference. The reset runs inside the
        // loop, so settings listed after BACKGROUND_SYNC are applied after the mail service has
        // been reset.
        if (applySucceded && setting == GlobalMiscSettings.BACKGROUND_SYNC) {
          // background sync changed: let the mail service reschedule
          MailService.reset(K10Application.getAppContext(), null);
        }
      }
    }
  }
}
