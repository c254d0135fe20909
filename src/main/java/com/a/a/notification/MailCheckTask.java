/*
 * Runs one mail check on a task queue. It announces the start, then hands each account to
 * MailSynchronizer.synchronizeAccount in turn: either the single account given or every account
 * Preferences returns. The finally block always logs, releases the optional wake lock and calls
 * onSyncFinished. On an exception, listeners therefore get onSyncFailed first and then
 * onSyncFinished. The account passed to listener callbacks is null when all accounts are checked.
 */
package com.a.a.notification;

import com.k10.contacts.Logger;
import com.melbeno.WakeLocks.WakeLock;
import com.mail.core.task.Task;
import com.mail.core.task.Task.Priority;
import com.mail.core.task.Task.QueueType;
import com.onegravity.k10.Account2;
import com.onegravity.k10.preferences.Preferences;

import java.util.ArrayList;
import java.util.Collection;

/*
 * Task that checks a single Account, or all Accounts if none is given, for new mail.
 */
final class MailCheckTask extends Task<Object> {

    final ConfirmListener listener;

    final Account2 account;

    /**
     * Passed unchanged to each synchronizeAccount call, so every account in one run shares the
     * same sync id.
     */
    final long syncId;

    /**
     * Forwarded to synchronizeAccount, where it bypasses the skip for accounts with no automatic
     * check interval.
     */
    final boolean forceSync;

    final WakeLock wakeLock;

    /*
     * @param wakeLock A wakelock to release on completion. Will be released even in failure cases. May be null, in which case nothing is released.
     */
    MailCheckTask(long requestId, String taskName, QueueType queueType, Priority priority, ConfirmListener listener,
            Account2 account, long syncId, boolean forceSync, WakeLock wakeLock) {
        super(requestId, taskName, queueType, priority, false);
        this.listener = listener;
        this.account = account;
        this.syncId = syncId;
        this.forceSync = forceSync;
        this.wakeLock = wakeLock;
    }

    @Override
    public Object execute() {

        try {
            Logger.info("K-@", "Starting mail check");

            for (ConfirmListener singleListener : AccountRefresher.listenersOf(listener)) {
                singleListener.onSyncStarted(account);
            }

            Preferences preferences = Preferences.getInstance();

            final Collection<Account2> accounts;
            if (account != null) {
                // Wrapping the single account in a one-element list lets both cases share the loop
                // below.
                accounts = new ArrayList<Account2>(1);
                accounts.add(account);
            } else {
                accounts = preferences.getAccounts();
            }

            for (final Account2 a : accounts) {
                // An exception from one account ends the loop, so the accounts after it are not
                // synchronized in this run.
                MailSynchronizer.synchronizeAccount(syncId, a, forceSync, listener);
            }
        } catch (Exception e) {
            Logger.error("K-@", "Unable to synchronize mail", e);
            AccountRefresher.reportError(account, null, e);

            for (ConfirmListener singleListener : AccountRefresher.listenersOf(listener)) {
                singleListener.onSyncFailed(account, e.getMessage());
            }

            // Returning here still runs the finally block, so the wake lock is released and
            // onSyncFinished is sent after onSyncFailed.
            return null;
        } finally {
            Logger.info("K-@", "Finished mail sync");

            // The wake lock is optional. A null one is skipped rather than released.
            if (wakeLock != null) {
                wakeLock.release();
            }

            for (ConfirmListener singleListener : AccountRefresher.listenersOf(listener)) {
                singleListener.onSyncFinished(account);
            }
        }

        return null;
    }
}
