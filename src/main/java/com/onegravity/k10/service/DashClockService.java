package com.onegravity.k10.service;

import android.content.Context;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.mail.core.stats.AccountStats;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.AccountManager2;
import com.onegravity.k10.activity.DualPaneActivity;
import com.onegravity.k10.free.R;
import com.onegravity.k10.preferences.Preferences;

import java.util.Collections;
import java.util.List;

/**
 * The DashClock extension: publishes the unread count of all accounts (with each account's count
 * in the expanded body); tapping it opens the unified inbox.
 */
public class DashClockService extends DashClockExtension {

    /**
     * The extension DashClock has initialized, null while none.
     */
    private static volatile DashClockService instance;

    /**
     * True while DashClock is connected to the extension.
     */
    public static boolean getRegistered() {
        return instance != null;
    }

    /**
     * The unread counts changed: the connected extension publishes them anew.
     */
    public static void notifyDataChanged(Context context) {
        DashClockService service = instance;
        if (service != null) {
            service.onUpdateData(UPDATE_REASON_CONTENT_CHANGED);
        }
    }

    @Override
    protected void onInitialize(boolean isReconnect) {
        super.onInitialize(isReconnect);
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onUpdateData(int reason) {
        AccountRefresher.refreshAccountList(Preferences.getInstance().getAccounts(), false, new ConfirmListener() {
            @Override
            public void onStatsReady(AccountItem account, AccountStats stats, boolean force) {
                onAllStatsReady(Collections.singletonList(account), Collections.singletonList(stats));
            }

            @Override
            public void onAllStatsReady(List<? extends AccountItem> accounts, List<AccountStats> statsList) {
                publish(accounts, statsList);
            }
        });
    }

    private void publish(List<? extends AccountItem> accounts, List<AccountStats> statsList) {
        int total = 0;
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < accounts.size(); i++) {
            int unread = Math.max(0, statsList.get(i).getUnreadCount());
            total += unread;
            if (unread > 0) {
                body.append(body.length() > 0 ? "\n" : "").append(accounts.get(i).getDescription()).append(": ").append(unread);
            }
        }
        AccountManager2 unifiedInbox = AccountManager2.getInstance();
        publishUpdate(new ExtensionData()
                .visible(total > 0)
                .icon(R.drawable.ic_notification)
                .status(Integer.toString(total))
                .expandedTitle(getResources().getQuantityString(R.plurals.dashclock_unread_messages, total, total))
                .expandedBody(body.toString())
                .clickIntent(DualPaneActivity.createSearchIntent(this, unifiedInbox.getDescription(), null,
                        unifiedInbox.getSearchCriteria())));
    }
}
