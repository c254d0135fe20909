/*
 * Pushes a batch of account statistics into the account list on the UI thread. Items and stats are
 * paired by index, and a pair reaches the fragment's adapter only while the fragment is visible.
 */
package com.onegravity.k10.activity.account;

import com.mail.core.stats.AccountStats;
import com.onegravity.k10.AccountItem;

import java.util.List;

final class AccountItemsUpdater implements Runnable {

	final AccountListFragment fragment;

	final List<? extends AccountItem> items;
	final List<AccountStats> stats;

	AccountItemsUpdater(AccountListFragment fragment, List<? extends AccountItem> items, List<AccountStats> stats) {
		this.fragment = fragment;
		this.items = items;
		this.stats = stats;
	}

	@Override
	public void run() {
		// Assumes stats has at least as many entries as items; if stats is shorter, stats.get
		// throws IndexOutOfBoundsException. Visibility is checked again for every entry, so a
		// fragment hidden partway through gets no further rows.
		for (int index=0; index < items.size(); index++) {
			AccountItem item = items.get(index);
			AccountStats itemStats = stats.get(index);
			if (fragment.isVisible()) {
				fragment.accountAdapter.updateAccountStats(fragment.getListView(), item, itemStats);
			}
		}
	}

}
