/*
 * Checks an account's server settings as a task run by a TaskProgressDialog, returning the caught
 * Throwable, or null on success. For a Gmail address with OAuth enabled it only fetches an access
 * token and saves the account. Otherwise it checks the incoming store and then the outgoing
 * transport, as selected by the constructor flags, showing a progress message before each.
 */
package com.onegravity.k10.setup;

import com.a.a.notification.AccountRefresher;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.Capabilities;
import com.k10.core.transport.Transport;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.k10.contacts.OAuthHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.TaskProgressDialog;
import com.onegravity.k10.free.R;

public final class CheckSettingsTask implements TaskProgressDialog.Task {
	
	private Account2 account;
	private boolean checkIncoming;
	private boolean checkOutgoing;
	
	public CheckSettingsTask(Account2 account, boolean checkIncoming, boolean checkOutgoing) {
		this.account = account;
		this.checkIncoming = checkIncoming;
		this.checkOutgoing = checkOutgoing;
	}

	@Override
	public final String getTitle() {
		return K10Application.getResourceString(R.string.account_setup_check_settings_title);
	}

	@Override
	public final String getMessage() {
		return K10Application.getResourceString(R.string.account_setup_check_settings_title);
	}
	
	@Override
	public final Object execute(TaskProgressDialog progressDialog) {
		// Stays null on success; execute does not throw, and every failure, Errors included, is
		// caught below and returned instead.
		Throwable throwable = null;
        try {
            // This branch skips both server checks; the checkIncoming and checkOutgoing flags have
            // no effect for such accounts.
            if (OAuthHelper.isGmailDomain(account.getEmail()) && account.isOAuth()) {
            	// fetch the OAuth access token
            	OAuthHelper.getAccessToken(account);
            	account.onCredentialsChanged();
            	account.save();
            } else {
	            // incoming
	            if (checkIncoming) {
	            	AccountRefresher.refresh(account, true);
	            	
	                Capabilities capabilities = AccountPollingHelper.getRemoteStore(account);
	                progressDialog.showMessage(R.string.account_setup_check_settings_check_incoming_msg);
	                // An interrupt of the running thread stops the check before the server is
	                // contacted; the InterruptedException is caught below and returned like any
	                // other failure.
	                if (Thread.currentThread().isInterrupted()) {
	                    throw new InterruptedException();
	                }
	                
	                capabilities.checkSettings();
	            }
	
	            // outgoing
	            if (checkOutgoing) {
	            	AccountRefresher.refresh(account, false);

	            	progressDialog.showMessage(R.string.account_setup_check_settings_check_outgoing_msg);
	                if (Thread.currentThread().isInterrupted()) {
	                    throw new InterruptedException();
	                }
	
	                Transport transport = Transport.getInstance(account);
	                // The transport is closed quietly both before and after checkSettings, so the
	                // check is bracketed by closes of this instance.
	                ActivityHelper.closeQuietly(transport);
	                transport.checkSettings();
	                ActivityHelper.closeQuietly(transport);
	            }
            }
        } catch (Throwable t) {
            throwable = t;
            Logger.warn("K-@", t.getMessage(), t);
        }

		return throwable;
	}
	
}
