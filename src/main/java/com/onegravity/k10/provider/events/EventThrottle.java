package com.onegravity.k10.provider.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mail.core.local.EventContext;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Coalesces bursts of events per key. The first event after a quiet period runs at once, and later
 * ones within the delay are held and delivered by an alarm once the key has been quiet for the
 * delay.
 */
public class EventThrottle extends BroadcastReceiver {
	
	private static final String CLASS_NAME = EventThrottle.class.getCanonicalName();
	
	public static final String ACTION_UPDATE_ALARM = CLASS_NAME + ".ACTION_UPDATE_ALARM"; 
	
	private static final String EXTRA_EVENT_KEY = CLASS_NAME + "_EXTRA_EVENT_KEY";

	private static List<EventHandler> handlers = new Vector<EventHandler>();
	
	private static Map<String,ScheduledEvent> pendingEvents;

	private static Map<String,Long> lastFiredTimes;

	static {
		synchronized (handlers) {
			registerHandlers();
		}
		pendingEvents = new HashMap<String,ScheduledEvent>();
		lastFiredTimes = new HashMap<String,Long>();  
	}
	
	/**
	 * Builds fresh handler instances, which repeats their constructor checks.
	 */
	public static void reset() {
		synchronized (handlers) {
			handlers.clear();
			registerHandlers();
		}
	}

	private static void registerHandlers() {
		handlers.add(new UnreadWidgetEventHandler());
		handlers.add(new WidgetEventHandler());
		handlers.add(new NotificationEventHandler());
		handlers.add(new DashClockEventHandler());
		handlers.add(new UnreadCountEventHandler());
		handlers.add(new TaskerEventHandler());
		handlers.add(ShortcutBadgeEventHandler.createInstance());
	}
	
	public static void dispatchForAccountAndKey(Context c, Account2 account, String key) {
		for (EventHandler handler : handlers) {
			ScheduledEvent event = handler.scheduleForAccountAndKey(c, account, key);
			if (event != null) {
				fireOrSchedule(c, event);
			}
		}
	}

	public static void dispatchForAccount(Context c, Account2 account) {
		for (EventHandler handler : handlers) {
			ScheduledEvent event = handler.scheduleForAccount(c, account);
			if (event != null) {
				fireOrSchedule(c, event);
			}
		}
	}
	
	public static void dispatchForWidget(Context c, int appWidgetId) {
		for (EventHandler handler : handlers) {
			ScheduledEvent event = handler.scheduleForWidget(c, appWidgetId);
			if (event != null) {
				fireOrSchedule(c, event);
			}
		}
	}
	
	/**
	 * The handlers' return values are ignored, so nothing is scheduled from messages.
	 */
	public static void dispatchMessages(Context c, List<EventContext> messages) {
		if (messages==null)
			return;
		for (EventContext msg : messages) {
			for (EventHandler handler : handlers) {
				handler.scheduleForMessages(c, msg);
			}
		}
	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		if (ACTION_UPDATE_ALARM.equals(intent.getAction())) {
			String eventKey = intent.getStringExtra(EXTRA_EVENT_KEY);
			// Pending events live only in memory, so an alarm for a key that is no longer pending
			// does nothing.
			ScheduledEvent event = pendingEvents.get(eventKey);
			if (event != null) {
				fireOrSchedule(context, event);
			}
		}
	}
	
	/**
	 * Returns true when the key's window has passed, meaning the caller may act at once, and
	 * starts a new window. Returns false while still inside the window.
	 */
	public static boolean shouldThrottle(String key, int delay) {
		return checkThrottle(key, delay, true);
	}
	
	/**
	 * lastFiredTimes holds the time at which each key's window ends, and a call inside the window
	 * pushes that end out by delay. Example with delay 1000: calls at 0 and 300 return true then
	 * false, and the window then ends at 1300.
	 */
	private static boolean checkThrottle(String key, int delay, boolean update) {
		synchronized (lastFiredTimes) {
			long now = System.currentTimeMillis();
			Long lastTime = lastFiredTimes.get(key);
			// A key never seen before compares against 0, so its first check passes.
			if (now < (lastTime == null ? 0 : lastTime)) {
				lastFiredTimes.put(key, System.currentTimeMillis() + delay);
				return false;
			} else if (update) {
				lastFiredTimes.put(key, System.currentTimeMillis() + delay);
			}
			return true;
		}
	}
	
	private static void recordThrottle(String key, int delay) {
		synchronized (lastFiredTimes) {
			lastFiredTimes.put(key, System.currentTimeMillis() + delay);
		}
	}
	
	private static synchronized <T> void fireOrSchedule(Context context, ScheduledEvent<T> event) {
		String eventKey = event.getKey();
		int delay = event.getDelay();
		boolean ready = checkThrottle(eventKey, delay, false);
		if (ready) {
			Logger.info("K-@", "Triggering Event: " + eventKey);
			// Cancelling the alarm keeps a stale alarm from firing this key again.
			pendingEvents.remove(eventKey);
			
			PendingIntent pi = createAlarmIntent(context, eventKey);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			
			// Every handler sees the event, but only the one whose name matches handles it.
			for (EventHandler handler : handlers) {
				handler.dispatchIfMatches(context, event);
			}
			// Firing opens a new window, so another event within delay is held.
			recordThrottle(eventKey, delay);
		} else {
			Logger.info("K-@", "Scheduling event: " + eventKey);
			// A later event with the same key replaces the held one, so only the newest is
			// delivered.
			pendingEvents.put(eventKey, event);
			PendingIntent pi = createAlarmIntent(context, eventKey);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Calendar when = Calendar.getInstance();
			when.add(Calendar.MILLISECOND, delay);
			// Cancel before set so that each key has at most one alarm. If the alarm arrives while
			// the window is still open, the event is scheduled again.
			am.cancel(pi);
			am.set(AlarmManager.RTC, when.getTimeInMillis(), pi);
		}
	}
	
	private static PendingIntent createAlarmIntent(Context context, String eventKey) {
		Intent alarmIntent = new Intent(ACTION_UPDATE_ALARM, null, context, EventThrottle.class);
		alarmIntent.putExtra(EXTRA_EVENT_KEY, eventKey);
		// The data URI keeps the PendingIntents of different events apart.
		alarmIntent.setData(Uri.parse(alarmIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pi = PendingIntent.getBroadcast(context, eventKey.hashCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pi;
	}

}
