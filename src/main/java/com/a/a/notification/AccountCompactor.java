/*
 * Queues a background task that compacts one account's local store and reports the store version
 * before and after to the listeners. compactAccount names the task through AccountRefresher, then
 * submits an anonymous Task on the read-write database queue at background-high priority. When the
 * task runs, it reads the version, compacts, reads the version again and calls onDatabaseChanged
 * on each listener from listenersOf. Unavailable storage is logged and rethrown as a
 * StorageException. Any other failure is logged and swallowed, so listeners hear nothing in that
 * case.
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
import com.mail.core.task.TaskQueue;
import com.onegravity.k10.Account2;

/*
 * Compacts the local store of a single Account. The work is queued as a Task on the DatabaseReadWrite queue,
 * running at Background-High priority, and the listeners are told about the store's version before and after.
 */
public final class AccountCompactor {

    /*
     * Compact an Account in the background.
     */
    static void compactAccount(final long requestId, final Account2 account, final ConfirmListener listener) {
        final String taskName = AccountRefresher.buildTaskName("Compact Database", listener, account);

        TaskQueue.submit(
                new Task<Object>(requestId, taskName, QueueType.DATABASE_READ_WRITE, Priority.BACKGROUND_HIGH, false) {

                    @Override
                    public Object execute() {
                        try {
                            LocalStore store = AccountPollingHelper.getLocalStore(account);

                            // The version is read on both sides of compact so listeners can
                            // compare the two values and see whether the store changed.
                            long oldVersion = store.getVersion();
                            store.compact();
                            long newVersion = store.getVersion();

                            for (ConfirmListener singleListener : AccountRefresher.listenersOf(listener)) {
                                singleListener.onDatabaseChanged(account, oldVersion, newVersion);
                            }
                        } catch (final StorageUnavailableException sue) {
                            Logger.info("K-@", "Failed to compact account because storage is not available - trying again later.");
                            // Unlike the generic catch below, this rethrows, so the failure leaves
                            // the task rather than being swallowed.
                            throw new StorageException(sue);
                        } catch (final Exception e) {
                            Logger.error("K-@", "Failed to compact account " + account.getDescription(), e);
                        }
                        // The task result is always null; callers learn the outcome only through
                        // onDatabaseChanged.
                        return null;
                    }
                });
    }
}
