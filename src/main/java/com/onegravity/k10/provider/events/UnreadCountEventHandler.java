package com.onegravity.k10.provider.events;

import android.content.Context;
import android.content.Intent;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.mail.core.stats.AccountStats;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;

import java.util.Collections;
import java.util.List;

public final class UnreadCountEventHandler extends EventHandler<Account2> {

	private static final String[] PACKAGE_NAMES = {
		"com.onegravity.k10.demo",
		"net.igecelabs.android.MissedIt"
	};
	
	/**
	 * Decided once at construction from installed packages; only a handler reset reads it again.
	 */
	private boolean enabled = true;

	UnreadCountEventHandler() {
		super();
		enabled = ActivityHelper.isAnyPackageInstalled(PACKAGE_NAMES);
	}

	@Override
	protected final ScheduledEvent<Account2> scheduleForAccountAndKey(Context c, Account2 account, String folderName) {
		return scheduleUnreadCount(account);
	}

	@Override
	protected final ScheduledEvent<Account2> scheduleForAccount(Context c, Account2 account) {
		return scheduleUnreadCount(account);
	}

	private ScheduledEvent<Account2> scheduleUnreadCount(Account2 account) {
		ScheduledEvent<Account2> result = null;
		
		if (enabled) {
			// The key is per account, so each account has its own 1000 ms window.
			final String EVENT_KEY = "com.onegravity.k10.intent.action.UNREAD_COUNT_UPDATED_" + account.getUuid();
			if (!EventThrottle.shouldThrottle(EVENT_KEY, 1000)) {
				result = createEvent(EVENT_KEY, 1000, account);
			} else {
				broadcastUnreadCount(account);
			}
		}
		
		return result;
	}

	@Override
	protected final void handleEvent(Context c, ScheduledEvent<Account2> event) {
		Account2 account = event.getValue();
		broadcastUnreadCount(account);
	}
	
	private void broadcastUnreadCount(Account2 account) {
		// Disabled, unavailable or suspended accounts report 0 without loading stats.
		if (!account.needsActivation() && account.isAvailable() && !account.isSuspended()) {
			// Stats load asynchronously, and the broadcast is sent from the callback.
			AccountRefresher.refreshAccountList(Collections.singletonList(account), false, new ConfirmListener() {
				@Override
				public final void onStatsReady(AccountItem account, AccountStats stats, boolean synchronizeRemoteDeletions) {
					onAllStatsReady(Collections.singletonList(account), Collections.singletonList(stats));
				}

				@Override
				public final void onAllStatsReady(List<? extends AccountItem> accounts, List<AccountStats> statsList) {
					int size = accounts.size();
					AccountItem account;
					int unreadMessageCount;
					// Accounts and stats are paired by index, so statsList must be at least as
					// long as accounts.
					for (int i = 0; i < size; i++ ) {
						account = accounts.get(i);
						AccountStats stats = statsList.get(i);
						unreadMessageCount = stats.getUnreadCount();
						sendUnreadCount(account, unreadMessageCount);
					}
				}
			});
		} else {
			sendUnreadCount(account, 0);
		}
	}

	/**
	 * Each broadcast carries one account UUID and its count.
	 */
	private static void sendUnreadCount(AccountItem account, int unreadMessageCount) {
		Context c = K10Application.getAppContext();
		Intent intent = new Intent("com.onegravity.k10.intent.action.UNREAD_COUNT_UPDATED")
			.putExtra("com.onegravity.k10.intent.extra.ACCOUNT", account.getUuid())
			.putExtra("com.onegravity.k10.intent.extra.UNREAD_COUNT", unreadMessageCount);
		c.sendBroadcast(intent);
	}
}
