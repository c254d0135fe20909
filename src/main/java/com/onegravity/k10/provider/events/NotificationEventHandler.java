package com.onegravity.k10.provider.events;

import android.content.Context;

import com.a.a.notification.AccountRefresher;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;

public class NotificationEventHandler extends EventHandler<Account2> {

	private static final String CLASS_NAME = NotificationEventHandler.class.getCanonicalName();

	public static final String ACTION_UPDATE_NOTIFICATION = CLASS_NAME + ".ACTION_UPDATE_NOTIFICATION";

	@Override
	protected final ScheduledEvent<Account2> scheduleForAccountAndKey(Context c, Account2 account, String folderName) {
		
		// With inbox-only notification on, other folders are ignored, and folderName must then be
		// non-null.
		if (K10Application.isNotifyInboxOnly() && !folderName.equals(account.getInboxFolderName()))
			return null;
		
		// The key is per account, so accounts are throttled separately.
		String EVENT_KEY = ACTION_UPDATE_NOTIFICATION + "_" + account.getUuid();
		if (!EventThrottle.shouldThrottle(EVENT_KEY, 1000)) {
			return createEvent(EVENT_KEY, 1000, account);
		} else {
			AccountRefresher.updateNotification(account);
			return null;
		}
	}

	@Override
	protected final ScheduledEvent<Account2> scheduleForAccount(Context c, Account2 account) {
		// Refreshes immediately and never goes through the throttle.
		AccountRefresher.updateNotification(account);
		return null;
	}

	@Override
	protected final void handleEvent(Context c, ScheduledEvent<Account2> event) {
		Account2 account = event.getValue();
		AccountRefresher.updateNotification(account);
	}
}
