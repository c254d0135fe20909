/*
 * Reacts to the database-changed callback from the clear request started in AccountListFragment by
 * clearing the account's messages and then resetting the account.
 */
package com.onegravity.k10.activity.account;

import com.a.a.notification.AccountRefresher;
import com.a.a.notification.ConfirmListener;
import com.onegravity.k10.Account2;

final class ClearAccountCallback extends ConfirmListener {

	final AccountListFragment fragment;

	ClearAccountCallback(AccountListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDatabaseChanged(Account2 account, long oldSize, long newSize) {
		AccountRefresher.clearMessages(account);
		AccountRefresher.resetAccount(account);
	}

}
