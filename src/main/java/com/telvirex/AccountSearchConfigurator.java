/*
 * Edits one account's search settings on a Tasker configuration screen and later applies them to
 * that account. loadSettings inflates the search preference layout and has each setting in
 * AccountSearchSettings.ALL_SETTINGS read its value from the bundle being restored. saveToBundle
 * has each setting write back into the target bundle, and applyTaskerBundle copies the bundle's
 * values onto the account given to the constructor.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSearchSettings;

public final class AccountSearchConfigurator extends TaskerSettingsConfigurator {
  public AccountSearchConfigurator(Account2 account) {
    super(account);
  }

  @Override
  protected final String getSectionTitle() {
    // The breadcrumb section names the account by its description, so screens for different
    // accounts can be told apart.
    return getAccount().getDescription();
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.search_action);
  }

  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_account_search);

    for (BaseSetting setting : AccountSearchSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  protected final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : AccountSearchSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public final void applyTaskerBundle(Bundle source) {
    Account2 account = getAccount();
    // Gated by the search settings' own Tasker switch. When it is off, nothing is applied.
    if (AccountSearchSettings.TASKER_SETTING.isEnabled(source, account)) {
      for (BaseSetting setting : AccountSearchSettings.ALL_SETTINGS) {
        setting.apply(source, account);
      }
    }
  }
}
