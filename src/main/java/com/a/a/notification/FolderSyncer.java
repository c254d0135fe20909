/*
 * Compares one folder on the device with the same folder on the server and makes the device follow
 * the server. sync skips folders updated within the check interval and otherwise calls
 * synchronizeFolder. synchronizeFolder reads the newest window of server messages and splits them
 * into new ones and known ones. It copies server flags onto the known ones via updateFlags and
 * marks local messages the server lacks as deleted via removeDeleted. It then stores the new ones
 * through downloadMessages. Listeners from AccountRefresher.listenersOf hear of the start and of
 * the finish or failure, and both folders are closed at the end in every case.
 */
package com.a.a.notification;

import com.a.a.cache.FolderStatsCache;
import com.k10.contacts.Logger;
import com.k10.mail.message.FetchProfile;
import com.k10.mail.message.Flag;
import com.k10.mail.message.Folder;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.store.LocalStore;
import com.mail.core.store.RemoteFolder;
import com.onegravity.k10.Account2;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.provider.events.EventThrottle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Synchronizes one folder of an account with the server: the newest messages (as many as the
 * account shows) that the device lacks are downloaded, the flags of the others are taken over from
 * the server, and messages the server no longer has are removed from the device.
 */
final class FolderSyncer {

    /**
     * Uids with this prefix belong to messages that exist only on the device, and they are never
     * removed for being missing on the server.
     */
    private static final String LOCAL_UID_PREFIX = "K10LOCAL:";

    /**
     * These flags are copied from the server onto messages the device already has.
     */
    private static final Flag[] SYNCED_FLAGS = { Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED, Flag.FORWARDED, Flag.DELETED };

    private FolderSyncer() {
    }

    /**
     * Synchronizes the folder unless it was synchronized within the interval (forceSync ignores
     * the interval).
     *
     * @param interval the account's check interval in milliseconds
     * @return false if the synchronization failed
     */
    static boolean sync(long syncId, Account2 account, LocalFolder localFolder, boolean forceSync, long interval,
            ConfirmListener listener) {
        // A folder updated within the interval is skipped and counts as success. With a 15-minute
        // interval, a folder updated 10 minutes ago is not synchronized unless forceSync is set.
        if (!forceSync && localFolder.getLastUpdateTime() > System.currentTimeMillis() - interval) {
            Logger.info("K-@", "Not syncing folder " + localFolder.getDisplayName() + ": synchronized recently");
            return true;
        }
        return synchronizeFolder(syncId, account, localFolder.getDisplayName(), listener);
    }

    static boolean synchronizeFolder(long syncId, Account2 account, String folderName, ConfirmListener listener) {
        for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
            l.synchronizeMailboxStarted(account, folderName);
        }
        RemoteFolder remoteFolder = null;
        LocalFolder localFolder = null;
        try {
            LocalStore store = AccountPollingHelper.getLocalStore(account);
            // The local folder is created if missing, so it exists even for a folder the device
            // has never held.
            localFolder = LocalFolder.getFolder(store, folderName, true);
            localFolder.create();
            localFolder.open(Folder.ReadMode.READ_WRITE);
            NotificationController.notifyFolderSync(account, localFolder);

            remoteFolder = AccountPollingHelper.getRemoteStore(account).getFolder(folderName);
            // A folder missing on the server still ends as a success, reported with 0 messages and
            // 0 new.
            if (!remoteFolder.exists()) {
                // a folder of the device only (like the Outbox)
                for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
                    l.synchronizeMailboxFinished(account, folderName, 0, 0);
                }
                return true;
            }
            remoteFolder.open(Folder.ReadMode.READ_WRITE);
            // With this policy, deleted messages are expunged on the server before the folder's
            // messages are read.
            if ("EXPUNGE_ON_POLL".equals(account.getExpungePolicy())) {
                MessageOperations.expunge(syncId, account, folderName);
            }

            int remoteCount = remoteFolder.getMessageCount();
            // Only the last displayCount messages are read. With 250 on the server and a display
            // count of 100, start is 250 - 100 + 1 = 151. A display count below 1 counts as 1, and
            // an empty folder gives start 1 with the range 1 to 0.
            int start = Math.max(1, remoteCount - Math.max(1, account.getDisplayCount()) + 1);
            Date earliestDate = null;
            if (account.getMaximumPolledMessageAge() > 0) {
                // The age is in days, and 24L makes the product a long so large ages can't
                // overflow int. For example, 7 days gives 604,800,000 ms before now.
                earliestDate = new Date(System.currentTimeMillis() - account.getMaximumPolledMessageAge() * 24L * 3600 * 1000);
            }
            List<? extends Message> remoteMessages = remoteFolder.getMessagesInRange(start, remoteCount, earliestDate);

            Set<String> remoteUids = new HashSet<String>();
            List<Message> newMessages = new ArrayList<Message>();
            for (Message remoteMessage : remoteMessages) {
                remoteUids.add(remoteMessage.getUid());
                EventContext localMessage = localFolder.getMessageByUid(remoteMessage.getUid());
                if (localMessage == null) {
                    newMessages.add(remoteMessage);
                } else if (!localMessage.hasFlag(Flag.DELETED)) {
                    updateFlags(localFolder, localMessage, remoteFolder, remoteMessage);
                }
            }

            if (account.isSyncRemoteDeletions()) {
                // complete is true only when the window started at message 1 with no date limit,
                // so every server uid was read. Otherwise, uids outside the window are checked
                // against the server one by one.
                removeDeleted(localFolder, remoteFolder, remoteUids, start == 1 && earliestDate == null);
            }

            downloadMessages(account, localFolder, remoteFolder, newMessages);
            List<EventContext> notify = new ArrayList<EventContext>();
            List<EventContext> arrived = new ArrayList<EventContext>();
            for (Message message : newMessages) {
                // Messages are looked up again after the download, so any that failed to store are
                // left out of both lists.
                EventContext stored = localFolder.getMessageByUid(message.getUid());
                if (stored != null) {
                    arrived.add(stored);
                }
                if (stored != null && NotificationController.shouldNotify(account, localFolder, stored)) {
                    notify.add(stored);
                }
            }
            if (!notify.isEmpty()) {
                NotificationController.notifyNewMail(account, notify);
            }
            // what arrived now is known: a later check does not announce it again
            Integer newest = localFolder.getSyncedUid();
            // The synced uid becomes the highest numeric uid among what arrived and what was known
            // before. Non-numeric uids are skipped, and the value is written only when a larger
            // uid arrived.
            for (EventContext stored : arrived) {
                try {
                    int uid = Integer.parseInt(stored.getUid());
                    if (newest == null || uid > newest) {
                        newest = uid;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            if (newest != null && !newest.equals(localFolder.getSyncedUid())) {
                localFolder.setSyncedUid(newest);
            }
            // the new messages for the plug-in events (EventThrottle's handlers)
            EventThrottle.dispatchMessages(K10Application.getAppContext(), arrived);

            // The time is stamped only after a full run, so after a failed sync the interval check
            // does not skip the folder next time.
            localFolder.setLastUpdateTime(System.currentTimeMillis());
            // Cached folder statistics are dropped so they are counted again with the new
            // messages.
            FolderStatsCache.removeStats(store, localFolder.getId());
            for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
                l.onMessageCountChanged(account, folderName, localFolder.getUnreadMessageCount());
                l.synchronizeMailboxFinished(account, folderName, remoteCount, newMessages.size());
            }
            return true;
        } catch (LocalStoreException e) {
            // A failure is reported to the error log, the notifications and each listener, and
            // false is returned for sync to pass on.
            AccountRefresher.reportError(account, "Synchronizing folder " + folderName + " failed", e);
            NotificationController.notifyCertificateError(e, account, true);
            NotificationController.notifyFetchFailure(account, e, folderName);
            for (ConfirmListener l : AccountRefresher.listenersOf(listener)) {
                l.synchronizeMailboxFailed(account, folderName, AccountRefresher.getErrorMessage(e));
            }
            return false;
        } finally {
            // Either folder is still null when the failure came before it was fetched.
            if (remoteFolder != null) {
                remoteFolder.close();
            }
            if (localFolder != null) {
                localFolder.close();
            }
        }
    }

    private static void updateFlags(LocalFolder localFolder, EventContext localMessage, RemoteFolder remoteFolder,
            Message remoteMessage) throws LocalStoreException {
        for (Flag flag : SYNCED_FLAGS) {
            // Only flags the server supports are compared. Each differing flag is set on the local
            // message to the server's value, one setFlags call per flag.
            if (remoteFolder.supportsFlag(flag) && localMessage.hasFlag(flag) != remoteMessage.hasFlag(flag)) {
                List<EventContext> messages = new ArrayList<EventContext>();
                messages.add(localMessage);
                localFolder.setFlags(messages, new Flag[] { flag }, remoteMessage.hasFlag(flag));
            }
        }
    }

    /**
     * Removes from the device the messages of the folder the server no longer has; with complete
     * set, remoteUids are all the server has.
     */
    private static void removeDeleted(LocalFolder localFolder, RemoteFolder remoteFolder, Set<String> remoteUids,
            boolean complete) throws LocalStoreException {
        List<EventContext> deleted = new ArrayList<EventContext>();
        for (EventContext localMessage : localFolder.getMessages()) {
            String uid = localMessage.getUid();
            // Device-only messages, and messages seen in the window, are kept.
            if (uid.startsWith(LOCAL_UID_PREFIX) || remoteUids.contains(uid)) {
                continue;
            }
            // Outside a complete window, a uid missing from the messages read may just be older,
            // so the server is asked before the message is marked deleted.
            if (complete || remoteFolder.getMessageByUid(uid) == null) {
                deleted.add(localMessage);
            }
        }
        if (!deleted.isEmpty()) {
            // Messages the server lacks are marked DELETED locally rather than removed from the
            // store here.
            localFolder.setFlags(deleted, new Flag[] { Flag.DELETED }, true);
        }
    }

    /**
     * Stores the messages new to the device: whole if not larger than the account's limit for
     * automatic downloads, else their headers only.
     */
    private static void downloadMessages(Account2 account, LocalFolder localFolder, RemoteFolder remoteFolder,
            List<Message> messages) throws LocalStoreException {
        int maxSize = account.getMaximumAutoDownloadMessageSize();
        List<Message> whole = new ArrayList<Message>();
        List<Message> partial = new ArrayList<Message>();
        // A limit of 0 or less means no limit. With a limit of 32768, a 50000-byte message gets
        // only its envelope and is flagged X_DOWNLOADED_PARTIAL.
        for (Message message : messages) {
            (maxSize <= 0 || message.getSize() <= maxSize ? whole : partial).add(message);
        }
        if (!whole.isEmpty()) {
            AccountRefresher.storeMessages(remoteFolder, localFolder, whole, FetchProfile.Item.BODY, Flag.X_DOWNLOADED_FULL);
        }
        if (!partial.isEmpty()) {
            AccountRefresher.storeMessages(remoteFolder, localFolder, partial, FetchProfile.Item.ENVELOPE, Flag.X_DOWNLOADED_PARTIAL);
        }
    }
}
