package com.a.a.notification;

import com.mail.core.local.EventContext;
import com.mail.core.local.LocalFolder;
import com.mail.core.store.LocalStore;
import com.k10.mail.message.Folder;
import com.k10.mail.message.Flag;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.store.AccountPollingHelper;
import com.mail.core.task.Task;
import com.mail.core.task.TaskQueue;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.Logger;
import com.onegravity.k10.Account2;
import java.io.Closeable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Applies a flag change to the local store, reports unread counts to listeners and queues
 * server-side bulk flag actions.
 */
public final class FlagSync {

    /**
     * Acts only when the account auto-marks as read and the message is not already seen; the
     * in-memory message is flagged first.
     */
    static void markSeen (long taskId, Account2 account, EventContext eventContext, boolean immediate)
            throws LocalStoreException {
        if (account.isMarkMessageAsReadOnView() && !eventContext.hasFlag(Flag.SEEN)) {
            eventContext.setFlag(Flag.SEEN, true);
            List<Long> ids = Collections.singletonList(eventContext.getId());
            // The immediate path writes on the caller's thread and does not call
            // notifyFlagsChanged; the other path notifies first and queues the write.
            if (immediate) {
                setFlagsLocally(taskId, account, ids, Flag.SEEN, true, false, null);
            } else {
                setFlagsAsync(taskId, account, ids, Flag.SEEN);
            }
        }
    }

    static void setFlagInFolder(final long taskId, final Account2 account, final String folderName,
            final String uid, final Flag flag, final boolean set) {
        String tag = "Set Flag";
        String name = AccountRefresher.buildTaskName(
                tag, null, account, null, folderName, uid, flag, Boolean.valueOf(set));
        Task<Object> task = new Task<Object>(
                taskId, name, Task.QueueType.DATABASE_READ_WRITE, Task.Priority.NORMAL, true) {

            // Runs on the database read/write queue, after submit has returned.
            @Override
            public Object execute() {
                LocalFolder folder = null;
                try {
                    LocalStore localStore = AccountPollingHelper.getLocalStore(account);
                    folder = LocalFolder.getFolder(localStore, folderName, true);
                    folder.open(Folder.WriteMode.APPEND);
                    EventContext eventContext = folder.getMessageByUid(uid);
                    // A UID no longer in the folder ends the task quietly, with nothing notified
                    // or written.
                    if (eventContext != null) {
                        List<Long> messageIds = Collections.singletonList(eventContext.getId());
                        AccountRefresher.notifyFlagsChanged(account, messageIds, flag, set, false);
                        setFlagsLocally(taskId, account, messageIds, flag, set, false, null);
                    }
                } catch (LocalStoreException ex) {
                    AccountRefresher.reportError(account, null, ex);
                    // Listeners hear of the error first; rethrowing then makes the task itself
                    // fail.
                    throw new RuntimeException(ex);
                } finally {
                    // Runs even when opening the store or folder threw, so folder may still be
                    // null here.
                    ActivityHelper.closeQuietly((Closeable) folder);
                }
                return null;
            }

        };
        TaskQueue.submit(task);
    }

    static void setFlagsForMap(long taskId,
            final Map<Account2, List<Long>> messageIds, final Flag flag, final boolean set, final boolean useUids) {
        // Gathers every account UUID so the task name tells apart batches for different account
        // sets.
        StringBuffer names = new StringBuffer();
        for (Account2 account : messageIds.keySet()) {
            List<Long> ids = messageIds.get(account);
            // Listeners are notified synchronously for every account, before any database or
            // server work is queued.
            AccountRefresher.notifyFlagsChanged(account, ids, flag, set, useUids);
            names.append(account.getUuid());
        }
        // set flags in background
        String tag = "Set Flag";
        String name = AccountRefresher.buildTaskName(tag, null, null, names, flag, Boolean.valueOf(set), messageIds.hashCode());
        Task<Object> task = new Task<Object>(
                taskId, name, Task.QueueType.DATABASE_READ_WRITE, Task.Priority.NORMAL, true) {

            @Override
            public Object execute() {
                for (Account2 account : messageIds.keySet()) {
                    List<Long> ids = messageIds.get(account);
                    setFlagsLocally(taskId, account, ids, flag, set, useUids, null);
                }
                return null;
            }

        };
        TaskQueue.submit(task);
    }

    /**
     * Always sets the flag; messageIds are treated as database ids, not UIDs.
     */
    static void setFlagsAsync(final long taskId, final Account2 account,
            final List<Long> messageIds, final Flag flag) {
        AccountRefresher.notifyFlagsChanged(account, messageIds, flag, true, false);
        // set flags in background
        String tag = "Set Flag";
        String name = AccountRefresher.buildTaskName(tag, null, messageIds, account, flag, Boolean.valueOf(true));
        Task<Object> task = new Task<Object>(
                taskId, name, Task.QueueType.DATABASE_READ_WRITE, Task.Priority.NORMAL, true) {

            @Override
            public Object execute() {
                setFlagsLocally(taskId, account, messageIds, flag, true, false, null);
                return null;
            }

        };
        TaskQueue.submit(task);
    }

    /**
     * A failed local write is only logged and the server push still goes ahead; a failed folder
     * lookup stops everything after the write.
     */
    static void setFlagsLocally(long taskId, Account2 account, List<Long> messageIds,
            Flag flag, boolean set, boolean useUids, Map<String, List<String>> folderNamesFromUids) {
        LocalStore localStore = null;
        try {
            localStore = AccountPollingHelper.getLocalStore(account);
        } catch (LocalStoreException ex) {
            Logger.error("K-@", "Couldn't get LocalStore instance", ex);
            return;
        }

        try {
            // With useUids, messageIds hold UIDs rather than database ids.
            if (useUids) {
                localStore.setFlagsForUids(messageIds, flag, set);
            } else {
                localStore.setFlags(messageIds, flag, set);
            }
        } catch (LocalStoreException ex) {
            Logger.error("K-@", "Couldn't set flags in local database", ex);
        }

        Map<String, List<String>> folderNamesToUids = null;
        // A caller-supplied map skips the lookup and must be keyed by folder name with that
        // folder's server UIDs.
        if (folderNamesFromUids == null) {
            try {
                folderNamesToUids = localStore.getFolderUidMap(messageIds, useUids);
            } catch (LocalStoreException ex) {
                Logger.error("K-@", "Couldn't get folder name and UID of messages", ex);
                return;
            }
        } else {
            folderNamesToUids = folderNamesFromUids;
        }

        for (Map.Entry<String, List<String>> entry : folderNamesToUids.entrySet()) {
            String folderName = entry.getKey();

            // unread count
            try {
                LocalFolder folder = LocalFolder.getFolder(localStore, folderName, true);
                int unreadCount = folder.getUnreadMessageCount();
                for (ConfirmListener listener : AccountRefresher.listenersOf(null)) {
                    listener.onMessageCountChanged(account, folderName, unreadCount);
                }
            } catch (LocalStoreException ex) {
                Logger.warn("K-@", "Couldn't get unread count for folder: " + folderName, ex);
            }

            // flags on server
            if (!Account2.getOutboxFolderName().equals(folderName)) {
                List<String> uids = entry.getValue();
                setFlagBulkRemote(taskId, account, folderName,
                        Boolean.toString(set), flag.toString(), uids);
            }
        }
    }

    static void setFlagBulkRemote(long taskId, Account2 account,
            String folder, String set, String flag, List<String> uids) {
        // folder, flag state and flag come first, the UIDs follow
        String[] uidList = new String[uids.size() + 3];
        // Two UIDs give an array of length 5: folder, set, flag, uid1, uid2.
        int index = 0;
        uidList[index++] = folder;
        uidList[index++] = set;
        uidList[index++] = flag;
        for (String uid : uids) {
            uidList[index++] = uid;
        }
        ActionRequest request = new ActionRequest()
                .setAction(ActionRequest.ActionType.SET_FLAG_BULK)
                .setParams(uidList);
        ActionSender.send(taskId, account, request, true);
    }

}
