package com.onegravity.k10.provider.events;

/**
 * The key selects the throttle window and pending slot, and the handler name routes delivery back
 * to the event's creator.
 */
public interface ScheduledEvent<T> {

	public String getHandlerName();
	
	public int getDelay();
	
	public String getKey();
	
	public T getValue();
}
