/*
 * Synchronizes a single account. It returns early for an unavailable account, or for one with no
 * automatic check interval unless the sync is forced. Otherwise it runs AccountSyncer.sync and
 * then walks the local folders, skipping those excluded by the account's display or sync folder
 * mode and passing the rest to FolderSyncer. If no folder sync fails, the last-sync notification
 * is posted; if any fails, the fetching notification is cancelled. Once past the early returns, it
 * always ends with a stats refresh whose callback cancels the account's notifications when it has
 * no messages.
 */
package com.a.a.notification;

import com.k10.contacts.Logger;
import com.k10.mail.message.Folder;
import com.k10.mail.message.Folder.FolderClass;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.local.LocalFolder;
import com.mail.core.stats.AccountStats;
import com.mail.core.store.AccountPollingHelper;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Account2.FolderMode;
import com.onegravity.k10.AccountItem;

import java.util.List;

/*
 * Code for synchronizing the mail of a single Account.
 */
public final class MailSynchronizer {

    static void synchronizeAccount(long syncId, final Account2 account, boolean forceSync, ConfirmListener listener) {

        // Skip account that cannot be synced to
        if (!account.isAvailable()) {
            Logger.info("K-@", "Skipping synchronizing unavailable account " + account.getDescription());
            return;
        }

        // Minutes are converted to milliseconds, so 15 minutes gives 15 × 60 × 1000 = 900000.
        final long accountSetTime = account.getAutomaticCheckIntervalMinutes() * 60 * 1000;

        // A zero or negative interval means no automatic checking, so the account is skipped
        // unless forceSync is set.
        if (!forceSync && accountSetTime <= 0) {
            Logger.info("K-@", "Skipping synchronizing account " + account.getDescription());
            return;
        }

        Logger.info("K-@", "Synchronizing account " + account.getDescription());
        account.setNotified(false);

        AccountSyncer.sync(syncId, account, listener, false);

        try {
            FolderMode aDisplayMode = account.getFolderDisplayMode();
            FolderMode aSyncMode = account.getFolderSyncMode();

            List<LocalFolder> localFolders = AccountPollingHelper.getLocalStore(account).getFolders(false);
            boolean failed = false;

            for (final LocalFolder localFolder : localFolders) {
                // Every folder is opened in APPEND mode before its classes are read, including
                // folders that are then skipped.
                localFolder.open(Folder.WriteMode.APPEND);

                FolderClass fDisplayClass = localFolder.getDisplayClass();
                FolderClass fSyncClass = localFolder.getSyncClass();

                if (AccountRefresher.isExcluded(aDisplayMode, fDisplayClass)
                        || AccountRefresher.isExcluded(aSyncMode, fSyncClass)) {
                    continue;
                }
                // With |=, failed stays true once any folder fails, yet the remaining folders are
                // still synchronized.
                failed |= !FolderSyncer.sync(syncId, account, localFolder, forceSync, accountSetTime, listener);
            }
            if (!failed) {
                // a failed fetch keeps its notification (it shares the id of the last-sync one)
                NotificationController.notifyLastSync(account);
            } else {
                NotificationController.cancelNotification(NotificationType.FETCHING.requestCode(account));
            }
        } catch (LocalStoreException e) {
            Logger.error("K-@", "Unable to synchronize account " + account.getName(), e);
            AccountRefresher.reportError(account, null, e);
        } finally {
            // The refresh runs after success or a LocalStoreException, but not after the early
            // returns above.
            AccountRefresher.refreshAccount(account, false, new ConfirmListener() {
                @Override
                public void onStatsReady(AccountItem item, AccountStats stats, boolean force) {
                    account.setNotified(false);
                    // Stats that are null or report a total of zero mean there is nothing to
                    // notify about, so the account's notifications are cancelled.
                    if (stats == null || stats.getTotal() == 0) {
                        AccountRefresher.cancelNotifications(account);
                    }
                }
            });
        }
    }
}
