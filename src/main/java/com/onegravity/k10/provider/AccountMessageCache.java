package com.onegravity.k10.provider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.app.core.events.MessagesChangedEvent;
import com.onegravity.k10.K10Application;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance per account UUID. It holds pending flag and unread overrides and the set of changed
 * message ids, and every change notifies observers of that account's message URIs.
 */
public final class AccountMessageCache {
	private String accountUuid;

	private static Map<String, AccountMessageCache> instances = new HashMap<String, AccountMessageCache>();
	
	/**
	 * Synchronized on the class so that two callers asking for the same UUID get the same
	 * instance.
	 */
	public static synchronized AccountMessageCache getInstance(String accountUuid) {
		AccountMessageCache instance = instances.get(accountUuid);
		if (instance == null) {
			instance = new AccountMessageCache(accountUuid);
			instances.put(accountUuid, instance);
		}
		return instance;
	}
	
	private AccountMessageCache(String accountUuid) {
		this.accountUuid = accountUuid;
	}

    /**
     * Each map is guarded by its own monitor, and no lock spans both maps.
     */
    @SuppressLint("UseSparseArrays")
	private Map<Long, Map<String, String>> flagsByAccountId = new HashMap<Long, Map<String, String>>();

	@SuppressLint("UseSparseArrays")
	private Map<Long, Map<String, String>> unreadByAccountId = new HashMap<Long, Map<String, String>>();

	private Set<Long> changedMessageIds = new HashSet<Long>();

	/**
	 * Returns null when the id has no entry, or when its entry has no value for this operation.
	 */
	public final String getFlag(Long accountId, String operation) {
		synchronized (flagsByAccountId) {
			Map<String, String> opList = flagsByAccountId.get(accountId);
			return (opList == null) ? null : opList.get(operation);
		}
	}

	public final String getUnread(Long accountId, String operation) {
		synchronized (unreadByAccountId) {
			Map<String, String> opList = unreadByAccountId.get(accountId);
			return (opList == null) ? null : opList.get(operation);
		}
	}

	public final void setFlag(List<Long> accountIds, String flag, String value) {
		synchronized (flagsByAccountId) {
			for (Long id : accountIds) {
				Map<String, String> opList = flagsByAccountId.get(id);
				if (opList == null) {
					opList = new HashMap<String, String>();
					flagsByAccountId.put(id, opList);
				}
				opList.put(flag, value);
			}
		}

		// Setting a flag drops every unread override, so only one kind of override is held at a
		// time.
		clearUnread();

		notifyProviderChange();
	}

	public final void setUnread(List<Long> accountIds, String flag, String value) {
		synchronized (unreadByAccountId) {
			for (Long id : accountIds) {
				Map<String, String> opList = unreadByAccountId.get(id);
				if (opList == null) {
					opList = new HashMap<String, String>();
					unreadByAccountId.put(id, opList);
				}
				opList.put(flag, value);
			}
		}

		// The reverse of setFlag: setting an unread override drops all flag overrides.
		clearFlags();

		notifyProviderChange();
	}

	/**
	 * Sends no change notification.
	 */
	public final void clearAll() {
		clearFlags();
		clearUnread();
	}

	private void clearFlags() {
		synchronized (flagsByAccountId) {
			flagsByAccountId.clear();
		}
	}

	private void clearUnread() {
		synchronized (unreadByAccountId) {
			unreadByAccountId.clear();
		}
	}

	public final void addChanged(List<Long> accountIds) {
		boolean changed = false;

		synchronized (changedMessageIds) {
			for (Long id : accountIds)
				changed = changedMessageIds.add(id) ? true : changed;
		}

		// Notifies only if at least one id was not already in the set, so a list of only
		// duplicates stays silent.
		if (changed)
			notifyProviderChange();
	}

	public final void removeChanged(long accountId) {
		boolean changed = false;

		synchronized (changedMessageIds) {
			// The long parameter boxes to Long and so matches the Long elements; an int would box
			// to Integer and never match.
			changed = changedMessageIds.remove(accountId);
		}

		if (changed)
			notifyProviderChange();
	}

	public final void clearChanged() {
		boolean changed = false;

		synchronized (changedMessageIds) {
			changed = !changedMessageIds.isEmpty();
			changedMessageIds.clear();
		}

		if (changed)
			notifyProviderChange();
	}

	public final boolean isChanged(Long accountId) {
		synchronized (changedMessageIds) {
			return changedMessageIds.contains(accountId);
		}
	}

	public final boolean hasChanged() {
		synchronized (changedMessageIds) {
			return changedMessageIds.size() > 0;
		}
	}

	/**
	 * Runs outside the map locks. Both URIs get the same path; for example, UUID "abc" gives
	 * ".../account/abc/messages".
	 */
	private void notifyProviderChange() {
		Context context = K10Application.getAppContext();
		EventBus.getDefault().post(MessagesChangedEvent.create());

		ContentResolver cr = context.getContentResolver();
		String path = "account/" + accountUuid + "/messages";
		cr.notifyChange(Uri.withAppendedPath(K10ContentProvider.getContentUri(), path), null);
		cr.notifyChange(Uri.withAppendedPath(K10ContentProvider.getSecondaryContentUri(), path), null);
	}

}
