/*
 * Promotes a pending account to a normal one in two phases. doInBackground clears the pending
 * flag, saves the account, clears the AccountStatsLoader caches and dispatches events for the
 * account. onPostExecute then runs on the UI thread and tells the listeners about the setup. If
 * Preferences reports no accounts, it also swaps the given activity for the account folder list.
 */
package com.a.a.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.preferences.Preferences;
import com.onegravity.k10.provider.events.EventThrottle;

/**
 * Async task that carries out promoting a pending setup account.
 */
final class AccountSetupTask extends AsyncTask<Object, Object, Object> {
    final Account2 account;
    final ConfirmListener listener;
    final Activity activity;

    AccountSetupTask(Account2 account, ConfirmListener listener, Activity activity) {
        this.account = account;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        account.setPending(false);
        Preferences.getInstance().saveAccount(account);

        AccountStatsLoader.clearCaches();

        EventThrottle.dispatchForAccount(K10Application.getAppContext(), account);

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean firstAccount = false;
        // firstAccount is true only when Preferences reports no accounts once the save in
        // doInBackground has finished.
        if (!Preferences.getInstance().hasAccounts()) {
            firstAccount = true;
        }

        for (ConfirmListener singleListener : AccountRefresher.listenersOf(listener)) {
            singleListener.onAccountSetup(account, firstAccount);
        }

        if (firstAccount) {
            Intent intent = DualPaneActivity.createAccountFolderListIntent(activity);
            // The current activity is finished before the folder list intent is started with it as
            // the context.
            activity.finish();
            activity.startActivity(intent);
        }
    }
}
