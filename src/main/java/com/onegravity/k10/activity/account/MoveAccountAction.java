/*
 * Task for the options dialog that AccountListFragment opens for move up or move down. The dialog
 * shows the title and message built here, and execute moves the account in the chosen direction
 * and returns no result.
 */
package com.onegravity.k10.activity.account;

import com.onegravity.k10.Account2;
import com.onegravity.k10.coreui.regular.TaskProgressDialog;
import com.onegravity.k10.free.R;

final class MoveAccountAction implements TaskProgressDialog.Task {

	final AccountListFragment fragment;
	final boolean moveUp;
	final Account2 account;

	MoveAccountAction(AccountListFragment fragment, boolean moveUp, Account2 account) {
		this.fragment = fragment;
		this.moveUp = moveUp;
		this.account = account;
	}

	@Override
	public String getTitle() {
		// Needs the fragment's activity field to be set whenever the dialog asks for its text.
		return fragment.activity.getString(moveUp ? R.string.manage_accounts_move_up_action : R.string.manage_accounts_move_down_action);
	}

	@Override
	public String getMessage() {
		return fragment.activity.getString(R.string.manage_accounts_moving_message);
	}

	@Override
	public Object execute(TaskProgressDialog dialog) {
		account.moveAccount(moveUp);
		return null;
	}

}
