/*
 * Applies a Tasker action to the app's settings when the plugin FIRE_SETTING broadcast arrives.
 * The extras are sanitized, and the same bundle is handed to each global configurator. After the
 * global settings are saved, the bundle goes to each per-account configurator for every account,
 * and each account is saved after its own configurators run. Any other action is only logged.
 */
package com.onegravity.k10.util.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvirex.AccountSearchConfigurator;
import com.telvirex.AccountSendConfigurator;
import com.telvirex.GlobalDisplayConfigurator;
import com.telvirex.GlobalDisplayFontSizeConfigurator;
import com.telvirex.GlobalGeneralConfigurator;
import com.telvirex.GlobalMessageConfigurator;
import com.telvirex.GlobalMessageListConfigurator;
import com.telvirex.GlobalMiscConfigurator;
import com.telvirex.GlobalNotificationConfigurator;
import com.telvirex.GlobalSplitScreenConfigurator;
import com.telvirex.GlobalText2SpeechConfigurator;
import com.telvirex.TaskerAccountActions;
import com.telvirex.TaskerAccountCryptography;
import com.telvirex.TaskerAccountFetch;
import com.telvirex.TaskerAccountFolders;
import com.telvirex.TaskerAccountGeneral;
import com.telvirex.TaskerAccountNotification;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import java.util.Locale;

/**
 * This is the receiver for Tasker "fire setting" broadcasts.
 */
public final class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
		// The action is checked before any extras are read; an unexpected action is logged and
		// nothing else happens.
		if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
			Logger.error("K-@", String.format(Locale.US, "Received unexpected Intent action %s", intent.getAction()));
		} else {
			BundleSanitizer.hasCorruptExtras(intent);
			Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
			// The bundle is sanitized before TaskerBundles.isValid checks it, and a bundle that
			// isValid rejects changes no settings at all.
			BundleSanitizer.clearIfCorrupt(bundle);

			if (TaskerBundles.isValid(bundle)) {
                // update global settings
                (new GlobalGeneralConfigurator()).applyTaskerBundle(bundle);
                (new GlobalDisplayConfigurator()).applyTaskerBundle(bundle);
                (new GlobalSplitScreenConfigurator()).applyTaskerBundle(bundle);
                (new GlobalDisplayFontSizeConfigurator()).applyTaskerBundle(bundle);
                (new GlobalMessageConfigurator()).applyTaskerBundle(bundle);
                (new GlobalMessageListConfigurator()).applyTaskerBundle(bundle);
                (new GlobalNotificationConfigurator()).applyTaskerBundle(bundle);
                (new GlobalText2SpeechConfigurator()).applyTaskerBundle(bundle);
                (new GlobalMiscConfigurator()).applyTaskerBundle(bundle);

                // Global settings are persisted once, after every global configurator has read the
                // bundle and before any account is touched.
                K10Application.saveGlobalSettings();
                // Each account gets fresh configurator instances bound to it, so one bundle can
                // carry settings for several accounts. account.save() persists that account's
                // changes before the loop moves to the next account.
                for (Account2 account : Preferences.getInstance().getAccounts()) {
                    // update account settings
                    (new TaskerAccountGeneral(account)).applyFromTasker(bundle);
                    (new TaskerAccountFetch(account)).applyFromTasker(bundle);
                    (new AccountSendConfigurator(account)).applyTaskerBundle(bundle);
                    (new TaskerAccountNotification(account)).applyFromTasker(bundle);
                    (new AccountSearchConfigurator(account)).applyTaskerBundle(bundle);
                    (new TaskerAccountFolders(account)).applyFromTasker(bundle);
                    (new TaskerAccountCryptography(account)).applyFromTasker(bundle);
                    (new TaskerAccountActions(account)).applyFromTasker(bundle);

                    // update account
                    account.save();
                }
			}
		}
	}


}
