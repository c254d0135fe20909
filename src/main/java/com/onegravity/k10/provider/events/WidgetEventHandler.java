package com.onegravity.k10.provider.events;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.provider.MessageListWidgetProvider;

public final class WidgetEventHandler extends EventHandler<Intent>{

	/**
	 * A cached answer. While false it is re-read at most every 5000 ms; once true it is never
	 * re-read here.
	 */
	private boolean hasWidgets = true;

	private long lastCheckTime;
	
	WidgetEventHandler() {
		super();
		hasWidgets = hasAnyWidgets();
	}
	
	private boolean hasAnyWidgets() {
		lastCheckTime = System.currentTimeMillis();
		
		Context c = K10Application.getAppContext();
		AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(c);
		ComponentName cname = new ComponentName(c, MessageListWidgetProvider.class);
		int[] widgetIds = appWidgetMgr.getAppWidgetIds(cname);
		return widgetIds != null && widgetIds.length > 0;
	}
	
	@Override
	protected final ScheduledEvent<Intent> scheduleForWidget(Context c, int appWidgetId) {
		ScheduledEvent<Intent> result = null;
		
		if (hasWidgets) {
			// Keyed by widget id, so each widget has its own 2000 ms window; widget 7 gives
			// ACTION_UPDATE_WIDGET + "_7".
			String EVENT_KEY = MessageListWidgetProvider.ACTION_UPDATE_WIDGET + "_" + appWidgetId;
			
			Intent intent = new Intent(MessageListWidgetProvider.ACTION_UPDATE_WIDGET);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// the manifest receiver gets only broadcasts aimed at its package
			intent.setPackage(c.getPackageName());
			
			if (!EventThrottle.shouldThrottle(EVENT_KEY, 2000)) {
				result = createEvent(EVENT_KEY, 2000, intent);
			} else {
				c.sendBroadcast(intent);
			}
		} else {
			// The call that re-checks still returns null, so an update requested now is not sent
			// even if widgets are found.
			final long now = System.currentTimeMillis();
			if (now - lastCheckTime > 5000)
				hasWidgets = hasAnyWidgets();
		}
		
		return result;
	}

	@Override
	protected final void handleEvent(Context c, ScheduledEvent<Intent> event) {
		// Sends the intent built when the event was scheduled; a newer schedule for the same
		// widget replaces it.
		Intent intent = event.getValue();
		c.sendBroadcast(intent);
	}
}
