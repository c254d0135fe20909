package com.onegravity.k10.provider.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.core.events.QueryRequestEvent;
import com.mail.core.local.EventContext;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.util.tasker.TaskerEventActivity;
import com.onegravity.k10.util.tasker.TaskerMessageField;
import com.onegravity.k10.util.tasker.TaskerRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class TaskerEventHandler extends EventHandler {

	private static final String[] PACKAGES = {
		"net.dinglisch.android.taskerm",
		"net.dinglisch.android.tasker",
		"net.dinglisch.android.taskercupcake",
		"com.twofortyfouram.locale"
	};
	
	/**
	 * Requests are kept by UUID. onEvent marks them done but leaves them here until a later
	 * message removes them.
	 */
	private static Map<String,TaskerRequest> pendingRequests = new HashMap<String,TaskerRequest>();
	
	public static boolean hasPendingRequest(String uuid) {
		TaskerRequest request = pendingRequests.get(uuid);
		return (request != null);
	}

	/**
	 * A cached answer, set to false when a request expires and then re-checked at most every 60000
	 * ms.
	 */
	private boolean hasTasker = true;

	private long lastCheckTime;

	private static TaskerEventHandler registeredHandler;

	TaskerEventHandler() {
		super();
		hasTasker = hasTaskerApp();
		EventBus eventBus = EventBus.getDefault();
		synchronized (TaskerEventHandler.class) {
			if (registeredHandler != null) {
				eventBus.unregister(registeredHandler);
			}
			registeredHandler = this;
			eventBus.register(this);
		}
	}

	private boolean hasTaskerApp() {
		lastCheckTime = System.currentTimeMillis();
		return ActivityHelper.isAnyPackageInstalled(PACKAGES);
	}
	
	@Subscribe
	public final void onEvent(QueryRequestEvent query) {
		final TaskerRequest request = pendingRequests.get(query.getRequestUuid());
		if (request != null) {
			Logger.info("K-@","QueryRequest.consumed: " + request.getUuid());
			request.markDone();
		}
	}

	@Override
	protected final ScheduledEvent scheduleForMessages(Context c, EventContext msg) {
		Logger.info("K-@","TaskerRelay.messageArrived");
	
		// Only the first done request found is removed per message, because the loop stops there.
		if (hasTasker && pendingRequests.size() > 0) {
				
			Iterator<String> requestIter = pendingRequests.keySet().iterator();
			while (requestIter.hasNext()) {
				final String requestKey = requestIter.next();
				final TaskerRequest request = pendingRequests.get(requestKey);
				
				if (request.isDone()) {
					requestIter.remove();
					break;
				}
				
				// Done is checked first, so a finished request is never counted as expired. One
				// expired request drops all pending ones and stops broadcasts until the next
				// re-check.
				if (request.isExpired()) {
					Logger.info("K-@","QueryRequest.hasExpired: " + requestKey);
					pendingRequests.clear();
						
					// Resetting the clock makes the re-check below wait a full 60000 ms.
					lastCheckTime = System.currentTimeMillis();
					hasTasker = false;
					break;
				}
			}
		}
		
		if (!hasTasker) {
			final long now = System.currentTimeMillis();
			if (now - lastCheckTime > 60000) {
				hasTasker = hasTaskerApp();
			}
		}
		
		if (hasTasker)	{
			Intent queryIntent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", TaskerEventActivity.class.getName());

			Long msgId = msg.getId();
			String accountId = msg.getFolder().getAccount().getUuid();
			
			Bundle bundle = new Bundle();
			bundle.putLong(TaskerMessageField.MSG_ID.getPlaceholder(), msgId);
			bundle.putString(TaskerMessageField.ACCOUNT_ID.getPlaceholder(), accountId);
			
			// Registered before the broadcast so that a query answer arriving at once can find it.
			final TaskerRequest request = new TaskerRequest();
			pendingRequests.put(request.getUuid(), request);
			
			// the request id lets the query answer be matched to this request
			bundle.putString(TaskerRequest.CLASS_NAME, request.getUuid());
			
			final Bundle tpdExtras;
			if (queryIntent.hasExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA")) {
				tpdExtras = queryIntent.getBundleExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA");
			} else {
				tpdExtras = new Bundle();
				queryIntent.putExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA", tpdExtras);
			}

			tpdExtras.putAll(bundle);
			
			Logger.info("K-@","TaskerRelay.messageArrived.sendBroadcast: " + msgId + "/" + accountId);
			c.sendBroadcast(queryIntent);
		}
		
		return null;
	}

	/**
	 * Nothing is ever scheduled, so there is nothing to handle.
	 */
	@Override
	protected final void handleEvent(Context c, ScheduledEvent event) {
	}
}
