package com.onegravity.k10.provider.events;

import android.content.Context;

import com.onegravity.k10.Account2;
import com.onegravity.k10.service.DashClockService;

public class DashClockEventHandler extends EventHandler {

	private static final String EVENT_KEY = DashClockEventHandler.class.getCanonicalName() + ".KEY_DASHCLOCK_EVENT";
	
	@Override
	protected final ScheduledEvent scheduleForAccountAndKey(Context c, Account2 account, String folderName) {
		return scheduleUpdate(c);
	}

	@Override
	protected final ScheduledEvent scheduleForAccount(Context c, Account2 account) {
		return scheduleUpdate(c);
	}

	/**
	 * Nothing is scheduled unless DashClockService is registered. One key covers all accounts and
	 * folders.
	 */
	private ScheduledEvent scheduleUpdate(Context c) {
		if (!DashClockService.getRegistered())
			return null;
		
		// False means the call is inside the window, so the update waits for the alarm instead of
		// running now.
		if (!EventThrottle.shouldThrottle(EVENT_KEY, 1000)) {
			return createEvent(EVENT_KEY, 1000);
		} else {
			DashClockService.notifyDataChanged(c);
			return null;
		}
	}

	@Override
	protected final void handleEvent(Context c, ScheduledEvent event) {
		DashClockService.notifyDataChanged(c);
	}
	
}
