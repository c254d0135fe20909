/*
 * Edits one account's message-composition settings on a Tasker configuration screen and applies
 * them to that account. Every step walks AccountSendSettings.ALL_SETTINGS: loadSettings inflates
 * the layout and loads each setting from the restore bundle, and saveToBundle writes each setting
 * into the target bundle. applyTaskerBundle copies the settings onto the account when the bundle's
 * Tasker switch is on.
 */
package com.telvirex;

import android.content.Intent;
import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.configurator.SettingsConfigurator;
import com.onegravity.k10.preferences.configurator.settings.BaseSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSendSettings;

public final class AccountSendConfigurator extends TaskerSettingsConfigurator {
  public AccountSendConfigurator(Account2 account) {
    super(account);
  }

  @Override
  public final void onActivityResult(final PreferenceContext preferenceContext, final int requestCode, final int resultCode, final Intent data) {
    // Each result goes to every setting without filtering, and any choice by requestCode is left
    // to the setting itself.
    for (BaseSetting setting : AccountSendSettings.ALL_SETTINGS) {
      setting.onActivityResult(preferenceContext, requestCode, resultCode, data);
    }
  }

  @Override
  protected final String getSectionTitle() {
    return getAccount().getDescription();
  }

  @Override
  protected final String getSubtitle() {
    return getString(R.string.account_settings_composition);
  }

  @Override
  protected final void loadSettings(PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    preferenceContext.addPreferencesFromResource(R.xml.tasker_settings_account_send);

    for (BaseSetting setting : AccountSendSettings.ALL_SETTINGS) {
      setting.load(preferenceContext, taskerBundle2Restore);
    }
  }

  @Override
  public final SettingsConfigurator onResume(final PreferenceContext preferenceContext, Bundle taskerBundle2Restore) {
    // Only the signature is reloaded on resume. The other settings keep the values they were given
    // in loadSettings.
    AccountSendSettings.SIGNATURE.load(preferenceContext, taskerBundle2Restore);
    return this;
  }

  @Override
  protected final void saveToBundle(PreferenceContext preferenceContext, Bundle target) {
    for (BaseSetting setting : AccountSendSettings.ALL_SETTINGS) {
      setting.save(preferenceContext, target);
    }
  }

  public final void applyTaskerBundle(Bundle source) {
    Account2 account = getAccount();
    // When the switch is off, the account is left untouched.
    if (AccountSendSettings.TASKER_SETTING.isEnabled(source, account)) {
      for (BaseSetting setting : AccountSendSettings.ALL_SETTINGS) {
        setting.apply(source, account);
      }
    }
  }
}
