/*
 * Defines a Tasker event condition built from the matchers in EventSettings.ALL_EVENT_MATCHER. It
 * is edited on a screen whose title uses the event prefix instead of the action prefix. The same
 * settings are loaded from and saved to the bundle, and match combines every matcher that the
 * bundle has set.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.EventSettings;
import com.mail.core.local.EventContext;

public final class EventConfigurator extends TaskerSettingsConfigurator implements EventMatcher {
  @Override
  protected final String getTitlePrefix() {
    return K10Application.getResourceString(R.string.tasker_event);
  }

  @Override
  protected final String getSectionTitle() {
    return getString(R.string.settings_import_global_settings);
  }
  
  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_event);

    for (BaseSetting setting : EventSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  protected final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : EventSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  @Override
  public final boolean match(Bundle source, Account2 account, EventContext eventContext) {
    // A bundle with no matcher set never matches. Otherwise unset matchers are skipped and every
    // set one must match, each called with a null account. For example, one unset matcher plus two
    // set and matching gives true, while one set matcher failing gives false.
    if (isEmpty(source, null)) return false;
    for (EventMatcher matcher : EventSettings.ALL_EVENT_MATCHER) {
      if (!matcher.isEmpty(source, null) && !matcher.match(source, null, eventContext)) return false;
    }
    return true;
  }

  @Override
  public final boolean isEmpty(Bundle source, Account2 account) {
    for (EventMatcher matcher : EventSettings.ALL_EVENT_MATCHER) {
      if (!matcher.isEmpty(source, null)) return false;
    }
    return true;
  }
}
