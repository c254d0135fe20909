/*
 * Base for the Tasker screens: it builds the breadcrumb title and saves into a bundle rather than
 * into shared preferences.
 */
package com.telvirex;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;

public abstract class TaskerSettingsConfigurator extends SettingsConfigurator {
  protected TaskerSettingsConfigurator() {
    super();
  }

  protected TaskerSettingsConfigurator(Account2 account) {
    super(account);
  }

  @Override
  public SettingsConfigurator setupBreadcrumbs(PreferenceContext preferenceContext) {
    String sectionTitle = getSectionTitle();
    String subTitle = getSubtitle();
    // The title is the prefix, then " > ", then the section, for example the action string
    // followed by an account description. A null subtitle from the default getSubtitle is passed
    // on unchanged.
    preferenceContext.onSetTitle(getTitlePrefix() + " > " + sectionTitle, subTitle);
    return this;
  }

  protected String getTitlePrefix() {
    return K10Application.getResourceString(R.string.tasker_action);
  }
  
  protected abstract String getSectionTitle();
  
  protected String getSubtitle() {
    return null;
  }

  @Override
  public final SaveResult saveSettings(final PreferenceContext preferenceContext, SharedPreferences preferences) {
    Bundle taskerBundle2Save = preferenceContext.getTaskerBundle2Save();
    // Nothing is written when the context has no bundle to fill. The preferences argument is never
    // used, and the same all-false SaveResult is returned either way.
    if (taskerBundle2Save != null) {
      saveToBundle(preferenceContext, taskerBundle2Save);
    }
    return new SaveResult(false, false, false);
  }

  protected abstract void saveToBundle(PreferenceContext preferenceContext, Bundle target);
}
