package com.a.a.cache;

import android.annotation.SuppressLint;

import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-account cache of items by id and by key.
 * 
 */
public final class ItemCache {

	/**
	 * Two indexes over the same LocalFolder objects. ensureAccount creates an account's two maps
	 * together, and clearAccount removes them together.
	 */
	private static final Map<String, Map<Long, LocalFolder>> itemsById = new HashMap<String, Map<Long, LocalFolder>>();
	private static final Map<String, Map<String, LocalFolder>> itemsByKey = new HashMap<String, Map<String, LocalFolder>>();

	static LocalFolder getItemById(LocalStore store, long id) {
		String accountUuid = store.getAccountUuid();
		LocalFolder item = null;
		Map<Long, LocalFolder> items;
		synchronized (itemsById) {
			ensureAccount(store);
			items = itemsById.get(accountUuid);
			item = items.get(id);
		}

		// The LocalFolder is built outside the lock. Two threads missing the same id may each build
		// one. The later put replaces the earlier one in the map, but the first caller keeps its
		// own instance.
		if (item == null) {
			item = new LocalFolder(store, id);
			synchronized (itemsById) {
				items.put(id, item);
				// Null only if clearAccount ran since ensureAccount. In that case the put above
				// goes to a map that is no longer cached.
				Map<String, LocalFolder> items2 = itemsByKey.get(accountUuid);
				if (items2 != null) {
					items2.put(item.getDisplayName(), item);
				}
			}
		}
		return item;
	}

	/**
	 * removeItem drops the key entry using getName(), so a key should equal the folder's name to
	 * be removed with it.
	 */
	static LocalFolder getItemByKey(LocalStore s, String key, boolean create) {
		String accountUuid = s.getAccountUuid();
		LocalFolder item = null;
		Map<String, LocalFolder> items;
		synchronized (itemsById) {
			ensureAccount(s);
			items = itemsByKey.get(accountUuid);
			item = items.get(key);
		}

		// Without create, a miss returns null.
		if (create && item == null) {
			item = new LocalFolder(s, key);
			synchronized (itemsById) {
				items.put(key, item);
				Map<Long, LocalFolder> items2 = itemsById.get(accountUuid);
				if (items2 != null) {
					items2.put(item.getId(), item);
				}
			}
		}
		return item;
	}

	@SuppressLint("UseSparseArrays")
	private static void ensureAccount(LocalStore s) {
		// Build the maps if not already done.
		String accountUuid = s.getAccountUuid();
		synchronized (itemsById) {
			if (!itemsById.containsKey(accountUuid)) {
				Map<Long, LocalFolder> items = new HashMap<Long, LocalFolder>();
				itemsById.put(accountUuid, items);
				Map<String, LocalFolder> items2 = new HashMap<String, LocalFolder>();
				itemsByKey.put(accountUuid, items2);
			}
		}
	}

	public static void init() {
	}

	public static void removeItem(LocalStore s, long id) {
		String accountUuid = s.getAccountUuid();
		synchronized (itemsById) {
			Map<Long, LocalFolder> items = itemsById.get(accountUuid);
			if (items != null) {
				LocalFolder item = items.remove(id);

				Map<String, LocalFolder> keyItems = itemsByKey.get(accountUuid);
				// The key entry is removed only when the id entry existed.
				if (keyItems != null && item != null) {
					keyItems.remove(item.getDisplayName());
				}
			}
		}
	}

	public static void clearAccount(LocalStore store) {
		String accountUuid = store.getAccountUuid();
		synchronized (itemsById) {
			itemsById.remove(accountUuid);
			itemsByKey.remove(accountUuid);
		}
	}

}
