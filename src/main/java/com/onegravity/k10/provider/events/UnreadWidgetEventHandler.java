package com.onegravity.k10.provider.events;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.provider.UnreadWidgetProvider;

public final class UnreadWidgetEventHandler extends EventHandler<Intent>{

	/**
	 * Decided once at construction; unlike WidgetEventHandler, there is no periodic re-check.
	 */
	private boolean hasWidgets = true;
	
	UnreadWidgetEventHandler() {
		super();
		hasWidgets = hasAnyWidgets();
	}
	
	private boolean hasAnyWidgets() {
		Context c = K10Application.getAppContext();
		AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(c);
		ComponentName cname = new ComponentName(c, UnreadWidgetProvider.class);
		int[] widgetIds = appWidgetMgr.getAppWidgetIds(cname);
		return widgetIds != null && widgetIds.length > 0;
	}
	
	@Override
	protected final ScheduledEvent<Intent> scheduleForAccountAndKey(Context c, Account2 account, String folderName) {
		return scheduleUpdate(account);
	}

	@Override
	protected final ScheduledEvent<Intent> scheduleForAccount(Context c, Account2 account) {
		return scheduleUpdate(account);
	}
	
	/**
	 * There is no shouldThrottle call here, so every update becomes an event and EventThrottle
	 * decides. The first update after a quiet second goes out at once.
	 */
	private ScheduledEvent<Intent> scheduleUpdate(Account2 account) {
		ScheduledEvent<Intent> result = null;
		
		if (hasWidgets) {
			// One key covers all accounts, so a held update is replaced by the next one and only
			// the last account's UUID is sent per window.
			final String EVENT_KEY = UnreadWidgetProvider.ACTION_UPDATE_UNREAD;
			Intent intent = new Intent(UnreadWidgetProvider.ACTION_UPDATE_UNREAD);
			intent.putExtra(UnreadWidgetProvider.EXTRA_ACCOUNT_UUID, account.getUuid());
			// the manifest receiver gets only broadcasts aimed at its package
			intent.setPackage(K10Application.getAppContext().getPackageName());
			
			result = createEvent(EVENT_KEY, (int)DateUtils.SECOND_IN_MILLIS, intent);
		}
		
		return result;
	}

	@Override
	protected final void handleEvent(Context c, ScheduledEvent<Intent> event) {
		Intent intent = event.getValue();
		c.sendBroadcast(intent);
	}
}
