/*
 * Configures the Tasker action plugin. It names the fragments the settings screen shows and
 * registers key replacement for the free-text account settings. It also builds the blurb Tasker
 * displays, listing every enabled setting group, global groups first and then per account. The two
 * static arrays fix which groups the blurb checks and in what order.
 */
package com.onegravity.k10.util.tasker;

import android.content.Intent;
import android.os.Bundle;

import com.common.lib.plugin.PluginHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.preferences.configurator.settings.TaskerSetting;
import com.onegravity.k10.preferences.configurator.settings.account.AccountCryptographySettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountFetchSettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountFolderSettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountGeneralSettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountNotificationSettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSearchSettings;
import com.onegravity.k10.preferences.configurator.settings.account.AccountSendSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplayFontSizeSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplaySettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalDisplaySplitScreenSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalGeneralSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalMessageListSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalMessageSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalMiscSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalNotificationSettings;
import com.onegravity.k10.preferences.configurator.settings.global.GlobalNotificationText2SpeechSettings;
import com.onegravity.k10.util.tasker.fragments.AccountSettingsFragment;
import com.onegravity.k10.util.tasker.fragments.GlobalSettingsCoreFragment;

import java.util.ArrayList;
import java.util.List;

public final class TaskerActionActivity extends TaskerActivity {

	/**
	 * The order here is the order in which global titles appear in the blurb.
	 */
	private static TaskerSetting[] globalSettings = new TaskerSetting[]{
			GlobalGeneralSettings.TASKER_SETTING,
			GlobalDisplaySettings.TASKER_SETTING,
			GlobalDisplaySplitScreenSettings.TASKER_SETTING,
			GlobalDisplayFontSizeSettings.TASKER_SETTING,
			GlobalMessageSettings.TASKER_SETTING,
			GlobalMessageListSettings.TASKER_SETTING,
			GlobalNotificationSettings.TASKER_SETTING,
			GlobalNotificationText2SpeechSettings.TASKER_SETTING,
			GlobalMiscSettings.TASKER_SETTING};

	/**
	 * Checked once per account; TaskerActions.accountAction is the one entry not taken from a
	 * settings class.
	 */
	private static TaskerSetting[] accountSettings = new TaskerSetting[] {
			AccountGeneralSettings.TASKER_SETTING,
			AccountFetchSettings.TASKER_SETTING,
			AccountSendSettings.TASKER_SETTING,
			AccountNotificationSettings.TASKER_SETTING,
			AccountSearchSettings.TASKER_SETTING,
			AccountFolderSettings.TASKER_SETTING,
			AccountCryptographySettings.TASKER_SETTING,
			TaskerActions.accountAction};

	/**
	 * The returned class name is what TaskerActivity.restoreState passes to setFragmentName.
	 */
	@Override
	protected final String setupLayout() {
		return GlobalSettingsCoreFragment.class.getCanonicalName();
	}

	@Override
	protected final String getLayoutResource() {
		return AccountSettingsFragment.class.getCanonicalName();
	}

    @Override
    protected final void addResultExtras(Intent intent, Bundle bundle) {
        // Collects five keys per account, so two accounts yield ten keys. The keys name the text
        // settings (name, description, always-BCC, signature, quote prefix) passed to
        // PluginHelper.KeyReplacement.setKeys.
        List<String> keys = new ArrayList<String>();
        for (Account2 account : Preferences.getInstance().getAccounts()) {
        	keys.add(AccountGeneralSettings.NAME.getKey(account));
            keys.add(AccountGeneralSettings.DESCRIPTION.getKey(account));
            keys.add(AccountSendSettings.ALWAYS_BCC.getKey(account));
            keys.add(AccountSendSettings.SIGNATURE.getKey(account));
            keys.add(AccountSendSettings.QUOTE_PREFIX.getKey(account));
        }
        PluginHelper.KeyReplacement.setKeys(bundle, keys.toArray(new String[keys.size()]));
    }

	@Override
	protected final String isFolderMode() {
		StringBuilder sb = new StringBuilder();
		// getTaskerBundle creates a bundle when none was loaded, so isEnabled is checked against
		// that fresh bundle.
		Bundle bundle = getTaskerBundle();
		
		// isFirst spans both loops, so a separator comes before every title after the very first
		// one.
		boolean isFirst = true;
        for (TaskerSetting setting : globalSettings) {
            if (setting.isEnabled(bundle, null)) {
                if (!isFirst) sb.append(", "); 
                sb.append(setting.getTitle());
            	isFirst = false;
            }
        }
        
        for (Account2 account : Preferences.getInstance().getAccounts()) {
            // The account name is written only before that account's first enabled group, so an
            // account with none adds nothing. For example, global title G plus account Work with
            // titles F and S gives "G, Work: F, S".
            boolean isFirstAccount = true;
            for (TaskerSetting setting : accountSettings) {
                if (setting.isEnabled(bundle, account)) {
                    if (!isFirst) sb.append(", ");
                    if (isFirstAccount) sb.append(account.getName() + ": ");
                    sb.append(setting.getTitle());
                    isFirstAccount = false;
                    isFirst = false;
                }
            }
        }
        
		// limit the length of the blurb
		return sb.substring(0, Math.min(sb.length(), 1023));
	}
	
}
