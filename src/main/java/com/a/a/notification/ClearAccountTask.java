/*
 * Empties one account's local store and re-keys it with the account's UUID, then passes the
 * version before and after to onDatabaseChanged on each listener from listenersOf.
 * StorageUnavailableException is logged and rethrown as a StorageException so it escapes the task.
 * Any other exception is only logged. In that case no listener is called, and execute still
 * returns null.
 */
package com.a.a.notification;

import com.k10.contacts.Logger;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.storage.StorageException;
import com.mail.core.storage.StorageUnavailableException;
import com.mail.core.store.LocalStore;
import com.mail.core.task.Task;
import com.mail.core.task.Task.Priority;
import com.mail.core.task.Task.QueueType;
import com.onegravity.k10.Account2;

/**
 * Task that clears the local store of an account.
 *
 */
final class ClearAccountTask extends Task<Object> {

    final Account2 account;
    final ConfirmListener listener;

    ClearAccountTask(long requestId, String taskName, QueueType queueType, Priority priority, Account2 account,
            ConfirmListener listener) {
        // Passes false as the last Task argument, as the compact and mail-check tasks do, while
        // RecreateAccountTask passes true.
        super(requestId, taskName, queueType, priority, false);
        this.account = account;
        this.listener = listener;
    }

    @Override
    public Object execute() {
        try {
            LocalStore store = AccountPollingHelper.getLocalStore(account);

            long oldVersion = store.getVersion();
            store.clear();
            // The cleared store is stamped with the account's UUID before the new version is read,
            // so the reported newVersion reflects both steps.
            store.setAccountKey(account.getUuid());
            long newVersion = store.getVersion();

            for (ConfirmListener singleListener : AccountRefresher.listenersOf(listener)) {
                singleListener.onDatabaseChanged(account, oldVersion, newVersion);
            }
        } catch (final StorageUnavailableException sue) {
            Logger.info("K-@", "Failed to clear account because storage is not available - trying again later.");
            throw new StorageException(sue);
        } catch (final Exception e) {
            Logger.error("K-@", "Failed to clear account " + account.getDescription(), e);
        }
        return null;
    }
}
