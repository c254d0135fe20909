package com.onegravity.k10.provider.events;

import android.content.Context;

import com.mail.core.local.EventContext;
import com.onegravity.k10.Account2;

/**
 * Subclasses override only the hooks they need. The defaults return null, which means there is
 * nothing to schedule.
 */
public abstract class EventHandler<T> {

	/**
	 * This is the canonical class name, so dispatch matches by class rather than by instance.
	 */
	private final String handlerName = getClass().getCanonicalName();
	
	protected ScheduledEvent<T> scheduleForAccountAndKey(Context c, Account2 account, String folderName) {
		return null;
	};
	
	protected ScheduledEvent<T> scheduleForAccount(Context c, Account2 account) {
		return null;
	}
	
	protected ScheduledEvent<T> scheduleForWidget(Context c, int appWidgetId) {
		return null;
	}
	
	protected ScheduledEvent<T> scheduleForMessages(Context c, EventContext msg) {
		return null;
	}
	
	final void dispatchIfMatches(Context context, ScheduledEvent<T> event) {
		if (event.getHandlerName().equals(handlerName)) {
			handleEvent(context, event);
		}
	}
	
	/**
	 * The optional data becomes the event's value, and only its first element is ever read.
	 */
	protected final ScheduledEvent<T> createEvent(String key, int delay, T... data) {
		return new ScheduledEventImpl<T>(handlerName, key, delay, data);
	}
	
	protected abstract void handleEvent(Context context, ScheduledEvent<T> event);
	
	private static final class ScheduledEventImpl<D> implements ScheduledEvent<D> {
		
		private final String handlerName;
		private final String key;
		private final int delay;
		private final D[] values;
		
		private ScheduledEventImpl(String handlerName, String key, int delay, D... values) {
			this.handlerName = handlerName;
			this.key = key;
			this.delay = delay;
			this.values = values;
		}

		@Override
		public final String getHandlerName() {
			return handlerName;
		}
		
		@Override
		public final int getDelay() {
			return delay;
		}

		@Override
		public final String getKey() {
			return key;
		}

		/**
		 * Indexes the data array, so call it only on events created with at least one value.
		 */
		@Override
		public final D getValue() {
			return values[0];
		}
		
	}
}
