package com.onegravity.k10.provider.events;

import android.content.Context;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.mail.core.stats.AccountStats;
import com.onegravity.k10.Account2;
import com.onegravity.k10.AccountItem;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.preferences.Preferences;

import java.util.Collections;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Each createInstance call replaces the static instance, so getInstance returns the most recently
 * registered handler.
 */
public final class ShortcutBadgeEventHandler extends EventHandler {
	private static ShortcutBadgeEventHandler instance;
	
	public static ShortcutBadgeEventHandler createInstance(){
		return instance = new ShortcutBadgeEventHandler();
	}
	
	public static ShortcutBadgeEventHandler getInstance(){
		if(instance == null)
			return createInstance();
		return instance;
	}
	
	/**
	 * If badges are disabled in preferences, any existing badge count is removed when the handler
	 * is built.
	 */
	private ShortcutBadgeEventHandler() {
		if(!K10Application.isShowUnreadBatches()){
			ShortcutBadger.removeCount(K10Application.getAppContext());
		}
	}
	
	
	/**
	 * Once stats load, totals unread counts over all accounts; negative counts add nothing, so 3,
	 * -1 and 5 give 8. If showUnreadBadge is off, the badge is removed instead.
	 */
	public void refreshBadge(){
		if (K10Application.isShowUnreadBatches()){
			AccountRefresher.refreshAccountList(Preferences.getInstance().getAccounts(),false,new ConfirmListener() {
				@Override
				public final void onStatsReady(AccountItem account, AccountStats stats, boolean synchronizeRemoteDeletions) {
					// Single-account results go through the list path, so the total is computed in
					// one place.
					onAllStatsReady(Collections.singletonList(account), Collections.singletonList(stats));
				}

				@Override
				public final void onAllStatsReady(List<? extends AccountItem> accounts, List<AccountStats> statsList) {
					int totalUnread = 0;
					for (AccountStats stats : statsList) {
						int unread = stats.getUnreadCount();
						totalUnread += (unread>0)?unread:0;
					}
					ShortcutBadger.applyCount(K10Application.getAppContext(), totalUnread);
				}
			});
		}
		else{
			ShortcutBadger.removeCount(K10Application.getAppContext());
		}
	}
	

	@Override
	protected final ScheduledEvent scheduleForAccountAndKey(Context c, Account2 account, String folderName) {
		return refreshOrSchedule();
	}

	@Override
	protected final ScheduledEvent scheduleForAccount(Context c, Account2 account) {
		return refreshOrSchedule();
	}

	/**
	 * One key covers all accounts, so a burst across accounts yields one refresh per 1000 ms
	 * window.
	 */
	private ScheduledEvent refreshOrSchedule() {
		final String EVENT_KEY = "ACTION_UPDATE_LAUCHER_COUNTER";
		ScheduledEvent result = null;
		if (!EventThrottle.shouldThrottle(EVENT_KEY, 1000)) {
			result = createEvent(EVENT_KEY, 1000);
		} else {
			refreshBadge();
		}
		return result;
	}

	@Override
	protected final void handleEvent(Context c, ScheduledEvent event) {
		refreshBadge();
	}
}
