package com.onegravity.k10.setup;

import com.a.a.notification.AccountRefresher;
import com.onegravity.k10.service.MailService;
import com.mail.core.store.AccountPollingHelper;
import com.k10.core.transport.Transport;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.coreui.regular.TaskProgressDialog;
import com.onegravity.k10.free.R;

public final class PasswordSetupTask implements TaskProgressDialog.Task {

    /**
     * The account for which the passwords will be set.
     */
    private Account2 account;

    /**
     * The incoming server password.
     */
    private String incomingPassword;

    /**
     * The outgoing server password.
     */
    private String outgoingPassword;

    /**
     * Constructs a new PasswordSetupTask.
     * @param account
     *         The Account for whom the passwords will be configured.
     * @param credentials
     *         The passwords to set.
     */
    public PasswordSetupTask(Account2 account, AccountCredentials credentials) {
        this.account = account;
        // getUsername carries the incoming password and getPassword the outgoing one, which may be
        // null.
        incomingPassword = credentials.getUsername();
        outgoingPassword = credentials.getPassword();
    }

    @Override
    public final String getTitle() {
        return K10Application.getResourceString(R.string.settings_import_activate_account_header);
    }

    @Override
    public final String getMessage() {
        // Number of server passwords to set
        int passwordsLeft = (outgoingPassword == null ? 1 : 2);

        // A quantity of 1 or 2 picks the plural form, and the account description fills the
        // message.
        String message = K10Application.getAppContext().getResources().getQuantityString(
                R.plurals.settings_import_setting_passwords,
                passwordsLeft,
                account.getDescription());

        return message;
    }

    @Override
    public final Object execute(TaskProgressDialog progressDialog) {
        try {
            String encryptedIncomingPassword = AccountPollingHelper.createUri(
                    AccountPollingHelper.decodeUri(account.getStoreUri()).withPassword(incomingPassword));

            account.setStoreUri(encryptedIncomingPassword);

            // A null outgoing password leaves the transport uri unchanged.
            if (outgoingPassword != null) {
                String encryptedOutgoingPassword = Transport.createUri(
                        Transport.decodeUri(account.getTransportUri()).withPassword(outgoingPassword));

                account.setTransportUri(encryptedOutgoingPassword);
            }

            // Save account
            account.onCredentialsChanged();
            // The account is saved before services are updated and the refresh is scheduled.
            account.save();
            // The account is no longer pending once the task reports success, so the prompt is
            // not started again.
            AccountRefresher.setupAccount(progressDialog.getActivity(), account, null).get();

            K10Application.updateServices();

            // Refresh account
            AccountRefresher.checkMail(AccountRefresher.instance, account, true, false, null);
            MailService.reschedulePoll(K10Application.getAppContext());

            // The Boolean result reports success to the progress dialog. If an exception occurs
            // before save, the uri changes stay only on the in-memory account.
            return true;
        } catch (Exception ex) {
            Logger.error("K-@",
                    "Something went wrong while setting account passwords",
                    ex);
            return false;
        }
    }

}
