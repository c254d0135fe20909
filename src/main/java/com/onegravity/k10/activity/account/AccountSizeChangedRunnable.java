/*
 * Runs on the UI thread after the database size of an account changes. It asks for fresh stats
 * when the size really changed, then shows a toast with the account name and both sizes formatted
 * by ActivityHelper.
 */
package com.onegravity.k10.activity.account;

import com.a.a.notification.AccountRefresher;
import com.k10.contacts.ActivityHelper;
import com.onegravity.k10.Account2;

final class AccountSizeChangedRunnable implements Runnable {

	final AccountListFragment fragment;

	final long newSize;
	final long oldSize;
	final Account2 account;

	AccountSizeChangedRunnable(AccountListFragment fragment, long newSize, long oldSize, Account2 account) {
		this.fragment = fragment;
		this.newSize = newSize;
		this.oldSize = oldSize;
		this.account = account;
	}

	@Override
	public void run() {
		// A newSize of -1 or an unchanged size skips the refresh, but the toast is still shown.
		if (fragment.isReady() && fragment.accountAdapter != null && newSize != -1 && oldSize != newSize) {
			AccountRefresher.refreshAccount(account, true, fragment.accountListener);
		}
		fragment.showAccountSizeChanged(new Object[]{
				account.getDescription(),
				ActivityHelper.formatSize(oldSize),
				ActivityHelper.formatSize(newSize)});
	}

}
